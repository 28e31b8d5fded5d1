/*
 * Defines the names the platform shares as plain values: entity field names, configuration keys,
 * request and session attribute names, bean names, cache keys, form control type names, XML layout
 * paths and calendar field numbers. It has no methods and no instance state, and every field is
 * public static final. All fields except SYSTEM_FILE_SEPARATOR are initialized from literals, so
 * they are compile-time constants that the Java compiler copies into each class that reads them;
 * changing a value here only reaches those classes once they are recompiled. Several constants
 * hold the same string under different names, so comparisons between them succeed even when the
 * names suggest different meanings.
 */
package com.zaldefen.scdp.framework.attributes;

/**
 * 定义一些在整个平台中共用的常量
 */
public class CommonAttribute {
	//表中必须包含一些字段信息：
	public static final String UUID = "uuid";
	public static final String PUUID = "puuid";
	public static final String SEQ_NO = "seqNo";
	public static final String LANG_ID = "langId";
	public static final String CODE_DESC = "codeDesc";
	public static final String IS_ACTIVE = "isActive";
	public static final String IS_DEACTIVE = "isDeactive";
	public static final String IS_SYSTEM = "isSystem";
	public static final String SCHEME_CODE = "schemeCode";

	public static final String CREATE_BY = "createBy";
	public static final String CREATE_TIME = "createTime";
	public static final String UPDATE_BY = "updateBy";
	public static final String UPDATE_TIME = "updateTime";
	/**
	 * Holds the same string as ISVOID further down; both yield isVoid, so changing one without the
	 * other would split callers that now use the same key.
	 */
	public static final String IS_VOID = "isVoid";
	public static final String LOC_TIMEZONE = "locTimezone";
	public static final String TBL_VERSION = "tblVersion";
	public static final String REMARK = "remark";
	
	public static final String USER_TOKEN = "userToken";

	// 默认日期格式
	public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * In java.text.SimpleDateFormat letters, MM is the month, mm the minute and HH the hour from 0
	 * to 23. A formatted value is 19 characters: a 10-character date, one space and an 8-character
	 * time. Swapping the case of any of these letters still parses as a pattern but yields other
	 * fields, with no error.
	 */
	public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Holds two characters in this order: a line feed, then a carriage return.
	 */
	public static final String ENTER_LINE = "\n\r";

	// 接口地址
	public static final String TIMESTAMP = "timestamp";
	/**
	 * TIMESTAMP and SIGNATURE are only key names; nothing in this class computes or checks a
	 * signature or a time.
	 */
	public static final String SIGNATURE = "signature";

