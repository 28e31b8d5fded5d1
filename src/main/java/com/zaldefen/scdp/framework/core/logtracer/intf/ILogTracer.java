package com.zaldefen.scdp.framework.core.logtracer.intf;

/**
 * Log tracer used throughout the framework. A message that is a Throwable is logged with its
 * stack trace. The format methods use "{}" placeholders; a Throwable as the last argument is
 * logged with its stack trace.
 */
public interface ILogTracer {

	void debug(Object msg);

	void debug(String msg, Throwable t);

	void debug(String format, Object... args);

	void info(Object msg);

	void warn(Object msg);

	void warn(String msg, Throwable t);

	void warn(String format, Object... args);

	void error(Object msg);

	void error(String msg, Throwable t);
}
