/*
 * Turns a layout map sent by the client back into XML text. The layoutData map is converted by
 * LayoutHelper.map2InfoLayoutXml into a root element and placed in a new dom4j document. XmlUtil
 * then serializes the document, and the string is returned under layoutXml.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.helper.LayoutHelper;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-infolayoutraw-save")
@Transactional
public class InfoLayoutRawSaveAction implements IAction {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();

		Map layoutData = (Map) inMap.get("layoutData");

		// A new document is needed because the helper yields only an element, which must be
		// attached as root before it can be serialized.
		Document document = DocumentHelper.createDocument();
		document.setRootElement(LayoutHelper.map2InfoLayoutXml(layoutData));

		String xmlStr = XmlUtil.doc2XmlString(document);
		outMap.put("layoutXml", xmlStr);
		return outMap;
	}
}
