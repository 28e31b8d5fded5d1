package com.zaldefen.scdp.framework.core.actionfacade;

import com.zaldefen.scdp.framework.bo.ActionContext;

/**
 * ActionThreadLocal provides a singleton thread local variable for holding
 * the action context of the current thread. The initial value is null.
 */
public class ActionThreadLocal extends ThreadLocal<ActionContext> {

	/**
	 * Initialized instance.
	 */
	private static ActionThreadLocal instance = new ActionThreadLocal();

	/**
	 * Get the Singleton instance of ActionThreadLocal.
	 * 
	 * @return singleton instance of ActionThreadLocal.
	 */
	public static ActionThreadLocal getInstance() {
		return ActionThreadLocal.instance;
	}

	/**
	 * Set initial value.
	 * 
	 * @return the action context.
	 */
	@Override
	protected ActionContext initialValue() {
		return null;
	}

	/**
	 * Get the action context.
	 * 
	 * @return action context.
	 */
	@Override
	public ActionContext get() {
		return super.get();
	}

	/**
	 * Set the action context.
	 * 
	 * @param o
	 *            action context.
	 */
	@Override
	public void set(ActionContext o) {
		super.set(o);
	}
}
