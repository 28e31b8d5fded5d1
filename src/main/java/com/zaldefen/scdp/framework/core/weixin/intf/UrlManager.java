/*
 * Resolves an endpoint builder per account type from Spring by the bean name scdp-weixin-url- plus
 * the type's toString, so the type must not be null, and declares the token-fetch and message-send
 * URL builders.
 */
package com.zaldefen.scdp.framework.core.weixin.intf;

import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinAccountType;

public interface UrlManager {
	public static UrlManager getWeiXinUrlManager(WeixinAccountType type){
		return (UrlManager)BeanFactory.getBean("scdp-weixin-url-" + type.toString());
	}
	public String getAccessTokenUrl(String appid, String secret);
	public String getMessageSendUrl(String accessToken);
}
