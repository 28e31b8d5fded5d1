/*
 * Renders FreeMarker templates, found through the Configuration bean
 * "freeMarkerFileConfiguration", either into a file or into a String. Both paths send any
 * exception to processException, which always throws: a SysException or BizException that carries
 * the caller's message under "tempname".
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.StringUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class FreeMarkerHelper {
	/** Log. */
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(FreeMarkerHelper.class);

	/** The cfg. */
	private static Configuration cfg = (Configuration) BeanFactory.getBean(
			"freeMarkerFileConfiguration");

	/**
	 * 把所有模板渲染进入文件.
	 *
	 * @param tempPath
	 *            模板路径
	 * @param dataMap
	 *            渲染用的数据对象
	 * @param fileName
	 *            生成的文件名
	 * @param errorMsg
	 *            异常时的提示信息
	 */
	public static void writeFile(String tempPath, Map dataMap, String fileName,
			String errorMsg) {
		// Defaults the output encoding to utf-8.
		writeFile(tempPath, dataMap, fileName, "utf-8", errorMsg);
	}

	/**
	 * Write file.
	 * 
	 * @param tempPath
	 * @param dataMap
	 * @param fileName
	 */
	public static void writeFile(String tempPath, Map dataMap, String fileName) {
		// Defaults the encoding to utf-8 and the error message to an empty string.
		writeFile(tempPath, dataMap, fileName, "utf-8", "");
	}

	/**
	 * 把所有模板渲染进入文件.
	 *
	 * @param tempPath
	 *            模板路径
	 * @param dataMap
	 *            渲染用的数据对象
	 * @param fileName
	 *            生成的文件名
	 * @param encoding
	 *            文件编码
	 * @param errorMsg
	 *            异常时的提示信息
	 */
	public static void writeFile(String tempPath, Map dataMap, String fileName,
			String encoding, String errorMsg) {

		try {
			Template t = cfg.getTemplate(tempPath);
			// Creates or truncates the target file; a missing parent directory makes this throw
			// FileNotFoundException, an IOException, reported as TEMPLATE_IO_ERROR.
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			
			// An unknown encoding name throws UnsupportedEncodingException, also an IOException,
			// so it maps to TEMPLATE_IO_ERROR.
			t.process(dataMap, new OutputStreamWriter(fos, encoding));
			
			fos.flush();
			fos.close();

		} catch (Exception e) {
			processException(e, errorMsg);
		}

	}

	/**
	 * Write string.
	 * 
	 * @param tempPath
	 * @param dataMap
	 * @param errorMsg
	 * @return
	 */
	public static String writeString(String tempPath, Map dataMap,
			String errorMsg) {

		StringWriter writer = new StringWriter();
		// processException always throws, so this empty value is never returned on failure; it is
		// returned only after a successful render.
		String ret = "";
		try {
			Template t = cfg.getTemplate(tempPath);
			t.process(dataMap, writer);
			ret = writer.toString();
		} catch (Exception e) {
			processException(e, errorMsg);
		}
		return ret;
	}

	/**
	 * Process exception.
	 * 
	 * @param e
	 * @param Messages
	 * @throws SysException 
	 * @throws BizException 
	 */
	private static void processException(Exception e, String Messages) throws SysException, BizException {
		// Maps exception types to keys: TemplateException gives TEMPLATE_ERROR, IOException gives
		// TEMPLATE_IO_ERROR, a BizException is rethrown with its own key, and anything else
		// becomes a plain SysException.
		Map infoMap = new HashMap();
		infoMap.put("tempname",StringUtil.replaceNull(Messages));
		if (e instanceof TemplateException) {
			throw new SysException(
					"TEMPLATE_ERROR",
					infoMap,e);
		} else if (e instanceof IOException) {
			throw new SysException(
					"TEMPLATE_IO_ERROR",
					infoMap,e);
		} else if (e instanceof BizException) {
			throw new BizException(((BizException)e).getExceptionKey(),e);
		} else {
			throw new SysException(e);
		}
	}

}
