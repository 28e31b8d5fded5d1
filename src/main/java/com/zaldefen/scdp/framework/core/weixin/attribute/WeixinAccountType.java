/*
 * Weixin account kinds whose toString returns a lowercase key from a static map instead of the
 * constant name.
 */
package com.zaldefen.scdp.framework.core.weixin.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title 微信账号类型
 */

public enum WeixinAccountType
{
    GONG_ZHONG, QI_YE;

    /**
     * A constant without an entry here prints as null.
     */
    private static Map<WeixinAccountType, String> accountTypeMap = new HashMap<WeixinAccountType, String>();

    static
    {
        accountTypeMap.put(GONG_ZHONG, "gongzong");
        accountTypeMap.put(QI_YE, "qiye");
    }

    @Override
    public String toString()
    {
        return accountTypeMap.get(this);
    }
}
