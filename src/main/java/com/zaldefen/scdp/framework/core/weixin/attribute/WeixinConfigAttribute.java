/*
 * Weixin configuration key names as string constants, covering shared account settings and
 * separate token and message URL keys for each account type.
 */
package com.zaldefen.scdp.framework.core.weixin.attribute;

/**
 * @Title 在这里定义相关的微信配置属性名
 */

public class WeixinConfigAttribute
{
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String APPID = "appid";
    public static final String SECRET = "secret";
    public static final String TOLERANCE_TIME = "tolerance_time";
    public static final String TEXT_MESSAGE_MAX_SIZE = "text_message_max_size";
    public static final String ACCESS_TOKEN_STORAGE = "access_token_storage";

    public static final String AGENTID = "agentid";

    /**
     * These keys end in the same suffixes that WeixinAccountType.toString returns, gongzong and
     * qiye.
     */
    public static final String ACCESS_TOKEN_URL_GONGZONG = "access_token_url_gongzong";
    public static final String SEND_MESSAGE_URL_GONGZONG = "send_message_url_gongzong";

    public static final String ACCESS_TOKEN_URL_QIYE = "access_token_url_qiye";
    public static final String SEND_MESSAGE_URL_QIYE = "send_message_url_qiye";
}
