/*
 * Sends a message through SMSHelper to two mobiles, then reads the recorded message back from
 * Client by the smsServer bean's key. It checks the added prefix, the receivers, priority 1 and a
 * balance that falls by one unit per mobile. An empty receiver list is refused with the code -998.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.emay.sdk.client.api.Client;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.bo.SMSConfig;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS through the smsServer bean of the started application and the SMS client stand-in.
 */
public class SMSHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void smsIsSentWithPrefixAndBalanceFalls() {
		double before = SMSHelper.getBalance();
		String[] mobiles = { "13800000001", "13800000002" };
		// nanoTime makes the text unique, so the last recorded message can be matched to this
		// call.
		String msg = "hello " + System.nanoTime();
		assertEquals(0, SMSHelper.sendMessage(mobiles, msg));

		List<Client.SentMessage> sent = Client.getSentMessages(((SMSConfig) BeanFactory.getBean("smsServer")).getKey());
		Client.SentMessage last = sent.get(sent.size() - 1);
		assertEquals("[SCDP]" + msg, last.getContent());
		assertArrayEquals(mobiles, last.getMobiles());
		assertEquals(1, last.getPriority());
		// Two mobiles cost one unit each, e.g. 100.0 before gives 98.0 after; a delta of 0 demands
		// an exact match.
		assertEquals(before - 2, SMSHelper.getBalance(), 0);
	}

	@Test
	public void sendWithoutReceiversIsRefused() {
		assertEquals(-998, SMSHelper.sendMessage(new String[0], "hi"));
	}
}
