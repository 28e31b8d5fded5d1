/*
 * Collects message keys as string constants. They cover login and session state, missing or
 * concurrently modified data, cipher settings, job classes, reports, unique checks, mail,
 * workflow, templates, and file and folder handling. Each value is the key text, not the message
 * itself, and for every constant but one it equals the field name. Renaming a field leaves the key
 * text unchanged. Editing a value changes the key that every user of that constant sends.
 */
package com.zaldefen.scdp.framework.attributes;

/**
 * QUERY_ERROR is the one constant whose value differs from its name: it holds
 * "BIZ_KEY_QUERY_ERROR", so matching on the text "QUERY_ERROR" will not find it. Keys are grouped
 * by prefix: SCDP_USER_ for login state, SCDP_MAIL_ for mail, SCDP_WORK_FLOW_ for workflow
 * handlers and REPORT_ for reports. WORK_FLOW_CANNOT_CANCEL has no SCDP_ prefix, so a search by
 * prefix must allow for that.
 */
public class MessageKeyAttribute {
	// 运行时错误
	public static final String RUNTIME_ERROR = "RUNTIME_ERROR";
	// 登录超时
	public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";
	// 登录页title
	public static final String LOGIN_PAGE_TITLE = "LOGIN_PAGE_TITLE";
	// 登录页提示信息
	public static final String LOGIN_PROMPT_INFO = "LOGIN_PROMPT_INFO";
	// 用户名称
	public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
	// 口令
	public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
	// 登录按钮
	public static final String LOGIN_BUTTON = "LOGIN_BUTTON";
	// 记住用户
	public static final String REMEBER_LOGIN_USER = "REMEBER_LOGIN_USER";
	// 版权信息
	public static final String COPYRIGHT_INFO = "COPYRIGHT_INFO";
	// 数据不存在
	public static final String DATA_NOT_EXISTS = "DATA_NOT_EXISTS";
	// 未配置自动编号规则
	public static final String NUMBERKEY_NOT_CONFIGURED = "NUMBERKEY_NOT_CONFIGURED";
	// 数据已被修改
	public static final String DATA_HAS_BEEN_MODIFIED = "DATA_HAS_BEEN_MODIFIED";
	// 用户登录错误
	public static final String USER_LOGIN_ERROR = "USER_LOGIN_ERROR";
	// 用户注销成功
	public static final String USER_LOGOUT_SUCCESS = "USER_LOGOUT_SUCCESS";
	// 消息Key或消息主体为空
	public static final String MESSAGE_OR_KEY_IS_NULL = "MESSAGE_OR_KEY_IS_NULL";
	// 消息实体为空
	public static final String MESSAGE_IS_NULL = "MESSAGE_IS_NULL";
	// 无效的加密模式
	public static final String ILLEGAL_CIPHER_MODE = "ILLEGAL_CIPHER_MODE";
	// 无效的加密算法
	public static final String ILLEGAL_ENCRYPT_ALGORITHM = "ILLEGAL_ENCRYPT_ALGORITHM";
	//文件不存在
	public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
	// 用户未登录
	public static final String SCDP_USER_NOT_LOGIN = "SCDP_USER_NOT_LOGIN";
	// 用户已被踢出
	public static final String SCDP_USER_KICK_OFF_BY = "SCDP_USER_KICK_OFF_BY";
	// 用户登录超时
	public static final String SCDP_USER_ONLINE_TIMEOUT = "SCDP_USER_ONLINE_TIMEOUT";
	// 系统未授权
	public static final String SCDP_SYS_NOT_AUTH = "SCDP_SYS_NOT_AUTH";
	// 非法的定时任务类
	public static final String ILLEGAL_JOB_CLASS = "ILLEGAL_JOB_CLASS";
	// 找不到指定的类
	public static final String UNKNOWN_CLASS = "UNKNOWN_CLASS";
	// 报表查询无数据
	public static final String REPORT_NO_QUERY_DATA = "REPORT_NO_QUERY_DATA";
	// 报表文件类型不支持
	public static final String REPORT_UNSUPPORTED_FILE_TYPE = "REPORT_UNSUPPORTED_FILE_TYPE";
	// 用户不存在
	public static final String REPORT_NO_USER = "REPORT_NO_USER";
	// 唯一性约束验证错误
	public static final String SCDP_UNIQUE_VALIDATE_ADD_ERROR = "SCDP_UNIQUE_VALIDATE_ADD_ERROR";
	// Hibernate不支持的返回类型
	public static final String HIBERNATE_UNSUPPORT_RETURN_DATA_TYPE = "HIBERNATE_UNSUPPORT_RETURN_DATA_TYPE";
	// 收件人邮箱地址列表为空
	public static final String SCDP_MAIL_TO_ADDRESSES_IS_EMPTY = "SCDP_MAIL_TO_ADDRESSES_IS_EMPTY";
	// 无效的邮件配置
	public static final String SCDP_MAIL_INVALID_CONFIG = "SCDP_MAIL_INVALID_CONFIG";
	// 暂不支持发送HTML邮件
	public static final String SCDP_MAIL_HTML_NOT_SUPPORT = "SCDP_MAIL_HTML_NOT_SUPPORT";
	// 邮件模板替换数据与实体不符
	public static final String SCDP_MAIL_INVALID_DATA = "SCDP_MAIL_INVALID_DATA";
	// 无此编码模板
	public static final String SCDP_MAIL_NO_TEMPLATE = "SCDP_MAIL_NO_TEMPLATE";
	// 该工作流未定义运行处理器
	public static final String SCDP_WORK_FLOW_NOT_DEFINE_ERROR = "SCDP_WORK_FLOW_NOT_DEFINE_ERROR";
	// 设置工作流任务处理参数时发生错误
	public static final String SCDP_WORK_FLOW_PARAM_SET_ERROR = "SCDP_WORK_FLOW_PARAM_SET_ERROR";
	// 非法的数据类型
	public static final String ILLEGAL_DATA_TYPE = "ILLEGAL_DATA_TYPE";
	// 模版错误
	public static final String TEMPLATE_ERROR = "TEMPLATE_ERROR";
	// 模版IO错误
	public static final String TEMPLATE_IO_ERROR = "TEMPLATE_IO_ERROR";
	// 工作流不能注销
	public static final String WORK_FLOW_CANNOT_CANCEL = "WORK_FLOW_CANNOT_CANCEL";
	// 创建文件夹错误
	public static final String CREATE_DIC_ERROR = "CREATE_DIC_ERROR";
	// 文件夹已存在
	public static final String DIR_EXIST = "DIR_EXIST";
	// 文件夹不存在
	public static final String DIR_NOT_EXIST = "DIR_NOT_EXIST";
	// 不是文件夹
	public static final String NOT_DIR = "NOT_DIR";
	// 文件创建错误
	public static final String FILE_CREATE_ERROR = "FILE_CREATE_ERROR";
	// 源为空
	public static final String SOURCE_EMPTY = "SOURCE_EMPTY";
	// 业务键查询错误
	public static final String QUERY_ERROR = "BIZ_KEY_QUERY_ERROR";
}
