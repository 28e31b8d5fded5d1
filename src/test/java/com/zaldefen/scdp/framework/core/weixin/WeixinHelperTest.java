/*
 * Exercises WeixinHelper's message sending against a WeixinStandInServer that listens on the port
 * of the configured access_token_url_qiye, then checks the request bodies that server accepted.
 * The test gets WeixinConfigHelper's static sysProperties by reflection and changes keys through
 * set, which keeps each key's first prior value so restoreConfig can put it back after every test.
 * Stored token rows and cache entries for the configured appid are deleted before each test and
 * after the class. Cases cover memory and db token storage, both account types, refused
 * credentials, token renewal under tolerance_time, and FreshAccessTokenJob run on the RAM
 * scheduler.
 */
package com.zaldefen.scdp.framework.core.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinAccountType;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinConfigHelper;
import com.zaldefen.scdp.framework.core.weixin.helper.WeixinHelper;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.core.weixin.scheduler.FreshAccessTokenJob;
import com.zaldefen.scdp.framework.entity.ScdpJobBeanCfg;
import com.zaldefen.scdp.framework.entity.ScdpWeixinAccessToken;
import com.zaldefen.scdp.framework.helper.CacheHelper;
import com.zaldefen.scdp.framework.helper.JobHelper;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.util.JsonUtil;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

import standin.weixin.WeixinStandInServer;

/**
 * WeChat messages from the started application to the stand-in server (URLs of weixinconfig.properties).
 */
public class WeixinHelperTest {
	/**
	 * Shared by all tests: startServers starts it once and stopServer stops it.
	 */
	private static WeixinStandInServer server;
	/**
	 * This is the same Properties object the helper holds, so set changes what the helper reads on
	 * its next call.
	 */
	private static Properties config;
	private static String appid;
	private static String secret;
	/**
	 * Holds the original values of the keys this test changed, with null for keys that were
	 * absent. JUnit creates a new instance for each test method, so each test gets a fresh map.
	 */
	private final Map<String, String> saved = new HashMap<>();

	@BeforeClass
	public static void startServers() throws Exception {
		TestWebServer.start();
		// the configuration WeixinConfigHelper loaded, switched per test (storage, account type, tolerance)
		Field f = WeixinConfigHelper.class.getDeclaredField("sysProperties");
		f.setAccessible(true);
		config = (Properties) f.get(null);
		appid = config.getProperty("appid");
		secret = config.getProperty("secret");
		// Only the port of the configured URL is used, so the server listens where the application
		// sends its requests. It receives the configured appid and secret, against which it checks
		// credentials.
		server = new WeixinStandInServer(new URL(config.getProperty("access_token_url_qiye")).getPort(), appid, secret);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Removes the token rows and cache entries that this class created.
		deleteStoredTokens();
	}

	@Before
	public void clean() {
		// Each test starts with no stored or cached token, so the first send has to fetch a new
		// one.
		deleteStoredTokens();
	}

	@After
	public void restoreConfig() {
		saved.forEach((k, v) -> {
			// A null saved value means the key was absent before the test, so the key is removed
			// rather than set.
			if (v == null) config.remove(k); else config.setProperty(k, v);
		});
	}

	@Test
	public void textMessageReachesStandInUnderEachStorage() {
		// The same send runs under both storages. The content carries the storage name and
		// nanoTime, so each body can be picked out uniquely among everything the server has
		// received.
		for (String storage : new String[] { "memory", "db" }) {
			set("access_token_storage", storage);
			String content = "hello " + storage + " " + System.nanoTime();
			WeixinHelper.sendTextMessage(Arrays.asList("u1", "u2"), content);
			Map body = receivedOnce(content);
			// The enterprise account sends a single request, with the receivers joined by "|".
			assertEquals("u1|u2", body.get("touser"));
			assertEquals("text", body.get("msgtype"));
			assertEquals("1000002", body.get("agentid"));
		}
		// After the db pass, exactly one row is stored, and its token matches what the storage
		// hands out.
		assertEquals(storedToken().getAccessToken(),
				AccessTokenStorageManager.getAccessTokenStorage().getAccessToken(account()));
	}

	@Test
	public void officialAccountSendsPerReceiverAndMapMessageGetsAgentid() {
		set("account_type", "gongzong");
		String content = "official " + System.nanoTime();
		WeixinHelper.sendTextMessage(Arrays.asList("o1", "o2"), content);
		List<Map> bodies = received(content);
		assertEquals(2, bodies.size());
		assertEquals("o1", bodies.get(0).get("touser"));
		assertEquals("o2", bodies.get(1).get("touser"));
		assertFalse(bodies.get(0).containsKey("agentid"));

		set("account_type", "qiye");
		String mapContent = "map " + System.nanoTime();
		Map<String, Object> msg = new HashMap<>();
		msg.put("touser", "u3");
		msg.put("msgtype", "text");
		msg.put("text", Collections.singletonMap("content", mapContent));
		// A message given as a map gets agentid added under the qiye account type, even though the
		// map itself has none.
		WeixinHelper.sendMessage(msg);
		assertEquals("1000002", receivedOnce(mapContent).get("agentid"));
	}

	@Test
	public void refusedCredentialsSendNothing() {
		// This counts every body received so far, because a refused send leaves no content to
		// search for.
		int before = server.getReceived().size();
		// The wrong secret gets the token request refused, so the message is never delivered.
		WeixinHelper.sendMessage(new WeixinAccountConfig(WeixinAccountType.QI_YE, appid, secret + "x"),
				Collections.singletonMap("msgtype", "text"));
		assertEquals(before, server.getReceived().size());
	}

