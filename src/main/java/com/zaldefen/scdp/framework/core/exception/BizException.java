package com.zaldefen.scdp.framework.core.exception;

import java.util.Map;

/**
 * Business exception: an expected error shown to the user. It carries a message key, looked up
 * later by MessageHelper, and an optional map of values for the placeholders of that message.
 * The controller stores the localized text back with setExceptionMsg before the error view is
 * rendered.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class BizException extends RuntimeException {

	/**
	 * Message key, or an already resolved text (the lookup falls back to the key itself).
	 */
	private String exceptionKey;

	/**
	 * Placeholder values for the message; may be null.
	 */
	private Map contextMap;

	/**
	 * Localized message text, set by the controller.
	 */
	private String exceptionMsg;

	public BizException(String exceptionKey) {
		super(exceptionKey);
		this.exceptionKey = exceptionKey;
	}

	public BizException(String exceptionKey, Map contextMap) {
		super(exceptionKey);
		this.exceptionKey = exceptionKey;
		this.contextMap = contextMap;
	}

	public BizException(String exceptionKey, Throwable cause) {
		super(exceptionKey, cause);
		this.exceptionKey = exceptionKey;
	}

	public String getExceptionKey() {
		return exceptionKey;
	}

	public Map getContextMap() {
		return contextMap;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}

	/**
	 * The localized text once it is set, otherwise the key.
	 */
	@Override
	public String getMessage() {
		return exceptionMsg != null ? exceptionMsg : super.getMessage();
	}
}
