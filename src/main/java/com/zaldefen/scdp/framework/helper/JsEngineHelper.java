/*
 * Evaluates JavaScript text with the Nashorn engine and returns the script's result, turning
 * script errors into SysException.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JsEngineHelper
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(JsEngineHelper.class);
    private static ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
    /**
     * Looked up once for the class; every call to excuteJS reuses it.
     */
    private static ScriptEngine scriptEngine = scriptEngineManager.getEngineByName("nashorn");


    public static Object excuteJS(String scriptText) {
        // 使用Nashorn引擎解析JS脚本
        Object retObj = null;
        try {
            // The single engine is shared by every caller; each call gets bindings (globals) of its own.
            retObj = scriptEngine.eval(scriptText, scriptEngine.createBindings());

        } catch (ScriptException se) {
            // Wraps the checked ScriptException so callers need no throws clause.
            throw new SysException(se);
        }
        return retObj;
    }

}
