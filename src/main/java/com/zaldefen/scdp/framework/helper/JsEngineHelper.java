package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JsEngineHelper
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(JsEngineHelper.class);
    private static ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
    private static ScriptEngine scriptEngine = scriptEngineManager.getEngineByName("nashorn");


    public static Object excuteJS(String scriptText) {
        // 使用Nashorn引擎解析JS脚本
        Object retObj = null;
        try {
            // The single engine is shared by every caller.
            retObj = scriptEngine.eval(scriptText);

        } catch (ScriptException se) {
            se.printStackTrace();
        }
        return retObj;
    }

}
