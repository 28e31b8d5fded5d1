/*
 * Keeps a per-thread buffer of messages for the client. The static helpers all work on one shared
 * instance. appendMessage resolves each key through MessageHelper and joins entries with "<br>":
 * appending A and then B gives "textA<br>textB". clearMessage resets the buffer to empty.
 */
package com.zaldefen.scdp.framework.core.actionfacade;

import com.zaldefen.scdp.framework.helper.MessageHelper;
import com.zaldefen.scdp.framework.util.StringUtil;

public class MessageThreadLocal extends ThreadLocal<String> {
	private static MessageThreadLocal instance = new MessageThreadLocal();

	public static MessageThreadLocal getInstance() {
		return instance;
	}

	public static void clearMessage() {
		instance.set("");
	}

	public static String getMessage() {
		return instance.get();
	}

	public static void appendMessage(String message) {
		String refMsg = MessageHelper.getMessage(message);

		// replaceNull covers a thread where set(null) was called.
		String ret = StringUtil.replaceNull(instance.get());
		if (StringUtil.isNotEmpty(ret)) {
			ret = ret + "<br>" + refMsg;
		} else {
			ret = refMsg;
		}

		instance.set(ret);
	}

	@Override
	protected String initialValue() {
		return "";
	}

	@Override
	public String get() {
		return super.get();
	}

	@Override
	public void set(String o) {
		super.set(o);
	}
}
