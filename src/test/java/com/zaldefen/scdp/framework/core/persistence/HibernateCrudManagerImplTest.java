/*
 * Checks that getDataFromProcOrFunc, run inside TransHelper.doInTrans against the database of the
 * started application, returns a function's value and reports a call to an unknown procedure as a
 * SysException. The server is started once, before the test runs.
 */
package com.zaldefen.scdp.framework.core.persistence;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager.RETURN_DATA_TYPE;
import com.zaldefen.scdp.framework.helper.TransHelper;

/**
 * Procedures and functions of the started application's MariaDB, called in a transaction.
 */
public class HibernateCrudManagerImplTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void functionAnswersItsValueAndAFailingCallThrows() {
		// In the "{?=call version()}" escape, the first parameter receives the result. VARCHAR
		// asks for it as text, and the empty list supplies no input parameters.
		Object version = TransHelper.doInTrans(() -> PersistenceFactory.getInstance().getDataFromProcOrFunc("{?=call version()}",
				new ArrayList(), RETURN_DATA_TYPE.VARCHAR));
		assertTrue(version.toString().toLowerCase().contains("mariadb"));
		try {
			TransHelper.doInTrans(() -> PersistenceFactory.getInstance().getDataFromProcOrFunc("{call no_such_proc()}",
					new ArrayList(), RETURN_DATA_TYPE.NONE));
			fail("a failing call answered as a success");
		} catch (SysException e) {
			// The SysException wraps the driver error, and that error's message names the
			// procedure that could not be found.
			assertTrue(e.getCause().getMessage().contains("no_such_proc"));
		}
	}
}