	public static final String REQUEST_DATA_JSON = "requestDataJson";
	/**
	 * LOGIN_TIMEOUT on the next line is camelCase while its neighbours are snake_case, so it
	 * cannot be derived from the others by a naming rule.
	 */
	public static final String ONLINE_TIMEOUT = "online_timeout"; // 在线超时时间
	public static final String LOGIN_TIMEOUT = "loginTimeout"; // 登录超时时间
	public static final String LOGIN_HISTORY_DISABLED = "login_history_disabled";// 是否记录登录历史
	public static final String TIME_DIFFERENCE_THRESHOLD = "time_difference_threshold";// 登录时客户端与服务器端时间允许的差异值(秒)
	public static final String RSA_KEY_LENGTH = "rsa_key_length"; // RSA 密钥长度
	public static final String RSA_DISABLED_FOR_LOGIN = "rsa_disabled_for_login";// 登录功能是否不使用非对称加密，true为不使用。
	public static final String RSA_STORE_IN_DB = "rsa_store_in_db";// RSA key存储在数据库/内存中，true为数据库
	public static final String RSA_KEY_TIME_THRESHOLD = "rsa_key_time_threshold";// 非对称加密算法key过期时间：换key的提前量/秒
	public static final String OTP_DISABLED_FOR_LOGIN = "otp_disabled_for_login";// 登录功能是否禁用OTP验证
	public static final String ONLINE_USER_STORAGE_TYPE = "online_user_storage_type";// 在线用户存储方式
	public static final String PASSWORD_ENCRYPT_METHOD = "password_encrypt_method"; // 密码加密算法
	public static final String PASSWORD_ENCRYPT_ITERATIONS = "password_encrypt_iterations"; // PBKDF2加密算法迭代次数
	public static final String PRODUCT_CODE = "product_code"; // 产品代码
	public static final String HAS_WS = "has_ws"; // 是否启动webservice
	public static final String REPORT_SERVER_URL = "report_server_url"; // 数据分析报表/图形服务器地址
	public static final String REPORT_SERVLET = "report_servlet"; // 数据分析报表/图形服务器servlet
	public static final String REPORT_LOCAL_SERVLET = "ReportServer"; // 数据分析报表/图形服务器servlet
	public static final String REPORT_USER_PARAM = "report_user"; // 数据分析报表/图形服务器传递用户参数(多个参数以逗号隔开)
	/**
	 * Pairs with REPORT_USER_PARAM as its stated default. It holds user, the same string as
	 * AUTHORIZE_USER, so an equality test cannot tell the two apart.
	 */
	public static final String REPORT_USER_PRRAM_DEFAULT = "user"; // 数据分析报表/图形服务器传递用户参数默认值
	public static final String REPORT_QUERY_KEY = "queryKey"; // 数据分析报表/图形服务器登陆用户名(密文)
	public static final String HELP_DOCUMENT_URL = "help_document_url"; // 数据分析报表/图形服务器帮助文档地址
	public static final String VERIFY_CODE_EXPIRE_THRESHOLD = "verify_code_expire_threshold"; // 验证码时间阈值（分钟）
	public static final String VERIFY_CODE_LENGTH = "verify_code_length"; // 统一验证码长度
	public static final String ACTION_HISTORY_BATCH_SIZE = "action_history_batch_size"; // 记录用户行为队列达到一个批量时写数据库
	public static final String ACTION_HISTORY_THRESHOLD = "action_history_threshold"; // 记录用户行为时间阈值(多久未写记录到数据库)
	public static final String ACTION_HISTORY_QUEUE_RETRY_THRESHOLD = "action_history_queue_retry_threshold"; // 如果写数据库失败，重新加入任务的超时间(分钟)
	public static final String DEFAULT_QUERY_LIKE_PREFIX = "default_query_like_prefix";
	public static final String DEFAULT_QUERY_LIKE_SUFFIX = "default_query_like_suffix";
	public static final String TABLE_NAME_PATTEN = "table_name_patten"; // 表名格式
	public static final String ENABLE_AUDIT = "enable_audit"; // 审计日志，0或false为不记录
	public static final String DISABLE_JOB_AUTO_START_UNDER_DEV_MODE = "disable_job_auto_start_under_dev_mode"; // 开发模式下，禁用定时任务的自动启动
	public static final String REVERSE_LOGIC_IN_FUNC_AUTH = "reverse_logic_in_func_auth"; // 权限设计反逻辑
	public static final String REVERSE_LOGIC_IN_MASTER_DATA_AUTH = "reverse_logic_in_master_data_auth"; // 权限设计反逻辑
	public static final String SET_UPDATE_INFO_WHEN_INSERT = "set_update_info_when_insert"; // 新增记录时设置更新人/更新时间
	public static final String EXPORT_BATCH_SIZE = "export_batch_size"; // 分批查询批量
	public static final String BUILD_ID = "build_id"; // 编译ID
	
	public static final String USER_ID_SUFFIX_WS_CONFIG = "user_id_suffix_ws";
	
	public static final String USING_UTC = "using_utc"; //普通时间字段存储使用UTC标准

	// Contoller返回类型
	public static final String CONTROLLER_ACTION_TYPE_JSON = "json";
	/**
	 * The json and redirect values equal RETURN_TYPE_JSON and RETURN_TYPE_REDIRECT below, so
	 * values from the two groups compare equal. forward has no counterpart in that group, which
	 * uses dispatcher instead.
	 */
	public static final String CONTROLLER_ACTION_TYPE_FORWARD = "forward";
	public static final String CONTROLLER_ACTION_TYPE_REDIRECT = "redirect";

	// 产品模式
	public static final String PRODUCT_MODE = "product_mode";
	public static final String DEMO_MODE = "demo_mode"; // 演示模式
	// 数据库类型
	public static final String DBTYPE = "dbtype"; // 数据库类型
	/**
	 * All three values are lowercase, and String.equals is case-sensitive, so a configured value
	 * written with capitals equals none of them unless the caller normalizes case first.
	 * DATABASE_TYPE further down holds database_type and is a separate key, not another name for
	 * DBTYPE.
	 */
	public static final String DBTYPE_ORACLE = "oracle";
	public static final String DBTYPE_MYSQL = "mysql";
	public static final String DBTYPE_SQLSERVER = "sqlserver";
	// SQL过滤增加
	// 是否需要过滤：值必须为"N"或"n"，否则认为是需要过滤
	public static final String DAO_META_NEED_FILTER = "dao_meta_need_filter";
	// 查询多值控件类型
	public static final String QUERY_FIELD_SPLIT_MULTI_VALUE_XTYPE = "query_field_split_multi_value_xtype";

