package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.exception.SysException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XML helpers (dom4j).
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * Load an XML file from the classpath with the context class loader; a leading "/" is
	 * ignored.
	 *
	 * @param path classpath path, e.g. "sfMapping.xml" or "com/x/module/layout/a.xml"
	 * @return the document
	 * @throws SysException when the file is missing or not well-formed
	 */
	public static Document getDoc(String path) {
		String resource = path.startsWith("/") ? path.substring(1) : path;
		URL url = Thread.currentThread().getContextClassLoader().getResource(resource);
		if (url == null) {
			throw new SysException(new FileNotFoundException(path));
		}
		try {
			return new SAXReader().read(url);
		} catch (DocumentException e) {
			throw new SysException(e);
		}
	}

	/**
	 * Parse XML text.
	 *
	 * @throws SysException when the text is not well-formed
	 */
	public static Document parseDoc(String xml) {
		try {
			return new SAXReader().read(new StringReader(xml));
		} catch (DocumentException e) {
			throw new SysException(e);
		}
	}

	/**
	 * The document as indented XML text.
	 */
	public static String doc2XmlString(Document doc) {
		StringWriter out = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(out, format);
		try {
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			throw new SysException(e);
		}
		return out.toString();
	}

	/**
	 * The first element the XPath selects, or null.
	 */
	public static Element getNodeByXPath(Document doc, String xpath) {
		return (Element) doc.selectSingleNode(xpath);
	}

	/**
	 * The nodes the XPath selects; an empty list when none.
	 */
	public static List getNodesByXPath(Document doc, String xpath) {
		return doc.selectNodes(xpath);
	}

	/**
	 * The trimmed text of the named child element; "" when the parent or the child is missing.
	 */
	public static String getSubElementText(Element parent, String childName) {
		if (parent == null) {
			return "";
		}
		Element child = parent.element(childName);
		return child == null ? "" : child.getText().trim();
	}
}
