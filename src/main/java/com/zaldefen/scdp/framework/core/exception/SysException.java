package com.zaldefen.scdp.framework.core.exception;

import java.util.Map;

/**
 * System exception: an unexpected technical error. It carries an optional message key, an
 * optional map of values for the placeholders of that message and usually the cause. The
 * controller stores the localized text (setExceptionMsg) and the error code shown to the user
 * (setStackMsg) before the error view is rendered.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class SysException extends RuntimeException {

	/**
	 * Message key, or an already resolved text; null when only a cause is given.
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

	/**
	 * Error code shown to the user, set by the controller.
	 */
	private String stackMsg;

	public SysException(Throwable cause) {
		super(cause);
	}

	public SysException(String exceptionKey) {
		super(exceptionKey);
		this.exceptionKey = exceptionKey;
	}

	public SysException(String exceptionKey, Throwable cause) {
		super(exceptionKey, cause);
		this.exceptionKey = exceptionKey;
	}

	public SysException(String exceptionKey, Map contextMap, Throwable cause) {
		super(exceptionKey, cause);
		this.exceptionKey = exceptionKey;
		this.contextMap = contextMap;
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

	public String getStackMsg() {
		return stackMsg;
	}

	public void setStackMsg(String stackMsg) {
		this.stackMsg = stackMsg;
	}

	/**
	 * The localized text once it is set, otherwise the key (or the cause's text when there is
	 * no key).
	 */
	@Override
	public String getMessage() {
		return exceptionMsg != null ? exceptionMsg : super.getMessage();
	}
}