	public static final String DAO_BATCH_SIZE = "dao_batch_size"; // 批处理默认大小

	// 用户区域ID
	public static final String SUPPORTED_LOCALES = "supported_locales";
	public static final String USER_LOCALE = "user_locale";
	public static final String USER_GROUP_INFO = "USER_GROUP";
	public static final String THEME_SKIN_COLOR_COOKIE = "THEME_SKIN_COLOR_COOKIE";

	public static final String ACTION_MESSAGE = "actionMessages";
	// Session factory
	public static final String SESSION_FACTORY = "sessionFactory";
	public static final String PERSISTENCE_CRUD_MANAGER = "persistenceCrudManager";
	/**
	 * CACHE_IMPL, CACHE_LOCAL_IMPL and CACHE_EHCACHE_IMPL are three distinct strings; this class
	 * does not link the first to either of the other two.
	 */
	public static final String CACHE_IMPL = "cacheImpl";
	public static final String CACHE_LOCAL_IMPL = "cacheLocalImpl";
	public static final String CACHE_EHCACHE_IMPL = "cacheEhCacheImpl";
	public static final String USER_INFO_IMPL = "userInfoImpl";
	public static final String WORK_FLOW_IMPL = "workFlowImpl";
	public static final String ACTION_HIS_WRITER_IMPL = "actionHisWriterImpl";
	// 缓存用户信息的key
	public static final String CACHE_USER_AGENT = "CACHE_USER_AGENT";

	public static final String CACHE_REPORT_QUERY = "CACHE_REPORT_QUERY";
	public static final String CACHE_TABLE_NAME = "CACHE_TABLE_NAME";
	/**
	 * Holds uppercase TABLENAME. It does not equal the lowercase tablename of TABLE_NAME, nor the
	 * TABLE_NAME held by DB_META_TABLE_NAME; the three are separate keys.
	 */
	public static final String CACHE_TABLE_NAME_KEY = "TABLENAME";
	public static final String CACHE_TABLE_META = "CACHE_TABLE_META";
	public static final String CACHE_WEIXIN_ACCESS_TOKEN = "CACHE_WEIXIN_ACCESS_TOKEN";

	//运行异常
	public static final String RUNTIME_ERROR = "RUNTIME_ERROR";

	public static final String DAO_FOR_SQL_CLASS_PATH = "DAO_FOR_SQL_CLASS_PATH"; // 分页查询
																					// 数据类型
	public static final String DAO_TYPE = "DAO_TYPE"; // 分页查询 数据类型 全路径
	public static final String DAO_KEY = "DAO_KEY"; // 分页查询 sql ID：包括命名空间
	public static final String DAO_COMMON_SERACH_NEED_FILTER = "NEED_FILTER"; // 分页查询
																				// 是否需要过滤：值必须为"Y"或"y"，否则认为是需要过滤

	// 快速查询
	public static final String QUICK_QUERY_CIDS = "queryCids";
	public static final String QUICK_QUERY_FORCE_CIDS = "forceQueryCids";// 仅静态查询使用
	public static final String QUICK_QUERY_TIPS = "queryTips";

	public static final String SPRING_CONFIG_FILES = "spring_config_files"; // spring的XML配置文件
	public static final String ACTION_CHECK_FILTERS = "action_check_filters"; // 权限检查名称,逗号分割
	public static final String FWSRC_DIR_ROOT = "fwsrc_dir_root";
	public static final String APPSRC_DIR_ROOT = "appsrc_dir_root";
	/**
	 * Read from the file.separator system property once, when the class is initialized: a forward
	 * slash on Unix-like systems and a backslash on Windows. Because it comes from a method call
	 * it is not a compile-time constant. Unlike every other field here, readers fetch it at run
	 * time rather than having it copied in, and a later change to the property does not alter it.
	 */
	public static final String SYSTEM_FILE_SEPARATOR = System.getProperty("file.separator");

	// 前端布局控件类型
	public static final String LAYOUT_CONTAINER_TYPE = "layout_container_type";
	public static final String LAYOUT_COMPONENT_TYPE = "layout_component_type";

	public static final String PRODUCT_TITLE = "product_title"; // 产品名称
	public static final String DEFAULT_LOCALE = "default_locale";
	public static final String SYS_RESOURCE_FILE_CONTEXT_PATH = "sys_resource_file_context_path"; // 公共资源路径前缀
	public static final String APP_RESOURCE_FILE_CONTEXT_PATH = "app_resource_file_context_path"; // 产品资源路径前缀

