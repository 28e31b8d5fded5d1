/*
 * Runs Groovy expressions that read a context map through placeholders, checks that two threads
 * running at once each see their own context, compiles a Groovy class from source and evaluates
 * JavaScript. A syntax error in either language surfaces as SysException, while a Groovy class
 * that does not compile gives null.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.SysException;

/**
 * Groovy expressions and classes (DynamicJavaCodeHelper) and JavaScript (JsEngineHelper).
 */
public class ScriptHelpersTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void groovyExpressionsReadTheContextByKeyPath() {
		Map<String, Object> ctx = new HashMap<>();
		ctx.put("a", map("b", 1));
		ctx.put("rows", Arrays.asList(map("v", 2), map("v", 3)));
		// $OV{a.b} reads one value by key path, and $LV{rows.v} collects v from each row, so the
		// sum is 2 + 3 = 5; a key path that does not exist gives null.
		Boolean ok = DynamicJavaCodeHelper.excute(null, "$OV{a.b} == 1 && $LV{rows.v}.sum() == 5 && $OV{a.none} == null", ctx, false);
		assertEquals(Boolean.TRUE, ok);
		// The import string comes before the expression; BigDecimal 1 plus the list size 2 gives
		// 3.
		assertEquals(new java.math.BigDecimal("3"), DynamicJavaCodeHelper.excute("import java.math.BigDecimal;",
				"new BigDecimal($SOV{a.b}) + $SLV{rows.v}.size()", ctx, true));
		// $M resolves to a class whose simple name is ValidationRulesHelper.
		assertEquals("ValidationRulesHelper", DynamicJavaCodeHelper.excute(null, "$M.simpleName", ctx, false));
		try {
			DynamicJavaCodeHelper.excute(null, "1 +* 2", ctx, false);
			fail();
		} catch (SysException expected) {
		}
	}

	@Test
	public void concurrentGroovyExpressionsReadTheirOwnContext() throws Exception {
		Object[] out = new Object[2];
		Thread[] threads = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// Each expression sleeps 300 ms and the second thread starts 100 ms after the first,
			// so the runs overlap; getting 0 and 1 in order shows neither read the other's
			// context.
			threads[i] = new Thread(() -> out[n] = DynamicJavaCodeHelper.excute(null, "Thread.sleep(300); $OV{v}", map("v", n), false));
			threads[i].start();
			Thread.sleep(100);
		}
		for (Thread t : threads)
			t.join();
		assertEquals(Arrays.asList(0, 1), Arrays.asList(out));
	}

	@Test
	public void groovyClassesAreCompiled() throws Exception {
		Class<?> c = DynamicJavaCodeHelper.createClass("class Calc { int twice(int x) { x * 2 } }", "scripts", "Calc.groovy");
		assertEquals(6, c.getMethod("twice", int.class).invoke(c.newInstance(), 3));
		// An unclosed class body returns null rather than throwing.
		assertNull(DynamicJavaCodeHelper.createClass("class {", "scripts", "Bad.groovy"));
	}

	@Test
	public void javaScriptIsEvaluated() {
		assertEquals(3, ((Number) JsEngineHelper.excuteJS("var x = 1; x + 2")).intValue());
		assertEquals("ab", JsEngineHelper.excuteJS("['a', 'b'].join('')"));
		JsEngineHelper.excuteJS("var leaked = 1");
		// A variable declared in one call is gone in the next, so each call runs in a fresh scope.
		assertEquals("undefined", JsEngineHelper.excuteJS("typeof leaked"));
		try {
			JsEngineHelper.excuteJS("1 +* 2");
			fail();
		} catch (SysException expected) {
		}
	}

	private static Map<String, Object> map(String k, Object v) {
		Map<String, Object> m = new HashMap<>();
		m.put(k, v);
		return m;
	}
}
