/*
 * Posts actions through TestWebServer to the started application's dispatcher and checks the JSON
 * it answers. It covers a plain action that succeeds, a BizException whose key and message come
 * back, any other exception turned into a generic message with an error code, and postData that is
 * not JSON. Each test starts the server on first use through postActionForMap or post, so no setup
 * is needed.
 */
package com.zaldefen.scdp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.zaldefen.scdp.framework.util.JsonUtil;

/**
 * The dispatcher of the started web application: a plain action and the error answers.
 */
@SuppressWarnings("unchecked")
public class DispatcherControllerTest {

	@Test
	public void commonNullAnswersSuccess() throws Exception {
		Map<String, Object> out = TestWebServer.postActionForMap("common-null", "{\"userLocaleId\":\"en_US\"}");
		assertEquals(Boolean.TRUE, out.get("success"));
		// The dispatcher adds loginTimeout to a successful answer; JsonUtil reads the number back
		// as a Long.
		assertTrue(out.get("loginTimeout") instanceof Long);
	}

	@Test
	public void bizExceptionAnswersItsMessage() throws Exception {
		// TestFailingAction throws BizException("DATA_NOT_EXISTS") only when kind is "biz", and
		// the answer carries that key and its message text.
		Map<String, Object> out = TestWebServer.postActionForMap("test-failing-action", "{\"kind\":\"biz\"}");
		assertEquals(Boolean.FALSE, out.get("success"));
		assertEquals("DATA_NOT_EXISTS", out.get("exceptionKey"));
		assertEquals("The data does not exist.", out.get("message"));
	}

	@Test
	public void unexpectedErrorAnswersRuntimeErrorWithCode() throws Exception {
		// Without kind, TestFailingAction throws IllegalStateException; the answer shows only the
		// generic message plus an error code.
		Map<String, Object> out = TestWebServer.postActionForMap("test-failing-action", "{}");
		assertEquals(Boolean.FALSE, out.get("success"));
		assertEquals("System error, please contact the administrator.", out.get("message"));
		assertNotNull(out.get("errorCode"));
	}

	@Test
	public void postDataThatIsNotJsonAnswersTheErrorJson() throws Exception {
		// "%7Bbad" is the form-encoded "{bad", so both endpoints get postData that cannot be
		// parsed and must still answer JSON.
		for (String path : new String[] { "/controller/json.action", "/controller/loadpage.action" }) {
			Map<String, Object> out = (Map<String, Object>) JsonUtil.deserialize(
					TestWebServer.post(path, "actionName=common-null&postData=%7Bbad"));
			assertEquals(Boolean.FALSE, out.get("success"));
			assertEquals("appexception", out.get("type"));
			assertEquals("System error, please contact the administrator.", out.get("message"));
		}
	}
}
