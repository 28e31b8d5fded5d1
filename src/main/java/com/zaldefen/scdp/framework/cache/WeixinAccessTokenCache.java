/*
 * Serves a WeChat access token per account from a stored row, renewing it from WeChat when the row
 * is too old. getFreshValue turns the cache key back into an account config. Then, in one
 * transaction, it finds the row by appid and secret and returns it while it is fresh; otherwise it
 * fetches a new token and inserts or updates the row.
 */
package com.zaldefen.scdp.framework.cache;

import com.zaldefen.scdp.framework.core.cache.BaseCache;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.meta.AccessToken;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.entity.ScdpWeixinAccessToken;
import com.zaldefen.scdp.framework.helper.TransHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * WeChat access tokens kept in SCDP_WEIXIN_ACCESS_TOKEN, one row per appid and secret (used by
 * AccessTokenStorageDB). The key is WeixinAccountConfig.buildCacheKey(), "type|appid|secret".
 */
@Scope("singleton")
@Component("CACHE_WEIXIN_ACCESS_TOKEN")
public class WeixinAccessTokenCache extends BaseCache {

    /**
     * The stored row when it was fetched less than tolerance_time seconds ago; otherwise a new token
     * from WeChat, saved in the row. When the fetch fails, the stored row (or null).
     */
    @Override
    public Object getFreshValue(Object cacheKey) {
        // Limit 3 keeps any further "|" inside the secret, so "x|app1|a|b" gives appid "app1" and
        // secret "a|b"; a key with only two parts gets an empty secret.
        String[] parts = cacheKey.toString().split("\\|", 3);
        WeixinAccountConfig config = new WeixinAccountConfig(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
        return TransHelper.doInTrans(() -> {
            PersistenceCrudManager pcm = PersistenceFactory.getInstance();
            Map<String, Object> fields = new HashMap<>();
            fields.put("appid", config.getAppid());
            fields.put("secret", config.getSecret());
            List<ScdpWeixinAccessToken> rows = pcm.findByAnyFields(ScdpWeixinAccessToken.class, fields, null);
            ScdpWeixinAccessToken row = rows.isEmpty() ? null : rows.get(0);
            long currTime = System.currentTimeMillis();
            // validFrom is in milliseconds and the tolerance in seconds, and 1000L keeps the
            // product a long. A row fetched at 1,000,000 ms with a 60 s tolerance is fresh until
            // 1,060,000 ms; a row without validFrom is always refetched.
            if (row != null && row.getValidFrom() != null
                    && row.getValidFrom() + WeixinConfigHelper.getToleranceTime() * 1000L > currTime) {
                return row;
            }
            AccessToken accessToken = AccessTokenStorageManager.getAccessTokenFromWeiXin(config);
            if (accessToken == null) {
                // A failed fetch returns the stale row, or null when none exists.
                return row;
            }
            boolean isNew = row == null;
            if (isNew) {
                row = new ScdpWeixinAccessToken();
                row.setAppid(config.getAppid());
                row.setSecret(config.getSecret());
            }
            row.setAccessToken(accessToken.getAccess_token());
            row.setExpiresIn(accessToken.getExpires_in());
            // currTime was read before the fetch, so the token's age counts from before the
            // request.
            row.setValidFrom(currTime);
            if (isNew) {
                pcm.insert(row);
            } else {
                pcm.update(row);
            }
            return row;
        });
    }
}
