/*
 * Defines the common entity property names as camelCase string constants, from "uuid" and "puuid"
 * through audit fields such as "createBy" to "tblVersion". Code can pass a constant instead of
 * retyping the literal.
 */
package com.zaldefen.scdp.framework.attributes;

/**
 * CREATETIME here holds "createTime", while WorkFlowAttribute.CREATETIME holds "CREATETIME", so
 * check which class a reference resolves to.
 */
public class BaseEntitiesAttribute {
	// 唯一识别号
	public static final String UUID = "uuid";
	// 父ID
	public static final String PUUID = "puuid";
	// 排序号
	public static final String SEQNO = "seqNo";
	// 是否活动
	public static final String IS_ACTIVE = "isActive";
	// 是否系统级
	public static final String IS_SYSTEM = "isSystem";
	// 所属机构
	public static final String SCHEME_CODE = "schemeCode";
	// 所属语种
	public static final String LANG_ID = "langId";
	// 添加操作员
	public static final String CREATEBY = "createBy";
	// 添加日期
	public static final String CREATETIME = "createTime";
	// 修改操作员
	public static final String UPDATEBY = "updateBy";
	// 修改日期
	public static final String UPDATETIME = "updateTime";
	// 是否失效
	public static final String ISVOID = "isVoid";
	// 时区
	public static final String TIMEZONE = "locTimezone";
	// 版本号
	public static final String TBLVERSION = "tblVersion";
}
