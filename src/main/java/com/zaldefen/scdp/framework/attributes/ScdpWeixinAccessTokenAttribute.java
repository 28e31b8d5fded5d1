package com.zaldefen.scdp.framework.attributes;

/**
 * 微信公众号获取access_token的 appid及secret的信息
 */
public class ScdpWeixinAccessTokenAttribute {
    // 微信公众号ID
    public static final String APPID = "appid";
    // 微信公众号凭证
    public static final String SECRET = "secret";

    // access_token
    public static final String ACCESS_TOKEN = "accessToken";
    // access_token获取时间
    public static final String VALID_FROM = "validFrom";
    // access_token有效期
    public static final String EXPIRES_IN = "expiresIn";
}
