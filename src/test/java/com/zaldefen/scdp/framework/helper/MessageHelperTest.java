/*
 * Looks up messages by key with named parameters, and checks what comes back for an unknown or
 * empty key, the generic text shown for a system exception, and labels from a named bundle. An
 * unknown key comes back unchanged from both MessageHelper and I18NHelper.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.SysException;

/**
 * Messages of the bundles listed in message_resources (MessageHelper) and labels (I18NHelper).
 */
public class MessageHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void messagesAreLookedUpWithParameters() {
		// The dicName parameter fills the folder name into the DIR_EXIST text.
		assertEquals("The folder /reports already exists.",
				MessageHelper.getMessage("DIR_EXIST", Collections.singletonMap("dicName", "/reports")));
		assertEquals("NO_SUCH_KEY", MessageHelper.getMessage("NO_SUCH_KEY"));
		assertEquals("", MessageHelper.getMessage(""));
		// A SysException wrapping any cause is shown as the generic administrator text, not the
		// cause's own message.
		assertEquals("System error, please contact the administrator.", MessageHelper.getSysExceptionMsg(
				new SysException(new IllegalStateException("failure")), Locale.ENGLISH));
		assertEquals(Locale.US, SysconfigHelper.getClientUserLocale("*"));
	}

	@Test
	public void labelsAreLookedUpInTheCallersBundle() {
		assertEquals("The source is empty.", I18NHelper.getI18NStr("SOURCE_EMPTY", "i18n/messages"));
		assertEquals("NO_SUCH_KEY", I18NHelper.getI18NStr("NO_SUCH_KEY", "i18n/messages"));
	}
}
