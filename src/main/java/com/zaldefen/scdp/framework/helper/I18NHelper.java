/*
 * Resolves a message key for the user's locale by trying resPath, then the configured
 * i18n_res_path, then a built-in bundle, in that order. The first bundle holding the key wins; if
 * none does, the key itself is returned.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ResourceBundle;

public class I18NHelper {
	private static ILogTracer tracer = LogTracerFactory.getInstance(I18NHelper.class);

	public static String getI18NStr(String resKey, String resPath) {
		if (StringUtil.isEmpty(resKey))
			return "";

		String retStr = resKey;
		String resAddrs[] = { resPath, SysconfigHelper.getProperty("i18n_res_path"), "com/csnt/scdp/sysmodules/I18N/resources/resource" };
		for (String res : resAddrs) {
			try {
				ResourceBundle resBundle = ResourceBundle.getBundle(res, UserHelper.getUserLocale());

				// retStr still equals resKey here, because only a successful lookup changes it,
				// and that lookup also ends the loop.
				retStr = resBundle.getString(retStr);
				break;
			} catch (Exception e) {
				// not found here, try the next resource location
			}
		}

		return retStr;
	}
}
