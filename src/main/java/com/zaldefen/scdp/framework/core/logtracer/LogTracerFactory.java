package com.zaldefen.scdp.framework.core.logtracer;

import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the log tracers, one per class, backed by SLF4J.
 */
public class LogTracerFactory {

	private static final Map<Class<?>, ILogTracer> TRACERS = new ConcurrentHashMap<Class<?>, ILogTracer>();

	private LogTracerFactory() {
	}

	/**
	 * Get the tracer named after the given class.
	 *
	 * @param clazz the class that logs
	 * @return the tracer of that class
	 */
	public static ILogTracer getInstance(Class<?> clazz) {
		return TRACERS.computeIfAbsent(clazz, c -> new Slf4jLogTracer(LoggerFactory.getLogger(c)));
	}

	/**
	 * ILogTracer over an SLF4J logger.
	 */
	private static class Slf4jLogTracer implements ILogTracer {
		private final Logger logger;

		Slf4jLogTracer(Logger logger) {
			this.logger = logger;
		}

		/**
		 * A Throwable logged as the message also has its stack trace logged.
		 */
		private static Throwable stackOf(Object msg) {
			return msg instanceof Throwable ? (Throwable) msg : null;
		}

		@Override
		public void debug(Object msg) {
			logger.debug(String.valueOf(msg), stackOf(msg));
		}

		@Override
		public void debug(String msg, Throwable t) {
			logger.debug(msg, t);
		}

		@Override
		public void debug(String format, Object... args) {
			logger.debug(format, args);
		}

		@Override
		public void info(Object msg) {
			logger.info(String.valueOf(msg), stackOf(msg));
		}

		@Override
		public void warn(Object msg) {
			logger.warn(String.valueOf(msg), stackOf(msg));
		}

		@Override
		public void warn(String msg, Throwable t) {
			logger.warn(msg, t);
		}

		@Override
		public void warn(String format, Object... args) {
			logger.warn(format, args);
		}

		@Override
		public void error(Object msg) {
			logger.error(String.valueOf(msg), stackOf(msg));
		}

		@Override
		public void error(String msg, Throwable t) {
			logger.error(msg, t);
		}
	}
}
