/*
 * Holds only a static log tracer for this class and declares no methods.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

/**
 * 工作流的帮助类
 */
public class WorkFlowHelper {
	private static ILogTracer tracer = LogTracerFactory
	        .getInstance(WorkFlowHelper.class);
}
