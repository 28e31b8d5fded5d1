/*
 * Holds one user string per thread through a single shared instance; it starts as "" rather than
 * null.
 */
package com.zaldefen.scdp.framework.core.actionfacade;

public class UserThreadLocal extends ThreadLocal<String> {
	private static UserThreadLocal instance = new UserThreadLocal();

	public static UserThreadLocal getInstance() {
		return instance;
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