	// 支持语言
	public static final String SUPPORT_LANG = "support_lang";

	// 消息队列
	public static final String MQ_CONNECTION = "mq_connection";
	public static final String MQ_INQUEUE_NAME = "mq_inqueue_name";
	public static final String MQ_OUTQUEUE_NAME = "mq_outqueue_name";

	// 异常信息代码
	public static final String BUSINESSEXCEPTION = "businessexception";
	public static final String APPEXCEPTION = "appexception";

	/**
	 * The nine numbers equal the field indices of java.util.Calendar: YEAR 1, MONTH 2,
	 * WEEK_OF_YEAR 3, DAY_OF_MONTH 5, DAY_OF_YEAR 6, HOUR_OF_DAY 11, MINUTE 12, SECOND 13,
	 * MILLISECOND 14. Each can be passed to Calendar.get, set or add in place of the Calendar
	 * field; for example add(CALENDAR_DAY_OF_MONTH, 1) moves one day forward. Indices 4 and 7 to
	 * 10 are not defined here. A month read through index 2 is zero-based, so January comes back
	 * as 0.
	 */
	public static final int CALENDAR_YEAR = 1;
	public static final int CALENDAR_MONTH = 2;
	public static final int CALENDAR_WEEK_OF_YEAR = 3;
	public static final int CALENDAR_DAY_OF_MONTH = 5;
	public static final int CALENDAR_DAY_OF_YEAR = 6;
	public static final int CALENDAR_HOUR_OF_DAY = 11;
	public static final int CALENDAR_MINUTE = 12;
	public static final int CALENDAR_SECOND = 13;
	public static final int CALENDAR_MILLISECOND = 14;

	public static final String RETURN_NAME_AJAX = "ajax";
	public static final String RETURN_NAME_PAGE = "page";
	public static final String RETURN_NAME_OTHER = "other";
	
	public static final String RETURN_TYPE_JSON = "json";
	public static final String RETURN_TYPE_DISPATCHER = "dispatcher";
	public static final String RETURN_TYPE_REDIRECT = "redirect";
	public static final String RETURN_TYPE_CHAIN = "chain";//链式跳转action
	public static final String RETURN_TYPE_REDIRECTACTION = "redirectaction";//跳转action
	public static final String RETURN_TYPE_FREEMARKER = "freemarker";
	public static final String RETURN_TYPE_STREAM = "stream";
	public static final String DISPATCHERTYPE = "dispatchertype";

	public static final String JSONTYPE = "jsontype";

	// Session in-session attributes
	public static final String USER_IN_SESSION = "user_in_session";
	public static final String CLIENT_TZ_IN_SESSION = "client_tz_in_session";

	public static final String UUIDS = "uuids";
	public static final String ISVOID = "isVoid";

	public static final String DTO_CLASS_NAME = "dtoClass";
	public static final String PAGE_PATH = "pagePath";
	public static final String ADD_PARAMS = "addParams";
	public static final String VIEW_DATA = "viewdata";

	/**
	 * This is fixed Chinese text. Neither LOCALE_ZH_CN nor LOCALE_EN_US changes it, and nothing in
	 * this class localizes it.
	 */
	public static final String NULL_COMBOX_TEXT = "--请选择--"; // 下拉框增加空
	/**
	 * Uses the underscore form that java.util.Locale.toString produces;
	 * Locale.SIMPLIFIED_CHINESE.toString() gives zh_CN. A hyphenated language tag such as zh-CN,
	 * as Locale.toLanguageTag returns, does not equal it.
	 */
	public static final String LOCALE_ZH_CN = "zh_CN";
	public static final String LOCALE_EN_US = "en_US";

	/**
	 * Holds root, the same string as ROOT further down, so the two compare equal and can replace
	 * each other in any lookup.
	 */
	public static final String DATAROOT = "root";
	public static final String MODULE_NAME = "moduleName";
	public static final String EXPORT_FILE_NAME = "exportFileName"; // 导出文件名
	public static final String QUERY_RESULT_COLUMN_NAMES = "queryResultColumnNames"; // 动态查询结果英文
	public static final String QUERY_RESULT_COLUMN_FRIENDLY_NAMES = "queryResultColumnFriendlyNames"; // 动态查询结果中文
	public static final String QUERY_RESULT_COLUMN_WIDTHS = "queryResultColumnWidths"; // 动态查询结果宽度
	public static final String QUERY_EXTRA_PARAMS = "queryExtraParams"; // 查询的额外条件(非动态查询布局）
	public static final String QUERY_EXPORT_HIDE_SEQ = "hideSeq";		//导出字段包含隐藏字段
	public static final String QUERY_DAO = "queryDAO"; // 查询DAO的名称(非动态查询)

