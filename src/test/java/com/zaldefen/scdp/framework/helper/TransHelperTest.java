/*
 * Checks that TransHelper.doInTrans opens a JTA transaction when none is active and ends it
 * afterwards. It also checks that inside an action marked @Transactional the callback runs in the
 * action's own transaction. The second test calls the action over HTTP through
 * TestWebServer.postActionForMap, and the action reports its findings as flags in the returned
 * map. jta() reaches the JTA manager inside the transactionManager bean so both tests can inspect
 * transactions directly.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.Transactional;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.jta.JtaTransactionManager;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;

/**
 * TransHelper: a callback in a new JTA transaction, and inside a transactional action the
 * action's own transaction.
 */
public class TransHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void callbackRunsInNewTransaction() throws Exception {
		// No transaction may be active before the call, or the check inside the callback would
		// prove nothing.
		assertNull(jta().getTransaction());
		assertFalse(TransHelper.isInTrans());
		Object count = TransHelper.doInTrans(() -> {
			try {
				assertNotNull(jta().getTransaction());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// select 1 from dual counts one row, so the callback's result is 1.
			return PersistenceFactory.getInstance().findCountByNativeSQL(new DAOMeta("select 1 from dual", null, false));
		});
		assertEquals(1, count);
		// The transaction is finished once doInTrans returns.
		assertNull(jta().getTransaction());
	}

	@Test
	public void insideTransactionalActionCallbackJoinsIt() throws Exception {
		// The success flag shows the action ran without error; the other two flags come from the
		// action's own checks.
		Map<String, Object> out = TestWebServer.postActionForMap("trans-action", "{\"userLocaleId\":\"en_US\"}");
		assertEquals(Boolean.TRUE, out.get("success"));
		assertEquals(Boolean.TRUE, out.get("inTrans"));
		assertEquals(Boolean.TRUE, out.get("sameTrans"));
	}

	private static TransactionManager jta() {
		return ((JtaTransactionManager) BeanFactory.getBean("transactionManager")).getTransactionManager();
	}

	/** A transactional application action that uses TransHelper. */
	@Controller("trans-action")
	@Transactional
	public static class TransAction implements IAction {
		@Override
		public Map perform(Map inMap) {
			try {
				// The action's transaction is captured before the callback so that the callback
				// can compare against it.
				Transaction own = jta().getTransaction();
				Map<String, Object> out = new HashMap<>();
				out.put("inTrans", TransHelper.isInTrans());
				out.put("sameTrans", TransHelper.doInTrans(() -> {
					try {
						// Identity, not equality: this is true only when the callback sees the
						// very transaction object the action holds.
						return own != null && own == jta().getTransaction();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}));
				return out;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
