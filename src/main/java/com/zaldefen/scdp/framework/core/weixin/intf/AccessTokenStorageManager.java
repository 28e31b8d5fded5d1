/*
 * Declares the contract for keeping WeChat access tokens per account, plus two static helpers: one
 * picks the storage implementation as a Spring bean named from configuration, the other fetches a
 * new token over HTTP. Implementations answer getAccessToken and freshAccessToken, and can call
 * getAccessTokenFromWeiXin to do the remote fetch.
 */
package com.zaldefen.scdp.framework.core.weixin.intf;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.meta.AccessToken;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.core.weixin.util.WeixinRequestUtil;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.Map;

public interface AccessTokenStorageManager {
	ILogTracer tracer = LogTracerFactory.getInstance(AccessTokenStorageManager.class);
	
	public static AccessTokenStorageManager getAccessTokenStorage(){
		// With no access_token_storage property the bean looked up is
		// scdp-weixin-access-token-storage-memory; a value of x gives
		// scdp-weixin-access-token-storage-x.
		String storageType = WeixinConfigHelper.getProperty("access_token_storage", "memory");
		return (AccessTokenStorageManager)BeanFactory.getBean("scdp-weixin-access-token-storage-" + storageType);
	}
	
	public static AccessToken getAccessTokenFromWeiXin(WeixinAccountConfig config){
		AccessToken t = null;
		try {
			UrlManager urlManager = UrlManager.getWeiXinUrlManager(config.getAccountType());
			String accessTokenUrl = urlManager.getAccessTokenUrl(config.getAppid(), config.getSecret());
			String s = WeixinRequestUtil.httpRequestGet(accessTokenUrl);
			
			Map m = (Map)JsonUtil.deserialize(s);
			t = (AccessToken)BeanUtil.map2Dto(m, AccessToken.class);
			// A parsed reply without access_token counts as failure: the raw reply is logged and
			// null returned, as it also is when any exception is caught, so callers must handle
			// null.
			if(t != null && StringUtil.isEmpty(t.getAccess_token())){
				t = null;
				tracer.error("Access Token Error: " + s + " for " + config.getAccountType() + "|" + config.getAppid());
			}
		} catch (Exception e) {
			tracer.error(e.getMessage());
		}
		return t;
	}
	
	public String getAccessToken(WeixinAccountConfig config);
	public void freshAccessToken(WeixinAccountConfig config);
}