	public static final String SUCCESS = "success";
	public static final String MESSAGE = "message";

	/**
	 * Holds querysql, the same string as QUERY_LAYOUT_QUERYSQL.
	 */
	public static final String QUERY_SQL = "querysql";

	// 模糊控件
	public static final String FUZZYQUERY = "fuzzyquery";
	public static final String FUZZYQUERY_FIELDS = "fields";
	public static final String FUZZYQUERY_RESOURCES = "resources";

	public static final String DATA_SOURCE = "datasource";
	public static final String SEARCH_KEY = "searchkeys";
	public static final String XSLTEMPLATE = "xsltemplate";
	public static final String SEARCH_CONDITION = "searchcondition";
	public static final String EXCEL_NAME = "excelname";
	/**
	 * Holds conditions, the same string as QUERY_LAYOUT_CONDITIONS.
	 */
	public static final String CODE_CONDITIONS = "conditions";
	public static final String EXCLUDE_CODES = "excludecodes";
	public static final String INNER_CODE = "innercode";
	public static final String EMPTY_LINE = "emptyline";

	// SQL参数
	public static final String SEARCH_SQL = "search_sql";
	public static final String JOIN_SQL = "join_sql";
	public static final String SUPPLEMENT_SQL = "supplement_sql";
	// 查询数据时主表别名
	public static final String SEARCH_VOIDBY = "search_voidby";
	// 查询参数
	public static final String SEARCH_PRAMS = "search_prams";
	// 查询排序
	public static final String SEARCH_ORDER = "search_order";
	// 查询分组
	public static final String SEARCH_GROUP = "search_group";
	// 动态查询
	public static final String NAME = "name";
	/**
	 * Holds fieldname, the same string as FIELD_NAME further down.
	 */
	public static final String FIELDNAME = "fieldname";
	public static final String EXPRESS = "express";
	public static final String VALUE = "value";
	public static final String OR = "or";
	// 是否是日期，是则两个日期比较
	public static final String ISDATE = "isdate";
	// 是否开启大小写
	public static final String CASESENSITIVE = "casesensitive";
	public static final String ATTACHMENT = "attachment";

	public static final String ORDER = "order";
	public static final String TOTALPROPERTY = "totalProperty";
	public static final String ROOT = "root";
	public static final String COUNT = "count";

	// 字段信息查询
	public static final String TABLE_NAME = "tablename";
	public static final String FIELD_NAME = "fieldname";
	public static final String FIELD_VALUE = "fieldvalue";
	public static final String USING_IN = "usingin";

	// 树支持
	public static final String LEAF = "leaf";
	public static final String TEXT = "text";
	public static final String ICON_CLS = "iconCls";
	public static final String CHILDREN = "children";
	public static final String EXPANDED = "expanded";
	public static final String CLS = "cls";
	public static final String CHECKED = "checked";
	public static final String UI_STATUS = "uistatus";
	public static final String UI_BINDINGS = "bindings";
	public static final String UI_DATA = "data";
	// 状态
	public static final String UI_VIEW = "VIEW";
	/**
	 * The three status values are uppercase, while the key UI_STATUS holds lowercase uistatus. A
	 * check against lowercase view or new would not match these.
	 */
	public static final String UI_MODIFY = "MODIFY";
	public static final String UI_NEW = "NEW";

	public static final String PREFIX = "prefix";
	public static final String SUFFIX = "suffix";
	public static final String STARTNO = "startno";
	public static final String CURRENTNO = "currentno";
	public static final String STEPLENGTH = "steplength";
	public static final String NOLENGTH = "nolength";
	public static final String NUMBERKEY = "numberkey";
	public static final String EDITFLAG = "editflag";

	public static final String COMPANY_CODE = "companyCode";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_UUID = "companyUuid";
	public static final String DEPARTMENT_CODE = "departmentCode";
	public static final String DEPARTMENT_UUID = "departmentUuid";
	public static final String DEPARTMENT_NAME = "departmentName";
	public static final String USER_ID = "userId";
	public static final String USER_UUID = "userUuid";
	public static final String PASSWORD = "password";
	public static final String USER_TIMEZONE_OFFSET = "userTzOffset";
	public static final String USER_LOCALE_ID = "userLocaleId";
	public static final String USER_PRIVILEGES = "userPrivileges";
	public static final String USER_NAME = "userName";
	public static final String USER_NEED_MODIFY_PASS = "userNeedModifyPass";
	/**
	 * This key is all lowercase isenable, unlike the camelCase isActive of IS_ACTIVE; the two are
	 * different keys.
	 */
	public static final String IS_ENABLE = "isenable";
	public static final String USER_EXTRA_INFO = "extraInfo";
	public static final String DISABLE_PASS_MODIFY = "disable_pass_modify";
	public static final String USER_PUBLIC_KEY = "publicKey";
	public static final String USER_INFO = "userinfo";
	public static final String RESULT_PAGE = "result_page";
	public static final String AUTHORIZE_ROLE = "role";
	public static final String AUTHORIZE_USER = "user";
	public static final String TREE_TYPE = "treetype";

