/*
 * Registered as the controller common-loadpage. It wraps the requested pagePath in a Spring
 * ModelAndView under the key modelAndView, but only after the normalized path is shown to lie
 * under /modules. An empty pagePath yields an empty result map.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller("common-loadpage")
public class CommonLoadPageAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonLoadPageAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map resultMap = new HashMap();

		String pagePath = (String) inMap.get("pagePath");

		if (StringUtil.isNotEmpty(pagePath)) {
			// Path.startsWith compares whole name elements after normalization. So /modules/a/../b
			// passes, while /modules/../etc normalizes to /etc and fails. A relative modules/x
			// also fails because it lacks the leading root.
			if (!Paths.get(pagePath).normalize().startsWith("/modules")) {
				throw new BizException("DATA_NOT_EXISTS");
			}
			ModelAndView mav = new ModelAndView(pagePath);
			resultMap.put("modelAndView", mav);
		}

		return resultMap;
	}
}