	@Test
	public void expiredTokenIsRenewedOn40014() {
		for (String storage : new String[] { "memory", "db" }) {
			set("access_token_storage", storage);
			set("tolerance_time", "200");
			// The server marks the token currently stored for the account as expired, so sends
			// that use it are refused.
			server.expireToken(AccessTokenStorageManager.getAccessTokenStorage().getAccessToken(account()));
			// a token younger than tolerance_time is kept: one resend, which is refused again
			String kept = "kept token " + storage + " " + System.nanoTime();
			WeixinHelper.sendTextMessage(Arrays.asList("u1"), kept);
			// received counts only accepted bodies, so zero means both the first attempt and the
			// resend were refused.
			assertEquals(0, received(kept).size());

			set("tolerance_time", "0");
			String content = "renewed token " + storage + " " + System.nanoTime();
			WeixinHelper.sendTextMessage(Arrays.asList("u1"), content);
			receivedOnce(content);
		}
	}

	@Test
	public void freshAccessTokenJobRenewsStoredToken() throws Exception {
		set("access_token_storage", "db");
		set("tolerance_time", "0");
		// Fetches a token and stores it in the db before the job runs, so the job has a token to
		// replace.
		String before = AccessTokenStorageManager.getAccessTokenStorage().getAccessToken(account());
		assertNotNull(before);

		// job data as JobHelper makes it from a job configuration
		ScdpJobBeanCfg cfg = new ScdpJobBeanCfg();
		// nanoTime makes the job name unique, and the listener reuses that name.
		cfg.setJobName("weixinFreshToken" + System.nanoTime());
		cfg.setCompanyCode("abc");
		cfg.setLogRunHist(0);
		cfg.setJobParams("{\"accountType\":\"qiye\",\"appid\":\"" + appid + "\",\"secret\":\"" + secret + "\"}");
		JobDetail job = JobBuilder.newJob(FreshAccessTokenJob.class).withIdentity(cfg.getJobName())
				.usingJobData(new JobDataMap(JobHelper.getJobMap(cfg))).build();
		Scheduler scheduler = (Scheduler) BeanFactory.getBean("scdpQuartzRAMScheduler");
		// The listener completes this future with the run's context, or completes it exceptionally
		// with the job's exception, so done.get rethrows a failed run.
		CompletableFuture<JobExecutionContext> done = new CompletableFuture<>();
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return cfg.getJobName();
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				if (e != null) done.completeExceptionally(e); else done.complete(context);
			}
		}, KeyMatcher.keyEquals(job.getKey()));
		// The standby state is remembered so the finally block can put the scheduler back into
		// standby if it was there before start().
		boolean standby = scheduler.isInStandbyMode();
		try {
			scheduler.start();
			// A trigger with no schedule fires a single time, immediately.
			scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
			// Waits at most 20 seconds; get throws if the job has not finished by then.
			assertEquals("SUCCESS", done.get(20, TimeUnit.SECONDS).getResult());
		} finally {
			scheduler.getListenerManager().removeJobListener(cfg.getJobName());
			if (standby) scheduler.standby();
		}
		String after = storedToken().getAccessToken();
		// The job stored a different token, and the storage now returns that new token.
		assertNotEquals(before, after);
		assertEquals(after, AccessTokenStorageManager.getAccessTokenStorage().getAccessToken(account()));
	}

	private void set(String key, String value) {
		// Only the first change to a key in a test is saved, so restoreConfig brings back the
		// value from before the test even after repeated sets.
		if (!saved.containsKey(key)) saved.put(key, config.getProperty(key));
		config.setProperty(key, value);
	}

	private static WeixinAccountConfig account() {
		// Builds the configured qiye account, used to ask the storage for the current token.
		return new WeixinAccountConfig(WeixinAccountType.QI_YE, appid, secret);
	}

	/** the bodies the stand-in accepted with this text content, oldest first */
	private static List<Map> received(String content) {
		List<Map> found = new ArrayList<>();
		for (String body : server.getReceived()) {
			// Bodies without a "text" map are skipped, so only text messages can match the
			// content.
			Map m = (Map) JsonUtil.deserialize(body);
			if (m.get("text") instanceof Map && content.equals(((Map) m.get("text")).get("content"))) found.add(m);
		}
		return found;
	}

	private static Map receivedOnce(String content) {
		List<Map> found = received(content);
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static ScdpWeixinAccessToken storedToken() {
		List<ScdpWeixinAccessToken> rows = findStoredTokens();
		// Fails unless exactly one row is stored for this appid.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static List<ScdpWeixinAccessToken> findStoredTokens() {
		// Filters only by appid, so rows of every account type with this appid are found.
		return (List<ScdpWeixinAccessToken>) TransHelper.doInTrans(() -> PersistenceFactory.getInstance()
				.findByAnyFields(ScdpWeixinAccessToken.class, Collections.singletonMap("appid", appid), null));
	}

	/** this test's rows (appid of weixinconfig.properties) and their cache entries */
	private static void deleteStoredTokens() {
		TransHelper.doInTrans(() -> {
			PersistenceCrudManager pcm = PersistenceFactory.getInstance();
			findStoredTokens().forEach(pcm::delete);
			return null;
		});
		for (WeixinAccountType type : WeixinAccountType.values()) {
			// Removes one cache key per account type, since a token may have been cached under any
			// of them.
			CacheHelper.remove("CACHE_WEIXIN_ACCESS_TOKEN", new WeixinAccountConfig(type, appid, secret).buildCacheKey());
		}
	}
}
