/*
 * Keeps access tokens in a process-wide map and fetches them from Weixin itself. getAccessToken
 * returns a stored token while it is within expiresIn minus the tolerance time. Otherwise, or when
 * none is stored, it calls freshAccessToken and reads the map again. freshAccessToken is
 * synchronized, skips the fetch when the stored token is younger than tolerance_time seconds, and
 * otherwise requests a new token and writes it into the map.
 */
package com.zaldefen.scdp.framework.core.weixin.impl;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.meta.AccessToken;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.entity.ScdpWeixinAccessToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 基于内存实现微信access_token存储
 */
@Scope("singleton")
@Service("scdp-weixin-access-token-storage-memory")
public class AccessTokenStorageMemory implements AccessTokenStorageManager {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(AccessTokenStorageMemory.class);

	/**
	 * Static, so it is shared by all instances, keyed by buildCacheKey(). Writes happen only
	 * inside synchronized freshAccessToken; reads in getAccessToken take no lock, so the map is a
	 * concurrent one.
	 */
	private static Map<String, ScdpWeixinAccessToken> accessTokenCache = new ConcurrentHashMap<String, ScdpWeixinAccessToken>();

	/**
	 * 根据配置信息获取AccessToken
	 * 
	 * @param config
	 *            微信配置信息
	 * @return
	 */
	@Override
	public String getAccessToken(WeixinAccountConfig config) {
		ScdpWeixinAccessToken tokenEntity = accessTokenCache.get(config
				.buildCacheKey());
		if (tokenEntity != null) {
			Long validFrom = tokenEntity.getValidFrom();
			if (validFrom != null && tokenEntity.getExpiresIn() != null) {
				// Example: expiresIn 7200 and tolerance 200 mean the token counts as valid until
				// 7000 s after validFrom.
				Integer expiresTime = tokenEntity.getExpiresIn().intValue() -
						WeixinConfigHelper.getToleranceTime().intValue();
				if ((validFrom + expiresTime * 1000) > System
						.currentTimeMillis()) {
					return tokenEntity.getAccessToken();
				} else {
					// The re-read returns whatever freshAccessToken left in the map, which is
					// still the old entry when it skipped or failed the fetch.
					freshAccessToken(config);

					tokenEntity = accessTokenCache.get(config
							.buildCacheKey());
					if (tokenEntity != null) {
						return tokenEntity.getAccessToken();
					}
				}
			}
		} else {
			// 获取新的
			freshAccessToken(config);

			tokenEntity = accessTokenCache.get(config
					.buildCacheKey());
			if (tokenEntity != null) {
				return tokenEntity.getAccessToken();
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
	public synchronized void freshAccessToken(WeixinAccountConfig config) {
		ScdpWeixinAccessToken tokenEntity = accessTokenCache.get(config
				.buildCacheKey());

		// Callers queued on the lock behind a refresh find a token younger than tolerance_time and
		// return without fetching again. With tolerance 200, no new fetch happens within 200,000
		// ms of validFrom.
		if (tokenEntity != null) {
			Long validFrom = tokenEntity.getValidFrom();
			if (validFrom != null && tokenEntity.getExpiresIn() != null) {
				Integer toleranceTime = WeixinConfigHelper.getToleranceTime();
				if ((validFrom + toleranceTime * 1000) > System
						.currentTimeMillis()) {
					// accessToken刚刚刷新过，不需重新获取
					return;
				}
			}
		}

		// The time is taken before the remote call, so validFrom marks when the request started
		// and expiry is judged slightly early rather than late.
		long currTime = System.currentTimeMillis();
		// 从微信获取access_token
		AccessToken accessToken = AccessTokenStorageManager
				.getAccessTokenFromWeiXin(config);
		// A failed fetch leaves any existing entry untouched.
		if (accessToken == null) {
			return;
		}
		if (tokenEntity == null) {
			tokenEntity = new ScdpWeixinAccessToken();
			tokenEntity.setAccessToken(accessToken.getAccess_token());
			tokenEntity.setExpiresIn(accessToken.getExpires_in());
			tokenEntity.setValidFrom(currTime);
			tokenEntity.setAppid(config.getAppid());
			tokenEntity.setSecret(config.getSecret());

			accessTokenCache.put(config.buildCacheKey(), tokenEntity);
		} else {
			// The existing entity is updated in place; appid and secret are set only when the
			// entry is first created.
			tokenEntity.setAccessToken(accessToken.getAccess_token());
			tokenEntity.setExpiresIn(accessToken.getExpires_in());
			tokenEntity.setValidFrom(currTime);
		}
	}
}
