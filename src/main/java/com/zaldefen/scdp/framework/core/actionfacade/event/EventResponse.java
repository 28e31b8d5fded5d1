/*
 * Holds only a static logger and has no instance state or methods.
 */
package com.zaldefen.scdp.framework.core.actionfacade.event;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

public class EventResponse {
	private static ILogTracer tracer = LogTracerFactory.getInstance(EventResponse.class);
}
