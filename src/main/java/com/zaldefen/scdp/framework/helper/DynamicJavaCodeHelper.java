/*
 * Compiles and runs Groovy source supplied at runtime. createClass parses a script into a Class
 * through a new GroovyClassLoader. excute prepends fixed imports, rewrites shorthand placeholders
 * into MapUtil and ValidationRulesHelper calls, and evaluates the result on one shared Groovy
 * script engine with the caller's map bound as context.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.StringUtil;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class DynamicJavaCodeHelper {

    private static ILogTracer tracer = LogTracerFactory
            .getInstance(DynamicJavaCodeHelper.class);

    /**
     * The engine is created once and shared by all calls; each evaluation gets fresh bindings, so
     * context values do not carry over between calls.
     */
    private static ScriptEngineManager manager = new ScriptEngineManager();
    private static ScriptEngine engine = manager.getEngineByName("groovy");

    public static Class createClass(String script, String classPath, String className) {
        Class retClass = null;
        try {
            // A new loader is used per call; any exception during parsing is printed and the
            // method returns null.
            GroovyClassLoader gcl = new GroovyClassLoader();
            GroovyCodeSource gcs = new GroovyCodeSource(script, classPath, className);
            retClass = gcl.parseClass(gcs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retClass;
    }

    public static <T> T excute(String importsScript, String codeScript, Map contextMap, boolean isSub) {
        Object retObj = null;
        StringBuilder wholeScript = new StringBuilder();
        if (StringUtil.isNotEmpty(importsScript))
            wholeScript.append(importsScript);
        wholeScript.append("import java.util.Date;");
        wholeScript.append("import java.util.List;");
        wholeScript.append("import java.util.Map;");
        wholeScript.append("import com.zaldefen.scdp.framework.util.MapUtil;");
        wholeScript.append("import com.zaldefen.scdp.sysmodules.helper.ValidationRulesHelper;");

        // "$M." is shorthand for a ValidationRulesHelper call.
        codeScript = StringUtil.replaceAll(codeScript, "$M.", "ValidationRulesHelper.");
        //动态获取字段表达式处理
        String lvReg = "\\$LV\\{[^\\}]+\\}", lvPre = "$LV{", ovReg = "\\$OV\\{[^\\}]+\\}", ovPre = "$OV{";
        if (isSub) {
            lvReg = "\\$SLV\\{[^\\}]+\\}";
            lvPre = "$SLV{";
            ovReg = "\\$SOV\\{[^\\}]+\\}";
            ovPre = "$SOV{";
        }
        List<String> lstLstValues = StringUtil.getMatches(codeScript, lvReg);
        for (String fullKey : lstLstValues) {
            String key = fullKey;
            key = StringUtil.replaceAll(key, lvPre, "");
            key = StringUtil.replaceAll(key, "}", "");
            codeScript = StringUtil.replaceAll(codeScript, fullKey, "MapUtil.getCtxListByKeyPath(context,\"" + key + "\")");
        }
        List<String> lstObjValues = StringUtil.getMatches(codeScript, ovReg);
        for (String fullKey : lstObjValues) {
            String key = fullKey;
            key = StringUtil.replaceAll(key, ovPre, "");
            key = StringUtil.replaceAll(key, "}", "");
            codeScript = StringUtil.replaceAll(codeScript, fullKey, "MapUtil.getCtxObjByKeyPath(context,\"" + key + "\")");
        }
        wholeScript.append(codeScript);

        try {
            Bindings bindings = engine.createBindings();
            bindings.put("context", contextMap);
            // The value of the script's last expression is returned, cast unchecked to the
            // caller's type; script errors are rethrown as SysException.
            retObj = engine.eval(wholeScript.toString(), bindings);
        } catch (ScriptException e) {
            throw new SysException(e);
        }
        return (T) retObj;
    }
}
