/*
 * Serves access tokens from the CACHE_WEIXIN_ACCESS_TOKEN cache region, keyed by the account
 * config's buildCacheKey(). getAccessToken returns a cached token while it is inside its lifetime
 * minus the tolerance time; otherwise it calls freshAccessToken and reads the region again.
 * freshAccessToken evicts the entry and reads the key back, leaving any reload to CacheHelper.
 */
package com.zaldefen.scdp.framework.core.weixin.impl;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.entity.ScdpWeixinAccessToken;
import com.zaldefen.scdp.framework.helper.CacheHelper;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 基于数据库实现微信access_token存储
 */
@Scope("singleton")
@Service("scdp-weixin-access-token-storage-db")
public class AccessTokenStorageDB implements AccessTokenStorageManager {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(AccessTokenStorageDB.class);

	/**
	 * 根据配置信息获取AccessToken
	 * 
	 * @param config
	 *            微信配置信息
	 * @return
	 */
	@Override
	public String getAccessToken(WeixinAccountConfig config) {
		// No entry, or one missing validFrom or expiresIn, falls through to null without a
		// refresh.
		ScdpWeixinAccessToken tokenEntity = (ScdpWeixinAccessToken) CacheHelper.getValue(
				"CACHE_WEIXIN_ACCESS_TOKEN", config.buildCacheKey());
		if (tokenEntity != null) {
			Long validFrom = tokenEntity.getValidFrom();
			if (validFrom != null && tokenEntity.getExpiresIn() != null) {
				// Example: expiresIn 7200 and tolerance 200 give 7000 s, so the token is used
				// until validFrom plus 7,000,000 ms.
				Integer expiresTime = tokenEntity.getExpiresIn().intValue() -
						WeixinConfigHelper.getToleranceTime().intValue();
				if ((validFrom + expiresTime * 1000) > System
						.currentTimeMillis()) {
					return tokenEntity.getAccessToken();
				} else {
					freshAccessToken(config);
					
					tokenEntity = (ScdpWeixinAccessToken) CacheHelper.getValue("CACHE_WEIXIN_ACCESS_TOKEN", config.buildCacheKey());
					if (tokenEntity != null) {
						return tokenEntity.getAccessToken();
					}
				}
			}
		}

		return null;
	}

	/**
	 * 刷新配置缓存
	 * 
	 * @param config
	 */
	@Override
	@Transactional
	public synchronized void freshAccessToken(WeixinAccountConfig config) {
		// Removal comes first so the following read does not find the old entry; the read's result
		// is discarded.
		CacheHelper.remove("CACHE_WEIXIN_ACCESS_TOKEN", config.buildCacheKey());
		CacheHelper.getValue("CACHE_WEIXIN_ACCESS_TOKEN", config.buildCacheKey());
	}
}
