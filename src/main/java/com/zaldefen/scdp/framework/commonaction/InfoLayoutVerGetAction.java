/*
 * Registered as the singleton, transactional controller common-infolayout-get. Its perform ignores
 * every entry of the input map and returns a new empty map on each call, so a caller of this
 * action receives no layout data at all.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-infolayout-get")
@Transactional
public class InfoLayoutVerGetAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(InfoLayoutVerGetAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		// A new map is built per call, so callers may add to the result without affecting other
		// requests.
		Map outMap = new HashMap();
		return outMap;
	}
}
