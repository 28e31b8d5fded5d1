package com.zaldefen.scdp.framework.util;

import java.util.UUID;

/**
 * @name :UUIDUtil
 * @package :com.zaldefen.scdp.framework.util
 * @description :UUID 工具类
 */
public class UUIDUtil {


    /**
     * @Description ： 获取UUID
     * @method : getUUID
     * @return : java.lang.String
     **/
    public static String getUUID() {
        // The 36-character UUID minus its four hyphens leaves 32 hex characters.
        return StringUtil.replaceAll(UUID.randomUUID().toString(), "-", "");
    }
}
