/*
 * Loads a report's query layout and the combo stores it needs. When queryLayoutFile is given, that
 * file under modulePath/layout is checked, parsed and converted by reportLayoutXml2Map, and the
 * result is returned under queryLayout. The code-store keys found during conversion are collected
 * into one list, which refactLstCodeStores turns into comboStores.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.LayoutHelper;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.dom4j.Document;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-reportlayout-load")
@Transactional
public class ReportLayoutLoadAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(ReportLayoutLoadAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();
		String modulePath = (String) inMap.get("modulePath");
		modulePath = modulePath + "/layout";
		// Optional, unlike layoutFile in the other loaders: an empty value simply skips the query
		// layout.
		String queryLayoutFile = (String) inMap.get("queryLayoutFile");

		// Starts empty, so without a query layout comboStores is built from no keys at all.
		List lstCodeStoreKey = new ArrayList();

		if (StringUtil.isNotEmpty(queryLayoutFile)) {
			Document xmlDocQuery = XmlUtil.getDoc(layoutFilePath(modulePath, queryLayoutFile));
			// Keys from this layout go into their own list first and are then appended to the
			// combined list that feeds comboStores.
			List lstQueryCodeStoreKey = new ArrayList();
			Map queryLayoutMap = LayoutHelper.reportLayoutXml2Map(xmlDocQuery, modulePath,
					false, lstQueryCodeStoreKey);
			outMap.put("queryLayout", queryLayoutMap);

			lstCodeStoreKey.addAll(lstQueryCodeStoreKey);
		}

		// Set on every call, including when queryLayoutFile was empty and no queryLayout key
		// exists.
		outMap.put("comboStores", LayoutHelper.refactLstCodeStores(lstCodeStoreKey));
		return outMap;
	}

	/**
	 * Returns layoutDir plus "/" plus the file only when the normalized file stays inside
	 * layoutDir and the directory, as an absolute path, is under /modules; otherwise it throws
	 * DATA_NOT_EXISTS.
	 */
	private static String layoutFilePath(String layoutDir, String layoutFile)
			throws BizException {
		Path base = Paths.get(layoutDir).normalize();
		Path target = base.resolve(String.valueOf(layoutFile)).normalize();
		if (!target.startsWith(base) || !Paths.get("/" + layoutDir).normalize().startsWith("/modules")) {
			throw new BizException("DATA_NOT_EXISTS");
		}
		return layoutDir + "/" + layoutFile;
	}
}
