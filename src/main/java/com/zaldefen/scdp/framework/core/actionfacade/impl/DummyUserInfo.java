/*
 * Supplies a fixed IUserInfo that reports an administrator with a Chinese locale, empty identity
 * strings, and empty privilege, role and extra-info collections. None of its values depend on any
 * request or thread state.
 */
package com.zaldefen.scdp.framework.core.actionfacade.impl;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IUserInfo;
import com.zaldefen.scdp.framework.dto.ScdpModuleDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DummyUserInfo implements IUserInfo {

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public Locale getUserLocale() {
        // The Locale constructor lowercases the language and uppercases the country, so this
        // equals zh_CN.
        return new Locale("ZH", "cn");
    }

    @Override
    public String getCompanyUuid() {
        return "";
    }

    @Override
    public String getCompanyCode() {
        return "";
    }

    @Override
    public String getOrgUuid() {
        return "";
    }

    @Override
    public String getOrgCode() {
        return "";
    }

    @Override
    public Map<String, Map> getUserPrivileges() {
        Map<String, Map> priviMap = new HashMap<>();
        // Both top-level keys described in IUserInfo are present with empty maps, so lookups of
        // "MODULE" or "WS" get an empty map rather than null.
        priviMap.put("MODULE", new HashMap());
        priviMap.put("WS", new HashMap());
        return priviMap;
    }

    @Override
    public boolean isAdmin() {
        return true;
    }

    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public Map<String, ScdpModuleDto> getUserPrivilegeInCode() {
        return new HashMap<>();
    }

    @Override
    public Object getExtraInfoByKey(String key) {
        return null;
    }

    @Override
    public Map getExtraInfoMap() {
        return new HashMap<>();
    }

    @Override
    public List<String> getRoles() {
        return new ArrayList<>();
    }
}