	public static final String COMMAND_XML = "command_xml";
	public static final String PLATE_NO = "plateno";
	public static final String PLATE_COLOR = "platecolor";

	public static final String ADMIN = "admin";
	public static final String IS_ADMIN = "isAdmin";
	public static final String STATUS = "status";
	public static final String LEADER = "leader";
	public static final String UPDATELEADER = "updateleader";
	public static final String WEEKDATE = "weekdate";
	public static final String PROJCODE = "projcode";
	public static final String PRONUMBER = "sourceprocode";
	public static final String APPLYCATEGORY = "applycategory";

	// database type
	public static final String DATABASE_TYPE = "database_type";

	public static final String QUERY_LAYOUT_VERSION = "version";
	public static final String QUERY_LAYOUT_TITLE = "title";
	public static final String QUERY_LAYOUT_TITLE_S = "title_s";
	public static final String QUERY_LAYOUT_FIRSTFIELD = "firstField";
	// 默认排序
	public static final String QUERY_LAYOUT_DEFAULTSORT = "defaultSort";
	public static final String QUERY_LAYOUT_DEFAULTSORT_PATH = "/commonquery/defaultSort";
	// 查询Sql
	public static final String QUERY_LAYOUT_QUERYSQL = "querysql";
	public static final String QUERY_LAYOUT_QUERYSQL_PATH = "/commonquery/querysql";
	// 查询条件
	public static final String QUERY_LAYOUT_CONDITIONS = "conditions";
	public static final String QUERY_LAYOUT_CONDITIONS_PATH = "/commonquery/conditions/*";
	// 查询结果集合
	public static final String QUERY_LAYOUT_RESULTS = "results";
	public static final String QUERY_LAYOUT_RESULTS_PATH = "/commonquery/results/*";
	// 快速查询
	public static final String QUICK_QUERY = "quickQuery";
	/**
	 * The last step here is lowercase quickquery, while QUICK_QUERY holds quickQuery. XML element
	 * names are case-sensitive, so the two do not name the same element.
	 */
	public static final String QUICK_QUERY_PATH = "/commonquery/quickquery";

	// 动态报表布局
	public static final String REPORT_LAYOUT_REPORT_PATH = "/commonreport/report";
	public static final String REPORT_LAYOUT_CONDITIONS_PATH = "/commonreport/conditions/*";
	// 动态报表
	public static final String REPORT_TYPE = "REPORT_TYPE";
	public static final String REPORT_TEMPLATE = "REPORT_TEMPLATE";
	public static final String REPORT_CACHE = "REPORT_CACHE";
	public static final String REPORT_PARAM_LIST = "reportParamList";
	public static final String REPORT_PARAM_IDENTIFY = "RP_Identify";

	// 表单控件XType
	public static final String FORM_COMP_XTYPE_JTEXT = "JText";
	/**
	 * The values are case-sensitive type names and differ from their constant names in places.
	 * FORM_COMP_XTYPE_JBolCombox holds JBolCombo, and FORM_COMP_XTYPE_JDATETIME holds JDatetime
	 * with a lowercase t.
	 */
	public static final String FORM_COMP_XTYPE_JAUTOTEXT = "JAutoText";
	public static final String FORM_COMP_XTYPE_JTEXTAREA = "JTextArea";
	public static final String FORM_COMP_XTYPE_JINT = "JInt";
	public static final String FORM_COMP_XTYPE_JDEC = "JDec";
	public static final String FORM_COMP_XTYPE_JCUR = "JCur";
	public static final String FORM_COMP_XTYPE_JCHECK = "JCheck";
	public static final String FORM_COMP_XTYPE_JDATE = "JDate";
	public static final String FORM_COMP_XTYPE_JDATETIME = "JDatetime";
	public static final String FORM_COMP_XTYPE_JTIME = "JTime";
	public static final String FORM_COMP_XTYPE_JHIDDEN = "JHidden";
	public static final String FORM_COMP_XTYPE_JTREECOMBOFIELD = "JTreeComboField";
	public static final String FORM_COMP_XTYPE_JCOMBOTREEFIELD = "JComboTreeField";
	public static final String FORM_COMP_XTYPE_JSEARCHFIELD = "JSearchField";
	public static final String FORM_COMP_XTYPE_JCheckGroup = "JCheckGroup";
	public static final String FORM_COMP_XTYPE_JRADIOGROUP = "JRadioGroup";
	public static final String FORM_COMP_XTYPE_JHTML = "JHtml";
	public static final String FORM_COMP_XTYPE_JDISPLAY = "JDisplay";
	public static final String FORM_COMP_XTYPE_JCombo = "JCombo";
	public static final String FORM_COMP_XTYPE_JTREEFIELD = "JTreeField";
	public static final String FORM_COMP_XTYPE_JTRIGGER = "JTrigger";
	public static final String FORM_COMP_XTYPE_JBolCombox = "JBolCombo"; // "是/否"下拉框
	// 文件
	public static final String FORM_COMP_XTYPE_JFILE = "JFile";
	public static final String FORM_COMP_XTYPE_JIMG = "JImg";

