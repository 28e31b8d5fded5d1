/*
 * Loads an info layout in raw form. The XML comes from the inline layoutXml string or from a
 * checked file under modulePath/layout. LayoutHelper.infoLayoutXml2RawMap turns its root element
 * into a map whose entries are copied straight into the result. Unlike the non-raw load, no
 * code-store keys are collected and no comboStores entry is returned.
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
import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-infolayoutraw-load")
@Transactional
public class InfoLayoutRawLoadAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(InfoLayoutRawLoadAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();
		String modulePath = null;


		Document xmlDoc = null;
		String layoutXml = (String) inMap.get("layoutXml");
		// When inline XML is used, modulePath is left null and passed to the helper as null.
		if (StringUtil.isNotEmpty(layoutXml)) {
			xmlDoc = XmlUtil.parseDoc(layoutXml);
		} else {
			modulePath = (String) inMap.get("modulePath");
			modulePath = modulePath + "/layout";
			String layoutFile = (String) inMap.get("layoutFile");
			xmlDoc = XmlUtil.getDoc(layoutFilePath(modulePath, layoutFile));
		}

		Element rootEl = xmlDoc.getRootElement();

		Map rawLayoutMap = LayoutHelper.infoLayoutXml2RawMap(rootEl, modulePath);
		// The helper's entries become top-level keys of the response rather than being nested
		// under one key.
		outMap.putAll(rawLayoutMap);
		return outMap;
	}

	/**
	 * Accepts the file only if its normalized path stays inside layoutDir and layoutDir, prefixed
	 * with "/", normalizes to a path under /modules; otherwise it throws DATA_NOT_EXISTS.
	 * Path.startsWith compares whole name elements, so /modulesX does not count.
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
