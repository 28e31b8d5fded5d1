/*
 * Defines string keys and literal tokens for workflow code. These include map and context keys,
 * status and sub-method names, hyphenated action identifiers, variable type names, name=1 flags,
 * and the tags and operators used in condition text. Many ideas appear in several spellings: upper
 * case, lower case, camelCase, or with a trailing underscore. Because String equality and map
 * lookups are exact about case and characters, each spelling is a separate key. Some values repeat
 * under different names: TASK_NAME and WORK_FLOW_TASK_NAME both hold "taskName", and FIXED and
 * STATUS_FIXED both hold "FIXED". The class has no state and no methods.
 */
package com.zaldefen.scdp.framework.attributes;

/**
 * 工作流上下文属性
 */
public class WorkFlowAttribute {
	/**
	 * 工作流表达式选项配置数据Key值
	 */
	public static final String VARIABLE = "variable";
	// 流程定义部署DTO
	public static final String DEPLOY_DTO = "deployDto";
	// WF 中的 流程实体
	public static final String SCALAR_MAP = "scalarMap";
	// 名称
	public static final String NAME = "NAME";
	// 流程名称
	public static final String PRO_NAME_UPPER = "PRO_NAME";
	// 环节名称
	public static final String TASK_NAME_UPPER = "TASK_NAME";
	// 任务名称
	public static final String TASK_NAME = "taskName";
	// 名称
	public static final String NAME_LOWER = "name";
	// 键编码
	public static final String KEY = "KEY";
	// 流程编码
	public static final String PRO_KEY_UPPER = "PRO_KEY";
	// 部署时间
	public static final String DEPLOY_TIME = "DEPLOYTIME";
	// 资源名
	public static final String RESOURCE_NAME = "RESOURCENAME";
	// 版本号
	public static final String VERSION = "VERSION";
	// ID
	public static final String ID = "ID";
	// 变量名
	public static final String VARIABLE_NAME = "variableName";
	// 实例ID
	public static final String INST_ID = "instid";
	// 是否成功
	public static final String SUCCESS = "success";
	/**
	 * Key for an uploaded file; like most keys in this stretch it is lowercase or camelCase, so it
	 * never matches an upper-case key spelling the same words.
	 */
	public static final String UPLOAD_FILE = "uploadFile";
	// 开始时间
	public static final String START_TIME_LOWER = "starttime";
	// 结束时间
	public static final String END_TIME_LOWER = "endtime";
	// 执行者
	public static final String ASSIGNEE_LOWER = "assignee";
	// 创建任务
	public static final String CREATED = "createTask";
	// 评论DTO
	public static final String TASK_COMMENTS_DTO = "taskCommentsDto";
	// 表单数据
	public static final String FORM_DATA = "formData";
	// 任务所属人
	public static final String OWNER = "owner";
	// 任务DTO
	public static final String TASK_DTO = "taskDto";
	// ID
	public static final String UUID = "uuid";
	// ID
	public static final String ID_LOWER = "id";
	// 固定的状态
	public static final String FIXED = "FIXED";
	// 修改的状态
	public static final String UNFIXED = "UNFIXED";
	// 审批结束
	public static final String FINISHED = "FINISHED";
	// 当前动作的状态
	public static final String STATUS = "status";
	//任务ID
	public static final String TASK_ID = "taskId";
	//回退任务ID
	public static final String ROLLBACK_TASK_ID = "rollbackTaskId";
	//业务对象定义key
	public static final String DEFINTION_KEY = "definitionKey";
	//业务对象定义key LOW
	public static final String DEFINTION_KEY_LOW = "definitionkey";
	//业务对象定义ID
	public static final String DEFINITION_ID = "definitionId";
	//工作流业务对象定义key
	public static final String WORKFLOW_DEFINITION_KEY = "workFlowDefinitionKey";
	//工作流业务对象定义key集合
	public static final String LST_WORKFLOW_DEFINITION_KEY = "lstWorkFlowDefinitionKey";
	//业务对象数据key
	public static final String BUSINESS_KEY = "businessKey";
	//菜单编码
	public static final String MENU_CODE = "menuCode";
	//过滤的参与人
	public static final String FILTER_ASSIGNEE = "filter_assignee";
	//分配给谁
	public static final String ASSIGN_TO = "assignTo";
	//设置 到期时间
	public static final String DUE_DATE = "dueDate";
	//驳回标识
	public static final String WF_REJECT = "wf_reject";
	//DTO
	public static final String DTO = "dto";
	//在修改界面是否需要增加编辑默认值按钮
	public static final String NEED_DEFAULT_VALUE = "needDefaultValue";
	//常用语评论的详细信息
	public static final String COMMENT = "comment";
	//提交
	public static final String STATUS_SUBMIT = "SUBMIT";
	//注销，拒绝
	public static final String STATUS_REJECT = "REJECT";
	//审核结束
	public static final String STATUS_FIXED = "FIXED";
	//任务回退
	public static final String STATUS_ROLLBACK = "ROLLBACK";
	/**
	 * STATUS_PROCESSING joins the upper-case action statuses SUBMIT, REJECT, FIXED and ROLLBACK.
	 * WF_PROCESSING ("-after-processing") is AFTER_SPLITOR ("-after-") followed by "processing".
	 * Likewise WF_AFTER_FIXED is AFTER_SPLITOR followed by FIXED_LOWER.
	 */
	public static final String STATUS_PROCESSING = "PROCESSING";
	//流程Id
	public static final String PROCESS_INSTANCE_ID = "processInstanceId";
	//工作流任务Id开始环节
	public static final String WORK_FLOW_TASK_ID_START = "WF-START";
	//工作流任务流程定义key
	public static final String WORK_FLOW_PROC_DEF_KEY = "procDefKey";
	//工作流任务名称
	public static final String WORK_FLOW_TASK_NAME = "taskName";
	//用户任务，不包含开始环节
	public static final String WORK_FLOW_USER_TASK = "userTask";
	//工作流查询条件
	public static final String WORK_FLOW_QUERY_CONDITION = "work_flow_query_condition";
	//跳过公共处理之后的处理
	public static final String SKIP_COMMON_PROCESS_AFTER_ACTION = "skipCommonProcessAfterAction";
	//工作流启动参数
	public static final String WORK_FLOW_SETUP_VAR = "work_flow_setup_var";
	//关闭闭环专用流程Code
	public static final String WF_STATUS_CLOSED ="wf_status_closed";
	//启动
	public static final String WF_SUBMETHOD_START = "start";
	//完成
	public static final String WF_SUBMETHOD_COMPLETE = "complete";
	//拒绝
	public static final String WF_SUBMETHOD_REJECT = "reject";
	//注销
	public static final String WF_SUBMETHOD_CANCEL = "cancel";
	//分配
	public static final String WF_SUBMETHOD_ASSIGN = "assign";
	//审核结束
	public static final String FIXED_LOWER = "fixed";
	//所有的工作流常量方法
	public static final String WF_SUBMETHOD_ALL = "*";
	//流程名称
	public static final String TITLE = "title";
	//工作流公共消息发送
	public static final String MSG_SEND_ROOT_ACTION = "work-flow-collect-common-msg-send-root";
	//工作流公共结束处理
	public static final String WF_COMMON_AFTER_ACTION = "work-flow-common-after-process-action";
	//工作流公共开始处理
	public static final String WF_COMMON_BEFORE_ACTION = "work-flow-common-before-process-action";
	//消息发送
	public static final String MSG_SEND_ROOT = "msg-send-root";
	//连接符号
	public static final String SPLITOR = "-";
	//流程处理后连接符号
	public static final String AFTER_SPLITOR = "-after-";
	//工作流流程处理中
	public static final String WF_PROCESSING = "-after-processing";
	//工作流流程固定
	public static final String WF_AFTER_FIXED = "-after-fixed";
	//工作流流程名称
	public static final String WF_PROCESS_NAME = "-process-taskname";
	//变量类型
	public static final String STRING = "STRING";
	/**
	 * INTEGER, LONG, BIGDECIMAL and BOOLEAN continue the upper-case variable type names begun by
	 * STRING; TRUE below is the upper-case text for a true boolean.
	 */
	public static final String INTEGER = "INTEGER";
	public static final String LONG = "LONG";
	public static final String BIGDECIMAL = "BIGDECIMAL";
	public static final String BOOLEAN = "BOOLEAN";
	//变量类型布尔值真
	public static final String TRUE = "TRUE";
	//工作流子方法
	public static final String SUB_METHOD = "subMethod";
	// 是否能够注销：true yes       false    no
	public static final String WF_CANCANCEL = "wf_cancancel";
	// 是否可以修改    真Yes     假no
	public static final String WF_CANMODIFY = "wf_canmodify";
	//各种流程状态
	public static final String WF_EXISTING = "wf_existing";
	/**
	 * WF_FIXED and WF_RESTART join WF_EXISTING as lowercase wf_-prefixed state keys. WF_FIXED
	 * ("wf_fixed") equals neither FIXED ("FIXED") nor FIXED_LOWER ("fixed").
	 */
	public static final String WF_FIXED = "wf_fixed";
	public static final String WF_RESTART = "wf_restart";
	//开始用户
	public static final String WF_START_USER = "startUser";
	//表单数据
	public static final String WF_FORMDATA = "wf_formdata";
	//加载角色
	public static final String LOAD_USER_ROLE = "load_user_role";
	//加载组
	public static final String LOAD_USER_GROUP = "load_user_group";
	//加载菜单设置
	public static final String LOAD_MENU_SETUP = "load_menu_setup";
	//角色名称
	public static final String ROLE_NAME = "roleName";
	//用户组
	public static final String GROUP_CODE = "groupCode";

