/*
 * Loads weixinconfig.properties once, when the class is initialised, into a static Properties
 * object that every lookup here reads. Typed getters add defaults and parsing on top of the raw
 * string lookups. loadDefaultConfig combines account type, appid and secret into the config object
 * the send path uses, and initWeixinCache touches the access-token cache only when properties were
 * loaded.
 */
package com.zaldefen.scdp.framework.core.weixin.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinAccountType;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.helper.CacheHelper;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.Properties;

public class WeixinConfigHelper {
	private static final String WEIXIN_CONFIG_FILE = "weixinconfig.properties";
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(WeixinConfigHelper.class);

	private static Properties sysProperties = new Properties();
	static {
		// If the file is absent, getResourceAsStream yields null and load throws. The exception is
		// caught, a message is printed and the properties stay empty, so later lookups fall back
		// to their defaults.
		try {
			sysProperties.load(Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(WEIXIN_CONFIG_FILE));
		} catch (Exception e) {
			System.out.println(WEIXIN_CONFIG_FILE +" not found!");
		}
	}

	/**
	 * 加载配置信息到缓存
	 */
	public static void initWeixinCache() {
		// An empty property set, as after a failed load, skips the cache read entirely.
		if (sysProperties.size() > 0) {
			tracer.info("Init Weixin cache.");

			CacheHelper.getValue("CACHE_WEIXIN_ACCESS_TOKEN",
					"A|B|C");
		}
	}

	/**
	 * 读取配置项，不存在时返回空字符串
	 */
	public static String getProperty(String strKey) {
		String strValue = "";
		try {
			strValue = sysProperties.getProperty(strKey);
		} catch (Exception e) {
			System.out.println("Property <" + strKey + "> not found!");
		}
		return StringUtil.replaceNull(strValue);
	}

	/**
	 * 读取配置项，为空时返回默认值
	 */
	public static String getProperty(String strKey, String defaultValue) {
		String strValue = "";
		try {
			strValue = sysProperties.getProperty(strKey);
		} catch (Exception e) {
			System.out.println("Property <" + strKey + "> not found!");
		}
		// A missing key and a value StringUtil treats as empty both take the default, so a blank
		// entry in the file also yields the default.
		if (StringUtil.isEmpty(strValue)) {
			strValue = defaultValue;
		}
		return strValue;
	}

	/**
	 * access_token过期容差时间，以秒为单位
	 * 
	 * @return
	 */
	public static Integer getToleranceTime() {
		// Integer.valueOf throws NumberFormatException when the configured value is not a whole
		// number; nothing here falls back.
		return Integer.valueOf(WeixinConfigHelper.getProperty(
				"tolerance_time", "200"));
	}

	/**
	 * 微信单条文本消息最大字节长度
	 * 
	 * @return
	 */
	public static Integer getTextMessageMaxSize() {

		return Integer.valueOf(WeixinConfigHelper.getProperty(
				"text_message_max_size", "2047"));
	}

	/**
	 * 获取微信账号类型
	 * 
	 * @return
	 */
	public static WeixinAccountType getAccountType() {
		String strValue = WeixinConfigHelper.getProperty("account_type");

		WeixinAccountType accountType = null;
		// The comparison ignores case, and any other value, including a missing key, selects
		// QI_YE.
		if (WeixinAccountType.GONG_ZHONG.toString().equalsIgnoreCase(strValue)) {
			accountType = WeixinAccountType.GONG_ZHONG;

		} else {
			accountType = WeixinAccountType.QI_YE;

		}

		return accountType;
	}

	/**
	 * 返回默认的微信账号配置信息
	 * 
	 * @return
	 */
	public static WeixinAccountConfig loadDefaultConfig() {

		WeixinAccountConfig config = new WeixinAccountConfig();
		config.setAccountType(WeixinConfigHelper.getAccountType());
		config.setAppid(WeixinConfigHelper.getProperty("appid"));
		config.setSecret(WeixinConfigHelper.getProperty("secret"));

		return config;
	}
}
