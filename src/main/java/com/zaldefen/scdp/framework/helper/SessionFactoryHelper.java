/*
 * Chooses which named session factory the current thread works against, and derives a database
 * type from that name. SessionFactoryThreadLocal holds the current name for each thread.
 * setSessionFactoryByClass picks that name from a package-to-factory map, which
 * InitSessionFactoryMap fills from sfMapping.xml; until the map is loaded, every lookup falls back
 * to "sessionFactory". Readers such as getCurrentDBType and getSessionFactoryName also use
 * "sessionFactory" whenever the thread value is empty. doWork switches the name for one callback
 * and then puts the previous name back.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.actionfacade.SessionFactoryThreadLocal;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.transaction.SessionCallback;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class SessionFactoryHelper
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(SessionFactoryHelper.class);
    /**
     * Shared by all threads. Keys are package names taken as trimmed text from sfMapping.xml, and
     * values are factory names. If a package is listed twice, the factory read last wins.
     */
    private static Map<String, String> packageSessionFactoryMap = new HashMap<>();

    public static String getCurrentSessionFactoryName()
    {
        // An empty or unset thread value reads as "sessionFactory", so callers never get an empty
        // name from here.
        return StringUtil.isNotEmpty(SessionFactoryThreadLocal.getInstance().get()) ? SessionFactoryThreadLocal.getInstance().get() : "sessionFactory";
    }

    public static void setCurrentSessionFactory(String sessionFactoryName)
    {
        SessionFactoryThreadLocal.getInstance().set(sessionFactoryName);
    }

    /**
     * 从sfMapping.xml中初始化packageSessionFactoryMap。
     *
     */
    public static void InitSessionFactoryMap()
    {
        Document xmlDoc = XmlUtil.getDoc("sfMapping.xml");
        Element rootEl = xmlDoc.getRootElement();
        // Each package element under each sessionFactory element maps to that factory's name
        // attribute. The map is never cleared, so a second call adds entries or overwrites
        // existing ones.
        for (Object sessFacObj : rootEl.elements("sessionFactory"))
        {
            Element sessFacEle = (Element) sessFacObj;
            for (Object packObj : sessFacEle.elements("package"))
            {
                Element pkg = (Element) packObj;
                packageSessionFactoryMap.put(pkg.getTextTrim(), sessFacEle.attribute("name").getText());
            }
        }
    }

    public static List<String> getAllSessionFactorys()
    {
        // Gives one entry per mapped package, so a factory serving two packages appears twice, and
        // a factory with no package elements does not appear.
        return new ArrayList<>(packageSessionFactoryMap.values());
    }

    /**
     * 根据DAO实现类名设置相应的Session Factory
     *
     * @param clazz DAO实现类名
     */
    public static void setSessionFactoryByClass(String clazz)
    {
        Map.Entry<String, String> defaultSessionFactory = new AbstractMap.SimpleEntry<>("", "sessionFactory");
        // This picks the longest mapped package that contains the class, so "com.a.b.X" takes the
        // factory of "com.a.b" over that of "com.a", and "com.ab.X" is not in "com.a". An empty map
        // or no match gives "sessionFactory".
        String sessionFactory = packageSessionFactoryMap.entrySet().stream().filter(x -> clazz.startsWith(x.getKey() + ".")).max(Comparator.comparingInt(x -> x.getKey().length())).orElse(defaultSessionFactory).getValue();
        setCurrentSessionFactory(sessionFactory);
    }

    public static String getSessionFactoryName(String... sessionFactorys)
    {
        // A single non-empty argument wins. With no arguments, two or more, or one empty argument,
        // the thread value is used, and then "sessionFactory".
        return sessionFactorys.length == 1 && StringUtil.isNotEmpty(sessionFactorys[0]) ? sessionFactorys[0] : StringUtil.isNotEmpty(SessionFactoryThreadLocal.getInstance().get()) ? SessionFactoryThreadLocal.getInstance().get() : "sessionFactory";
    }

    public static String getDBTypeBySessionFactoryName(String sessionFactoryName)
    {
        if (StringUtil.isEmpty(sessionFactoryName))
            return SysconfigHelper.getDBType();
        // The type is the text after the first underscore, so "sessionFactory_oracle" gives
        // "oracle". A name without an underscore, or one starting with it (position 0), uses the
        // configured dbtype.
        int splitorPos = sessionFactoryName.indexOf("_");
        if (splitorPos > 0)
        {
            return sessionFactoryName.substring(splitorPos + 1);
        }
        return SysconfigHelper.getDBType();
    }

    public static String getCurrentDBType()
    {
        return getDBTypeBySessionFactoryName(getCurrentSessionFactoryName());
    }

    /**
     * 指定SF运行
     *
     * @param sessionFactoryName sessionFactoryName
     * @param callback
     *
     * @return Object
     */
    public static Object doWork(String sessionFactoryName, SessionCallback callback)
    {
        // Saves the effective name, so a thread whose value was empty is restored to
        // "sessionFactory" rather than to empty.
        String curSessionFactoryName = getCurrentSessionFactoryName();
        try
        {
            setCurrentSessionFactory(sessionFactoryName);
            return callback.doWork();
        }
        finally
        {
            // Runs even if the callback throws, so a failed call does not leave the thread on the
            // other factory.
            setCurrentSessionFactory(curSessionFactoryName);
        }
    }

}