	/*******************************************处理人 begin*****************************************************/
	public static final String PROC_INST_ID_ = "PROC_INST_ID_";
	/**
	 * TASK_DEF_KEY_ is lowercase ("task_def_key_") while its neighbours are upper case, and
	 * TASK_DEF_KEY further down is "taskDefKey"; these are distinct keys.
	 */
	public static final String TASK_DEF_KEY_ = "task_def_key_";
	/**
	 * ASSIGNEE_ and ASSIGNEE differ only by the trailing underscore, and ASSIGNEE_LOWER is
	 * "assignee", so none of the three matches another.
	 */
	public static final String ASSIGNEE_ = "ASSIGNEE_";
	public static final String ASSIGNEE = "ASSIGNEE";
	/**
	 * 处理人名称
	 */
	public static final String ASSIGNEE_DESC = "assigneeDesc";
	/**
	 * DUE_DATE_ keeps the trailing underscore and upper case, unlike DUE_DATE ("dueDate").
	 * BUSINESS_KEY_ differs from BUSINESS_KEY ("businessKey") in the same way.
	 */
	public static final String DUE_DATE_ = "DUE_DATE_";
	public static final String BUSINESS_KEY_ = "BUSINESS_KEY_";
	/*******************************************处理人 end*****************************************************/
	/*******************************************ID begin*****************************************************/
	public static final String ID_ = "ID_";
	/*******************************************ID end*****************************************************/
	/*******************************************评论 begin*****************************************************/
	public static final String COMMENT_ID_UPPER = "COMMENT_ID";
	/**
	 * COMMENT_TIME_UPPER ("COMMENT_TIME") and COMMENT_TIME ("commentTime") are separate keys for
	 * one idea in two casings.
	 */
	public static final String COMMENT_TIME_UPPER = "COMMENT_TIME";
	public static final String COMMENT_TIME = "commentTime";
	public static final String TEXT_ = "TEXT_";
	/**
	 * TASK_ID_ holds "TASK_ID" with no trailing underscore, and MSG_TYPE_ likewise holds
	 * "MSG_TYPE". By contrast, TEXT_, DESCRIPTION_ and NAME_ do end in "_", so a field's trailing
	 * underscore does not tell you its value has one.
	 */
	public static final String TASK_ID_ = "TASK_ID";
	public static final String DESCRIPTION_ = "DESCRIPTION_";
	public static final String MSG_TYPE_ = "MSG_TYPE";
	public static final String NAME_ = "NAME_";
	/**
	 * INSTID holds upper-case "INSTID", a different key from INST_ID ("instid").
	 */
	public static final String INSTID = "INSTID";
	/**
	 * DELETE_REASON_ is one of four spellings of the delete reason: "DELETE_REASON_",
	 * "DELETE_REASON", "deletereason" and "deleteReason" (the DELETE_REASON constant). Each is its
	 * own key.
	 */
	public static final String DELETE_REASON_ = "DELETE_REASON_";
	/**
	 * 删除原因没有后缀
	 */
	public static final String DELETE_REASON_WITHOUT_SUFFIX = "DELETE_REASON";
	/**
	 * All lowercase with no separator, unlike DELETE_REASON ("deleteReason") in camelCase.
	 */
	public static final String DELETE_REASON_LOWER = "deletereason";
	/*******************************************评论 end*****************************************************/
	/*******************************************发送消息 begin*****************************************************/
	public static final String MSG_TEMPLATE_ = "MSG_TEMPLATE";
	/**
	 * RECEIVER_CODE_ holds "RECEIVER_CODE" without the underscore its name ends in, the same as
	 * MSG_TEMPLATE_.
	 */
	public static final String RECEIVER_CODE_ = "RECEIVER_CODE";
	/*******************************************发送消息 end*****************************************************/
	/*******************************************开始结束时间 begin*****************************************************/
	public static final String STARTTIME = "STARTTIME";
	/**
	 * Upper case "CREATETIME", unlike BaseEntitiesAttribute.CREATETIME ("createTime"). If both are
	 * statically imported, an unqualified use is ambiguous and will not compile.
	 */
	public static final String CREATETIME = "CREATETIME";
	public static final String CLAIMTIME = "CLAIMTIME";
	/**
	 * ENDTIME is upper case with no separator, while END_TIME_LOWER is "endtime". STARTTIME and
	 * START_TIME_LOWER pair up the same way.
	 */
	public static final String ENDTIME = "ENDTIME";
	/*******************************************开始结束时间 end*****************************************************/
	/**
	 * 消息主题
	 */
	public static final String MESSAGE = "MESSAGE";
	/**
	 * START_USER is snake_case "start_user", a different key from WF_START_USER ("startUser").
	 */
	public static final String START_USER = "start_user";
	/**
	 * PROC_INST_ID ("procInstId"), PROCESS_INSTANCE_ID ("processInstanceId") and PROC_INST_ID_
	 * ("PROC_INST_ID_") are three distinct keys for a process instance id.
	 */
	public static final String PROC_INST_ID = "procInstId";
	/**
	 * TEXT is lowercase "text", distinct from TEXT_ ("TEXT_") in the comment block.
	 */
	public static final String TEXT = "text";
	public static final String TASK_DEF_KEY = "taskDefKey";
	public static final String CLOSE_TASK = "closeTask";
	// 工作流参数
	public static final String WF_SKIP_NEXT_NODE = "wf_skip_next_node=1";
	/**
	 * Each flag here is a whole name=value pair ending in "=1". Text such as "wf_reject = 1" or
	 * "wf_reject=0" neither equals nor contains it. WF_REJECT_TRUE is WF_REJECT ("wf_reject")
	 * followed by "=1".
	 */
	public static final String WF_ROLLBACK_TO_START = "wf_rollback_to_start=1";
	public static final String WF_ROLLBACK_ONE_STEP = "wf_rollback_one_step=1";
	public static final String WF_REJECT_TRUE = "wf_reject=1";
	/*******************************************优先级 begin*****************************************************/
	public static final String PRIORITY = "PRIORITY";
	/**
	 * Lowercase twin of PRIORITY ("PRIORITY"); the two are separate keys.
	 */
	public static final String PRIORITY_KEY_LOW = "priority";
	/*******************************************优先级 end*****************************************************/
	/*******************************************计算符号 begin*****************************************************/
	// 条件计算符号
	public static final String CAL_SIGNAL_EQUAL = "=";
	// 不等条件计算符号
	public static final String CAL_SIGNAL_UN_EQUAL = "!=";
	// 大于
	public static final String CAL_SIGNAL_BIGGER = ">";
	// 小于
	public static final String CAL_SIGNAL_SMALLER = "<";
	// 大于等于
	public static final String CAL_SIGNAL_BIGGER_EQUAL = ">=";
	// 小于等于
	public static final String CAL_SIGNAL_SMALLER_EQUAL = "<=";

