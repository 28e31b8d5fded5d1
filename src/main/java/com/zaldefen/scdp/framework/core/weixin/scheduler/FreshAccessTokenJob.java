/*
 * Quartz job that refreshes one account's access token: it builds a WeixinAccountConfig from the
 * job's data map, repairs the account type when the map carried it as text, then hands the config
 * to the configured token storage's freshAccessToken.
 */
package com.zaldefen.scdp.framework.core.weixin.scheduler;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.schedule.job.BaseQuartzJob;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.util.BeanUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * Quartz will not start this job again while the same job detail is still running, so refreshes
 * for that detail do not overlap.
 */
@DisallowConcurrentExecution
public class FreshAccessTokenJob extends BaseQuartzJob{
	private static ILogTracer tracer = LogTracerFactory.getInstance(FreshAccessTokenJob.class);
	
	@Override
	protected String executeInternalBiz(JobExecutionContext context) {
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		if (dataMap != null) {
			WeixinAccountConfig config = (WeixinAccountConfig)BeanUtil.map2Dto(dataMap, WeixinAccountConfig.class);
			// map2Dto cannot set the enum accountType from text ("qiye", as JSON job params carry it); the
			// text constructor reads it.
			if (config.getAccountType() == null) {
				// A missing or unmatched accountType string yields GONG_ZHONG through that
				// constructor.
				config.setAccountType(new WeixinAccountConfig(dataMap.getString("accountType"), null, null).getAccountType());
			}
			AccessTokenStorageManager atsm = AccessTokenStorageManager.getAccessTokenStorage();
			atsm.freshAccessToken(config);
		}

		// SUCCESS is returned even when the data map is null and nothing was refreshed.
		return "SUCCESS";
	}
	
}
