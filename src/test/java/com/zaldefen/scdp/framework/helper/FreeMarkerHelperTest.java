/*
 * Renders a template found through the application's FreeMarker configuration both to a string and
 * to a file, and checks the exception keys for a template that cannot be found and for a template
 * whose data is missing. Both failures arrive as SysException whose context map holds the template
 * name under tempname.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.SysException;

/**
 * Templates through the bean freeMarkerFileConfiguration (templates under classpath:/templates/;
 * hello.ftl is a test resource).
 */
public class FreeMarkerHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void templateIsRenderedToStringAndFile() throws Exception {
		Map<String, Object> data = new HashMap<>();
		data.put("name", "Bo");
		data.put("items", Arrays.asList("x", "y"));
		// name=Bo and a two-element items list give this exact text; the file below must hold the
		// same text when read back as UTF-8.
		assertEquals("Hello Bo, 2 items x y", FreeMarkerHelper.writeString("hello.ftl", data, "hello"));
		File out = File.createTempFile("freemarker-", ".txt");
		try {
			FreeMarkerHelper.writeFile("hello.ftl", data, out.getPath());
			assertEquals("Hello Bo, 2 items x y", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		} finally {
			// The temporary file is deleted even when an assertion fails.
			out.delete();
		}
	}

	@Test
	public void missingTemplateOrDataGiveTheirKeys() {
		// An unknown template name yields TEMPLATE_IO_ERROR, while a known template given an empty
		// data map yields TEMPLATE_ERROR because the values it refers to are absent.
		assertKey("TEMPLATE_IO_ERROR", "missing.ftl", new HashMap<>());
		assertKey("TEMPLATE_ERROR", "hello.ftl", new HashMap<>());
	}

	/**
	 * Passes only when writeString throws SysException; fail() raises an AssertionError, which the
	 * SysException catch does not swallow.
	 */
	private static void assertKey(String key, String template, Map<String, Object> data) {
		try {
			FreeMarkerHelper.writeString(template, data, template);
			fail();
		} catch (SysException e) {
			assertEquals(key, e.getExceptionKey());
			assertEquals(template, e.getContextMap().get("tempname"));
		}
	}
}