	/**
	 * CONDITION_BEGIN and CONDITION_END wrap a condition as <C>...</C>. "<C>" is not a substring
	 * of "<CEND>", and "</C>" is not a substring of "</CEND>", so searching for one pair of tags
	 * never hits the end-condition pair.
	 */
	public static final String CONDITION_BEGIN = "<C>";
	public static final String CONDITION_END = "</C>";
	/*******************************************计算符号 end*****************************************************/
	/*******************************************结束条件符号 begin*****************************************************/
	public static final String END_CONDITION_BEGIN = "<CEND>";
	public static final String END_CONDITION_END = "</CEND>";
	/**
	 * Ends with "=" and carries no value of its own, unlike the "=1" flags on either side.
	 */
	public static final String USER_FILTER = "userFilter=";
	/**
	 * Another full "name=1" flag, written like WF_SKIP_NEXT_NODE.
	 */
	public static final String WF_GOTO_END = "wf_goto_end=1";
	/*******************************************结束条件符号 end*****************************************************/
	/*******************************************表达式处理 begin*****************************************************/
	// 外侧表达式并且 关键字 &&
	public static final String SPLITOR_OUT_AND = "&&";
	// 外侧表达式或者 关键字 ||
	public static final String SPLITOR_OUT_OR = "||";
	// 表达式内部 并且 关键字 &
	public static final String SPLITOR_AND = "&";
	// 表达式内部 或者 关键字 |
	public static final String SPLITOR_OR = "|";
	/*******************************************表达式处理 end*****************************************************/

