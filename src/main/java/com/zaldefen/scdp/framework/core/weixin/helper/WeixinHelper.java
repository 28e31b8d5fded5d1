/*
 * Sends Weixin text messages. sendTextMessage splits content into chunks bounded by byte length,
 * builds one message object per chunk in the shape the configured account type needs, converts it
 * to a Map and passes it to sendMessage. sendMessage fills in the default account config and, for
 * QI_YE, an agentid. The private overload then fetches an access token, posts the JSON to the
 * account type's send URL and inspects errcode. Failures are logged or dropped; none is reported
 * to the caller.
 */
package com.zaldefen.scdp.framework.core.weixin.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinAccountType;
import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinErrorCode;
import com.zaldefen.scdp.framework.core.weixin.intf.AccessTokenStorageManager;
import com.zaldefen.scdp.framework.core.weixin.intf.UrlManager;
import com.zaldefen.scdp.framework.core.weixin.meta.ResponseResult;
import com.zaldefen.scdp.framework.core.weixin.meta.TextObject;
import com.zaldefen.scdp.framework.core.weixin.meta.WeixinAccountConfig;
import com.zaldefen.scdp.framework.core.weixin.meta.message.GongZongTextMessage;
import com.zaldefen.scdp.framework.core.weixin.meta.message.QiyeTextMessage;
import com.zaldefen.scdp.framework.core.weixin.util.WeixinRequestUtil;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeixinHelper {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(WeixinHelper.class);

	/**
	 * 发微信文本信息
	 * 
	 * @param lstWeixinId
	 *            推送微信号列表，企业号合并为一条消息发送，公众号逐个发送
	 * @param content
	 *            推送内容
	 */
	public static void sendTextMessage(List<String> lstWeixinId,
			String content) {
		// Null or empty recipients, or empty content, send nothing.
		if (ListUtil.isEmpty(lstWeixinId) || StringUtil.isEmpty(content)) {
			return;
		}

		// 拆分过长的消息
		List<String> lstSplitStr = splitConent(content);

		for (String str : lstSplitStr) {
			// The account type is re-read from configuration for each chunk. With 3 ids and
			// content split into 2 chunks, QI_YE makes 2 sends with the ids joined by "|", while
			// the other type makes 6.
			if (WeixinAccountType.QI_YE.equals(WeixinConfigHelper
					.getAccountType())) {
				// 企业号
				// 发送消息
				QiyeTextMessage message = new QiyeTextMessage();
				message.setTouser(StringUtil.joinList(lstWeixinId, "|"));

				TextObject textObject = new TextObject();
				textObject.setContent(str);
				message.setText(textObject);

				sendMessage(BeanUtil.bean2Map(message));

			} else {
				// 公众号
				// 发送消息
				for (String weixinId : lstWeixinId) {
					GongZongTextMessage message = new GongZongTextMessage();
					message.setTouser(weixinId);

					TextObject textObject = new TextObject();
					textObject.setContent(str);
					message.setText(textObject);

					sendMessage(BeanUtil.bean2Map(message));
				}
			}
		}
	}

	/**
	 * 对超长文本进行拆解
	 * 
	 * @param originalContent
	 * @return
	 */
	private static List<String> splitConent(String originalContent) {
		List<String> lstResult = new ArrayList<String>();
		try {
			int maxSize = WeixinConfigHelper.getTextMessageMaxSize();

			// The limit counts UTF-8 bytes, not characters; content within it goes out as a single
			// chunk.
			if (originalContent.getBytes("UTF-8").length <= maxSize) {
				lstResult.add(originalContent);
			} else {
				int totalLength = originalContent.length();

				StringBuffer sb = new StringBuffer(2048);
				// The buffer grows one character at a time and is re-encoded after each append to
				// measure its bytes.
				for (int i = 0; i < totalLength; i++) {
					sb.append(originalContent.substring(i, i + 1));

					// Example with maxSize 2047 and three-byte characters: after 682 characters
					// the buffer holds 2046 bytes, and the 683rd makes 2049. That character is
					// removed, the 682-character chunk is stored and the buffer cleared, and i--
					// makes the loop append the same character again to start the next chunk.
					if (sb.toString().getBytes("UTF-8").length > maxSize) {
						sb.deleteCharAt(sb.length() - 1);

						lstResult.add(sb.toString());

						sb.delete(0, sb.length());
						i--;
					} else if (i == totalLength - 1) {
						lstResult.add(sb.toString());
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			tracer.error(e.getMessage());
		}

		return lstResult;
	}

	/**
	 * 发送微信消息
	 * 
	 * @param msgMap
	 *            Map格式的微信推送用具体消息对象实例，由BeanUtil.bean2Map()转换而来
	 */
	public static void sendMessage(Map msgMap) {
		// 获取帐号配置信息
		WeixinAccountConfig config = WeixinConfigHelper.loadDefaultConfig();
		// agentid is added only when the map lacks one, and it is written into the caller's map
		// itself.
		if (WeixinAccountType.QI_YE.equals(config.getAccountType())
				&& StringUtil.isEmpty(msgMap.get("agentid"))) {
			msgMap.put("agentid", WeixinConfigHelper.getProperty("agentid"));
		}
		sendMessage(config, msgMap);
	}

	/**
	 * 发送微信消息
	 * 
	 * @param config
	 *            微信帐号配置信息
	 * @param msgMap
	 *            Map格式的微信推送用具体消息对象实例，由BeanUtil.bean2Map()转换而来
	 */
	public static void sendMessage(WeixinAccountConfig config, Map msgMap) {
		sendMessage(config, msgMap, true);
	}

	private static void sendMessage(WeixinAccountConfig config, Map msgMap, boolean retryOn40014) {
		// Missing config pieces or an empty message return without sending or logging.
		if (config == null || StringUtil.isEmpty(config.getAccountType())
				|| StringUtil.isEmpty(config.getAppid())
				|| StringUtil.isEmpty(config.getSecret())
				|| MapUtil.isEmpty(msgMap)) {

			return;
		}
		// 获取accessToken
		AccessTokenStorageManager accessTokenStorage = AccessTokenStorageManager
				.getAccessTokenStorage();
		String accessToken = accessTokenStorage.getAccessToken(config);
		// Without a token nothing is sent; the storage implementation decides whether a fetch is
		// attempted first.
		if (StringUtil.isEmpty(accessToken)) {
			return;
		}
		try {
			// http请求发送消息
			String msgJson = JsonUtil.serialize(msgMap);
			String url = UrlManager.getWeiXinUrlManager(config.getAccountType())
					.getMessageSendUrl(accessToken);
			String result = WeixinRequestUtil.httpRequestPost(url, msgJson);

			if (StringUtil.isNotEmpty(result)) {
				// 转换为对象实例
				ResponseResult responseResult = (ResponseResult) BeanUtil
						.map2Dto((Map) JsonUtil.deserialize(result),
								ResponseResult.class);

				// Any errcode other than CODE_0 logs the raw response together with the message
				// map, then still reaches the 40014 check below.
				if (!Integer.valueOf(WeixinErrorCode.CODE_0).equals(responseResult.getErrcode())) {
					tracer.error("weixin send message result: " + result
							+ ";" + msgMap.toString());
				}

				// 40014 means the token was rejected. Refresh it and resend once: a token younger than
				// tolerance_time is not refreshed, and resending it again and again overflowed the stack.
				if (retryOn40014 && Integer.valueOf(WeixinErrorCode.CODE_40014).equals(
						responseResult.getErrcode())) {
					// invalid access_token,请求刷新access_token
					AccessTokenStorageManager.getAccessTokenStorage()
							.freshAccessToken(config);
					sendMessage(config, msgMap, false);
				}
			}
		} catch (Exception e) {
			// Serialization, request and mapping errors are logged by message and swallowed.
			tracer.error(e.getMessage());
		}
	}
}
