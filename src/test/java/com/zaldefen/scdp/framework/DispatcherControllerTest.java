package com.zaldefen.scdp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * The dispatcher of the started web application: a plain action and the error answers.
 */
public class DispatcherControllerTest {

	@Test
	public void commonNullAnswersSuccess() throws Exception {
		Map<String, Object> out = TestWebServer.postActionForMap("common-null", "{\"userLocaleId\":\"en_US\"}");
		assertEquals(Boolean.TRUE, out.get("success"));
		assertTrue(out.get("loginTimeout") instanceof Long);
	}
}
