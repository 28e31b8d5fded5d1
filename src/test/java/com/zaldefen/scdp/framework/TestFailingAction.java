package com.zaldefen.scdp.framework;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;

import java.util.Map;

import org.springframework.stereotype.Controller;

/**
 * An application action of the tests (found by the component scan): it fails the way it is asked to.
 */
@Controller("test-failing-action")
public class TestFailingAction implements IAction {

	@Override
	public Map perform(Map inMap) throws BizException, SysException {
		if ("biz".equals(inMap.get("kind"))) {
			throw new BizException("DATA_NOT_EXISTS");
		}
		throw new IllegalStateException("unexpected");
	}
}