	public static final String FORM_COMP_XTYPE_JFROMTO = "JFromTo"; // 从/到
	// 普通按鈕
	public static final String FORM_COMP_XTYPE_JBUTTON = "JButton";

	// 从缓存中取出配置文件的变量
	public static final String HTTP_REQUEST = "http_request";
	public static final String HTTP_RESPONSE = "http_response";

	// 系统代码
	public static final String SYS_CODE = "SYSCODE";
	// 系统码参数
	public static final String COMBO_TYPE = "comboType";
	// 数据缓存码表的参数
	public static final String CODE_TYPE = "codeType";
	// 过滤码表的参数
	public static final String FILTER_MAP = "filterMap";
	// 码表分类数据
	public static final String COMBO_TYPE_FMCODE = "scdp_fmcode";
	// 码表分类数据
	public static final String COMBO_TYPE_GROUP_TYPE = "scdp_grouptype";
	// 码表分类描述数据
	public static final String COMBO_TYPE_GROUP_TYPE_CODE = "scdp_grouptype_code";

	public static final String FILE_INPUTSTREAM_LIST = "file_inputstream_list";
	public static final String DOWNLOAD_FILE_NAME = "download_file_name";

	public static final String TRANSACTIONMANAGER = "transactionManager";
	public static final String TIMEZONE = "timeZone";
	/**
	 * UTC is an ID that java.util.TimeZone.getTimeZone recognizes. That method returns GMT for an
	 * ID it does not recognize, so a misspelled value would also give offset zero, with no error.
	 */
	public static final String TIMEZONE_UTC = "UTC";
	public static final String TREE_MENU = "tree_menu";
	public static final String TREE_MENU_ALWAYS_ON = "tree_menu_always_on";
	public static final String MAINFRAME_STYLE_VERSION = "mainframe_style_version"; // 门户版本

	// 计划任务
	public static final String PAUSED_GROUP = "PAUSED";
	public static final String DEFAULT_GROUP = "DEFAULT";
	/**
	 * Starts with a dot, so a name is joined directly to it; reportJob becomes reportJob.Trigger.
	 */
	public static final String TRIGGER_NAME_SUFFIX = ".Trigger";
	public static final String JOB_PARAM_LOG_JOB_HIS = "JOB_PARAM_LOG_JOB_HIS";// 计划任务是否做历史记录
	public static final String JOB_PARAM_COMPANY_CODE = "JOB_PARAM_COMPANY_CODE";// 是计划任务对应的组织

	// 基本信息
	public static final String COUNTRY_CODE = "countryCode";
	public static final String CITY_CODE = "cityCode";
	public static final String CURRENCY_CODE = "currencyCode";
	public static final String WEEK_START = "weekStart";
	public static final String DECIMAL_SEPARATOR = "decimalSeparator";
	public static final String THOUSAND_SEPARATOR = "thousandSeparator";

	// 邮件
	public static final String DEFAULT_MAIL_SERVER = "defaultMailServer";
	public static final String MAIL_FORM = "emailForm";
	public static final String MAIL_DATA = "emailData";
	public static final String MAIL_FORMAT = "format";
	/**
	 * Holds title, the same string as QUERY_LAYOUT_TITLE. MAIL_ATTACH_DEFAULT_TITLE on the next
	 * line gives Report as its default value.
	 */
	public static final String MAIL_ATTACH_TITLE = "title";
	public static final String MAIL_ATTACH_DEFAULT_TITLE = "Report";
	public static final String CAN_USER_RESET_PASSWORD = "canUserResetPassword";// 允许用户修改密码

