package com.zaldefen.scdp.framework.core.actionfacade;

/**
 * SessionFactoryThreadLocal provides a singleton thread local variable for holding
 * the session factory name of the current thread. The initial value is "sessionFactory".
 */
public class SessionFactoryThreadLocal extends ThreadLocal<String> {
	private static SessionFactoryThreadLocal instance = new SessionFactoryThreadLocal();

	public static SessionFactoryThreadLocal getInstance() {
		return instance;
	}

	@Override
	protected String initialValue() {
		return "sessionFactory";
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