	/*************************************系统各自特有 value 属性**************************************/
	public static final String LEADER_CROSS_DEPT = "LEADER_CROSS_DEPT";
	/**
	 * These four are camelCase. COMMENT_ID ("commentId") is distinct from COMMENT_ID_UPPER
	 * ("COMMENT_ID"), and DELETE_REASON ("deleteReason") is distinct from DELETE_REASON_.
	 */
	public static final String ROLE_UUIDS = "roleUuids";
	public static final String USER_IDS = "userIds";
	public static final String DELETE_REASON = "deleteReason";
	public static final String COMMENT_ID = "commentId";
	/*************************************系统各自特有 value 属性**************************************/
	// 工作流驳回时是否发送短信提醒变量值
	public static final String WF_SEND_REJECTION_MSG_FLAG = "WF_SEND_REJECTION_MSG_FLAG";
	// 工作流驳回时，短信模板
	public static final String WF_SEND_REJECTION_MSG_TEMPLATE = "WF_REJECTION_MSG";
	// 工作流驳回时，指定接收者消息参与人变量值
	public static final String WF_REJECTION_MSG_RECEIVER = "WF_REJECTION_MSG_RECEIVER";
	// 工作流驳回时，接收者消息参与人变量值
	public static final String WF_REJECTION_MSG_RECEIVERS = "WF_REJECTION_MSG_RECEIVERS";
	// 工作流驳回时，接收者消息参与人变量值
	public static final String WF_REJECTION_MSG_RECEIVERS_BETWEEN_CURR_AND_BACK2 = "WF_REJECTION_MSG_RECEIVERS_BETWEEN_CURR_AND_BACK2";
	// 工作流动作注销时，指定接收者消息参与人变量值
	public static final String WF_CANCEL_MSG_RECEIVER = "WF_CANCEL_MSG_RECEIVER";