	public static final String QUERY_OPERATOR_SUFFIX = "query_operator_suffix";
	/**
	 * The value begins with a dollar sign. Appended to a field name such as status it gives
	 * status$Optr. If passed as the replacement in String.replaceAll or Matcher.replaceAll, the
	 * dollar sign is read as a group reference and throws IllegalArgumentException, so such a call
	 * needs Matcher.quoteReplacement.
	 */
	public static final String QUERY_OPERATOR_SUFFIX_DEFAULT = "$Optr";

	// action返回时 额外返回的数据
	public static final String ACTION_EXTRA_RETURN_MAP = "extraReturnData";
	public static final String SMS_SERVER_BEAN = "smsServer";

	// workflow
	public static final String NEED_WORKFLOW = "need_workflow";
	// 启用任务中心
	public static final String TASK_CENTER = "task_center";
	// 隐藏首页
	public static final String HIDE_DASHBOARD = "hide_dashboard";
	public static final String NEED_MSG = "need_msg";
	public static final String WF_ENABLE_DEFAULT_COMMENT = "wf_enable_default_comment";

	public static final String GROUP_NAME = "groupName";
	public static final String FILE_PATH = "filePath";
	public static final String FILE_NAME = "fileName";
	public static final String FILE_TYPE = "fileType";
	public static final String MENU_CODE = "menuCode";

	// Java关于数据库的类型，根据META中的ClassName统一规范为基本的JavaType
	public static final String DB_META_JAVA_TYPE_STRING = "String"; // 字符串
	/**
	 * Values are short type names, not fully qualified class names: Date rather than
	 * java.util.Date, and Byte[] with the boxed Byte. Class.forName cannot load any of them as
	 * they stand.
	 */
	public static final String DB_META_JAVA_TYPE_INTEGER = "Integer"; // 整型
	public static final String DB_META_JAVA_TYPE_LONG = "Long"; // 长整型
	public static final String DB_META_JAVA_TYPE_BIGDECIMAL = "BigDecimal"; // 大浮点数
	public static final String DB_META_JAVA_TYPE_DATETIME = "Date"; // 日期类型
	public static final String DB_META_JAVA_TYPE_BINARY = "Byte[]"; // 流类型
	// 在META中的字段名
	public static final String DB_META_TABLE_NAME = "TABLE_NAME";
	/**
	 * The constant names say FIELD while every value says COLUMN, so code that matches the raw
	 * string must use the COLUMN_ form.
	 */
	public static final String DB_META_FIELD_TYPE = "COLUMN_TYPE";
	public static final String DB_META_FIELD_NAME = "COLUMN_NAME";
	public static final String DB_META_FIELD_PRECISION = "COLUMN_PRECISION";
	public static final String DB_META_FIELD_SCALE = "COLUMN_SCALE";
	public static final String DB_META_FIELD_NULLABLE = "COLUMN_NULLABLE";
	public static final String DB_META_FIELD_KEY = "COLUMN_KEY";
	public static final String DB_META_FIELD_ATTRIBUTE = "COLUMN_ATTRIBUTE";

	/**
	 * Contains two dollar signs, so the replacement-string caution given for
	 * QUERY_OPERATOR_SUFFIX_DEFAULT applies here too.
	 */
	public static final String UNKNOWN_STR = "$UNKNOWN$";// 未知

	public static final String FREEMARKERFILECONFIGURATION = "freeMarkerFileConfiguration";
	public static final String SYS_QUERY_FILTER_SESSION_FACTORY_BEAN_NAMES = "sys_query_filter_session_factory_bean_names";
	public static final String WF_ASSIGNEE_DISPLAY = "wf_assignee_display";
	public static final String FILTER_SPLIT = "filterSplit";
	public static final String FILTER_BY_USER_PRIVILEGE = "filterByUserPrivilege";
	public static final String MODEL_AND_VIEW = "modelAndView";

	// 菜单类型
	public static final String ACTION_TYPE_ACTION = "ACTION";
	public static final String ACTION_TYPE_SERVICE = "SERVICE";
	/**
	 * Uppercase like COMPARE_TYPE_DATE below. That one holds DATE, which differs from Date in
	 * DB_META_JAVA_TYPE_DATETIME only by case, so equals between the two is false while
	 * equalsIgnoreCase is true.
	 */
	public static final String ACTION_TYPE_MENU = "MENU";
	// 比较类型
	public static final String COMPARE_TYPE_DATE = "DATE";
}
