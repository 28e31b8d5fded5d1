/*
 * Builds the QI_YE token and message-send URLs by filling String.format templates from the
 * access_token_url_qiye and send_message_url_qiye properties; nothing is cached, so each call
 * re-reads configuration.
 */
package com.zaldefen.scdp.framework.core.weixin.impl;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.intf.UrlManager;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 企业微信URL配置管理器
 */
@Scope("singleton")
@Service("scdp-weixin-url-qiye")
public class QiYeUrlManagerImpl implements UrlManager {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(QiYeUrlManagerImpl.class);
	
	/**
	 * 获取微信getAccessToken的url
	 * @param appId 应用id
	 * @param secret 应用密匙
	 * @return
	 */
	@Override
	public String getAccessTokenUrl(String appId,String secret) {
		String url = WeixinConfigHelper.getProperty("access_token_url_qiye");
		
		// The format specifiers take appId first and secret second; unused trailing arguments are
		// ignored by String.format.
		return String.format(url, appId,secret);
	}
	
	/**
	 * 获取微信推送消息的url
	 * @param accessToken 应用accessToken
	 * @return
	 */
	@Override
	public String getMessageSendUrl(String accessToken) {
		String url = WeixinConfigHelper.getProperty("send_message_url_qiye");
		
		// The template's single specifier receives the access token.
		return String.format(url, accessToken);

	}

}