	/**
	 * 流程名称
	 */
	public static final String WORK_FLOW_NAME = "WORK_FLOW_NAME";

	/**
	 * 工作流查询条件中使用 处理人
	 */
	public static final String WORK_FLOW_PROCESSOR = "work_flow_processor";
	/**
	 * PROCESS_DEF_KEY ("processDefKey") and WORK_FLOW_PROC_DEF_KEY ("procDefKey") are different
	 * keys, and neither equals DEFINTION_KEY ("definitionKey").
	 */
	public static final String PROCESS_DEF_KEY = "processDefKey";
	/**
	 * TASK and CURR_TASK are distinct from TASK_DTO ("taskDto"), TASK_ID ("taskId") and upper-case
	 * "TASK_ID".
	 */
	public static final String TASK = "task";
	public static final String CURR_TASK = "currTask";
	/**
	 * 工作流流程处理人委托逻辑
	 */
	// 流程配置中设置的委托标识
	public static final String WF_CONSIGN_FLAG = "wfConsignFlag";

	// 委托信息
	public static final String LST_WF_CONSIGN_RECORD = "lstWfConsignRecord";

	// 工作流 委托处理人保存
	public static final String WF_AFTER_SAVE_CONSIGN = "wf-after-save-consign";

	// 动作
	public static final String ACTION = "action";
	/**
	 * ACTION_ADD and ACTION_MODIFY are lowercase action words; ACTION_MODIFY holds "update", not
	 * "modify".
	 */
	public static final String ACTION_ADD = "add";
	public static final String ACTION_MODIFY = "update";

	/**
	 * CONSIGN_RECORDS ("consignRecords") is a different key from LST_WF_CONSIGN_RECORD
	 * ("lstWfConsignRecord").
	 */
	public static final String CONSIGN_RECORDS = "consignRecords";
	/**
	 * TERMINAL_TYPE and TERMINAL_TYPE_LOWCASE ("terminalType") are two casings of one idea and
	 * separate keys; LOCATION is upper case like TERMINAL_TYPE.
	 */
	public static final String TERMINAL_TYPE = "TERMINAL_TYPE";
	public static final String TERMINAL_TYPE_LOWCASE = "terminalType";
	public static final String LOCATION = "LOCATION";

	/**
	 * Hyphenated like the action ids MSG_SEND_ROOT_ACTION and WF_COMMON_AFTER_ACTION, not
	 * camelCase like the keys around it.
	 */
	public static final String QUERY_DASHBOARD_CUSTOMIZED = "query-dashboard-customized";

	/**
	 * camelCase with no hyphens, so it never equals QUERY_DASHBOARD_CUSTOMIZED despite the shared
	 * word.
	 */
	public static final String CUSTOMIZED_TASK = "customizedTask";

}
