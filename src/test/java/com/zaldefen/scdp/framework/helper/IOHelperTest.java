/*
 * Builds a nested folder under a temporary root, writes an empty file into it, zips the folder and
 * registers the zip's path under a generated id. generateEmptyDic with true refuses an existing
 * folder, while false accepts it; zipSource refuses an empty source folder. Both refusals arrive
 * as BizException whose key is the finished message text.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.zip.ZipUtil;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.BizException;

/**
 * Folders, empty files, zipping a folder and the zip path registry.
 */
public class IOHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void folderIsMadeFilledAndZipped() throws Exception {
		File root = Files.createTempDirectory("io-helper").toFile();
		try {
			String dir = root.getPath() + "/src/sub";
			assertTrue(IOHelper.generateEmptyDic(dir, true));
			assertBiz("The folder " + dir + " already exists.", () -> IOHelper.generateEmptyDic(dir, true));
			assertTrue(IOHelper.generateEmptyDic(dir, false));
			// checkPath(dir) is joined directly to the file name and the file is then found at
			// dir/e.txt, so its result ends in a separator.
			IOHelper.writeEmptyFile(IOHelper.checkPath(dir) + "e.txt");
			assertEquals(0, new File(dir, "e.txt").length());

			// The zip lands as out.zip beside src, and its entries are relative to src, e.g.
			// sub/e.txt.
			IOHelper.zipSource(root.getPath() + "/src", root.getPath() + "/out");
			File zip = new File(root, "out.zip");
			assertTrue(ZipUtil.containsEntry(zip, "sub/e.txt"));
			String id = IOHelper.saveZipPath(zip.getPath());
			assertEquals(zip.getPath(), IOHelper.getZipPath(id));
			assertEquals("out.zip", IOHelper.getFileName(IOHelper.getZipPath(id)));
			// An id that was never registered gives an empty string, not null.
			assertEquals("", IOHelper.getZipPath("unknown"));

			new File(root, "empty").mkdir();
			assertBiz("The source is empty.", () -> IOHelper.zipSource(root.getPath() + "/empty", null));
		} finally {
			// Reverse order puts the deepest paths first, so each folder is already empty when it
			// is deleted.
			Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static void assertBiz(String message, Runnable call) {
		try {
			call.run();
			fail();
		} catch (BizException e) {
			assertEquals(message, e.getExceptionKey());
		}
	}
}
