package com.zaldefen.scdp.framework.core.actionfacade.intf;

import com.zaldefen.scdp.framework.core.actionfacade.UserThreadLocal;
import com.zaldefen.scdp.framework.dto.ScdpModuleDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用户信息类
 */
public interface IUserInfo {

    /**
     * 获取当前用户Id,明确为包括模拟用户在内的当前访问会话用户id
     *
     * @return 当前访问会话用户id
     */
    String getUserId();

    /**
     * 获取当前真实用户id
     *
     * @return 真实用户id
     */
    default String getRealUserId() {
        // Reads the per-thread value from UserThreadLocal, so it is only available on threads
        // where that holder was filled. It can differ from getUserId() while a simulated user is
        // active.
        return UserThreadLocal.getInstance().get();
    }

    /**
     * 获取当前用户本地化信息
     *
     * @return 用户本地化信息
     */
    Locale getUserLocale();


    /**
     * 获取当前用户所属公司uuid
     *
     * @return 公司uuid
     */
    String getCompanyUuid();


    /**
     * 获取当前用户所属公司编码
     *
     * @return 公司编码
     */
    String getCompanyCode();


    /**
     * 获取当前用户所属组织uuid
     *
     * @return 组织uuid
     */
    String getOrgUuid();


    /**
     * 获取当前用户所属组织编码
     *
     * @return CODE
     */
    String getOrgCode();

    /**
     * 获取用户权限Map
     *
     * @return 用户权限Map, 结构如下:
     * {
     * "WS": {
     * "NULL": {CODE:NULL,ALIAS_NAME:"Admin Workspace",ID:182,WS_HOME:NULL,ALIAS_ID:admin,MENU_TYPE_CODE:menu,CUST_POWER:NULL,ICON_CODE:NULL,MNU_DESC:NULL,SHOW_SEQ:NULL,SHOW_ORDER:1,UUID:ace8fbf9bed74c84855784e4adfd279f}
     * },
     * "MODULE": {
     * "SCDP_ACTION_HISTORY": {CUSTOM_MENU_POWER:{WS_CODE:NULL,CODE:SCDP_ACTION_HISTORY,MENU_CHARS:NQ,today:1,month:1,week:1,setting:1,sumQ:1,exportAll:1,lastWeek:1,importData:1,...
     * }
     *
     * 其中:
     *  CUSTOM_MENU_POWER为专有字段,定义如下:
     *  MENU_CHARS:权限等级(CRUD,CRIQ,NQ分别代表完全功能,可删改不能新加,仅可查询)
     *  today:今日
     *  month:本月
     *  week:本周
     *  setting:可设置查询参数
     *  sumQ:可查询统计数据
     *  exportAll:可导出所有页数据
     *  importData:可导入数据
     *  lastWeek:上周
     */
    Map<String, Map> getUserPrivileges();

    /**
     * 判断当前用户是否为管理员
     *
     * @return 管理员标识
     */
    boolean isAdmin();

    /**
     * 获取当前用户名称
     *
     * @return 用户名称
     */
    String getUserName();

    /**
     * 获取当前用户权限信息(Code - module)
     *
     * @return 当前用户权限信息
     */
    Map<String, ScdpModuleDto> getUserPrivilegeInCode();

    /**
     * 获取当前用户额外信息
     *
     * @param key 额外信息键值
     * @return 当前用户额外信息
     */
    Object getExtraInfoByKey(String key);

    /**
     * 获取当前用户额外信息Map
     *
     * @return 当前用户额外信息Map
     */
    Map getExtraInfoMap();

    /**
     * 获取当前用户所属角色
     *
     * @return 当前用户所属角色
     */
    List<String> getRoles();
}
