/*
 * Static facade over the current user's session data: each method forwards unchanged to one
 * IUserInfo bean, so its values and its null handling are the bean's. The bean is looked up once
 * by name, when the class is first used, and is then shared by all callers and threads.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IUserInfo;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.dto.ScdpModuleDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 根据IUserInfo获取用户的基本信息
 */
public class UserHelper {
	/**
	 * Resolved during class initialization, so the bean factory must be able to return
	 * "userInfoImpl" before any method here is called.
	 */
	private static IUserInfo ui = (IUserInfo) BeanFactory.getBean("userInfoImpl");
	
	/**
	 * @return 获取userid
	 */
	public static String getUserId() {
		return ui.getUserId();
	}
	/**
	 * 获取真正的userid,在统一平台中上面的方法返回的可能是对接人员的用户名，而不是登录用户的实际用户名
	 * @return 获取userid
	 */
	public static String getRealUserId(){
		// Differs from getUserId only where the bean returns a different id, as in the unified
		// platform case described above.
		return ui.getRealUserId();
	}
	
	/**
	 * @return 获取用户的locale
	 */
	public static Locale getUserLocale(){
		return ui.getUserLocale();
	}

	public static String getCompanyUuid(){
		return ui.getCompanyUuid();
	}

	public static String getCompanyCode(){
		return ui.getCompanyCode();
	}

	public static String getOrgUuid() {
		return ui.getOrgUuid();
	}

	public static String getOrgCode(){
		return ui.getOrgCode();
	}

    /**
     * 用户按模块的权限
     * @return
     */
    public static Map<String,Map> getUserPrivileges(){
        return ui.getUserPrivileges();
    }

    /**
     * 是否管理员
     * @return
     */
    public static boolean isAdmin(){
        return ui.isAdmin();
    }

    /**
     * 获取用户名
     * @return
     */
	public static String getUserName() {
		return ui.getUserName();
	}

	/**
	 * 获取真实的用户权限数据
	 * @return
     */
	public static Map<String, ScdpModuleDto> getUserPrivilegeInCode() {
		return ui.getUserPrivilegeInCode();
	}

	/**
	 * 获取用户感兴趣的一些扩展信息,如存放在session中的数据，根据key获得对应的值
	 * @param key:如companyid,deptid,permisiions
	 * @return
	 */
	public static Object getExtraInfoByKey(String key){
        // Keys and the value types they map to are defined by the bean.
        return ui.getExtraInfoByKey(key);
	}

	/**
	 * 获取用户感兴趣的一些扩展信息,如存放在session中的数据，保存在一个Map中,
	 * @return
	 */
	public static Map getExtraInfoMap(){
        return ui.getExtraInfoMap();
	}

	/**
	 * @说明 获取角色信息
	 * @return
	 */
	public static List<String> getRoles() {
		return ui.getRoles();
	}


}
