/*
 * Loads the application's shared caches when the servlet container starts the web application, and
 * releases them when it stops. contextInitialized stores the container flag and the ServletContext
 * in public static fields, then runs the session factory, database, DAO, combo, group filter,
 * action log and table name initialisations in a fixed order. One StopWatch times each step, and
 * an InitEvent is published last. The static maps, list and threshold are public for other code to
 * read and fill. contextDestroyed shuts down Ehcache, clears thread locals and then publishes a
 * ShutdownEvent.
 */
package com.zaldefen.scdp.framework.listener;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.EventPublisher;
import com.zaldefen.scdp.framework.events.InitEvent;
import com.zaldefen.scdp.framework.events.ShutdownEvent;
import com.zaldefen.scdp.framework.helper.ActionLogHelper;
import com.zaldefen.scdp.framework.helper.DAOHelper;
import com.zaldefen.scdp.framework.helper.DBHelper;
import com.zaldefen.scdp.framework.helper.GroupFilterHelper;
import com.zaldefen.scdp.framework.helper.SessionFactoryHelper;
import com.zaldefen.scdp.framework.helper.ThreadLocalHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.ehcache.CacheManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.util.StopWatch;

/**
 * 初始化ServletContext的监听器，用以装载数据库版本、daomap、combo缓存
 */
public class InitServletContextListener implements ServletContextListener {
    /**
     * 标识是否部署在servlet容器中。
     */
    public static boolean IS_CONTAINER = false;
    /**
     * 标识是否正在初始化中。服务初始化完毕后，IS_INITING=false;
     */
    public static boolean IS_INITING = true;
    /**
     * ServletContext缓存。
     */
    public static ServletContext SERVLET_CONTEXT = null;
    /**
     * DAO元信息缓存
     */
    public static Map DAO_FOR_ALL_CACHE = new ConcurrentHashMap();
    /**
     * Combo缓存
     */
    public static Map COMBO_FOR_ALL_CACHE = new ConcurrentHashMap();
    /**
     * 领域数据范围缓存
     */
    public static Map MODULE_GROUP_FILTER_CACHE = new ConcurrentHashMap();
    /**
     * 动作日志监控配置
     */
    public static List<String> MONITOR_ACTION_LIST = new CopyOnWriteArrayList<String>();
    /**
     * 动作日志超时时间
     */
    public static AtomicInteger MONITOR_TIME_THRESHOLD = new AtomicInteger(-1);

    private static ILogTracer tracer = LogTracerFactory.getInstance(InitServletContextListener.class);

    /**
     * 加载缓存
     */
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // These two fields are set before any loading step, so code run during the steps below can
        // already see that it runs in a container and can reach the context.
        IS_CONTAINER = true;
        SERVLET_CONTEXT = servletContextEvent.getServletContext();

        StopWatch sw = new StopWatch("Init Servlet Context");
        sw.start("Init Session Factory, get Database Version.");
        //装载数据库连接池及其版本
        SessionFactoryHelper.InitSessionFactoryMap();
        // Runs right after the session factories are set up and before anything else, because the
        // version is logged next and the later cache loads run after it.
        DBHelper.init();
        sw.stop();
        // Spring's StopWatch allows only one running task, so every start below must be matched by
        // a stop before the next start, or an IllegalStateException is thrown.
        tracer.info(String.format("Session Factory initialized! Database version: [%s].", DBHelper.getDbVersion()));

        //装载daomap缓存
        sw.start("Init DAO Cache");
        DAOHelper.initDaoCache();
        sw.stop();
        tracer.info("DAOMeta initialized!");

        //装载combo缓存
        sw.start("Init Combo Cache");
        DAOHelper.initComboCache();
        sw.stop();
        tracer.info("Combo initialized!");

        // Registers Bouncy Castle at the end of the JCE provider list; if a provider with the same
        // name is already installed, the call changes nothing.
        java.security.Security.addProvider(new BouncyCastleProvider());
        tracer.info("Register Bouncy Castle Provider for Security Operation!");
        //装载用户组数据过滤
        sw.start("Init UserGroup Filter");
        GroupFilterHelper.initFilterCache();
        sw.stop();
        tracer.info("GroupData Filter initialized!");

        //动作日志配置缓存初始化
        sw.start("Init Action Log Config");
        ActionLogHelper.initActionList();
        sw.stop();
        tracer.info("Action History Config initialized!");

        sw.start("Init DB Table Name Cache");
        DBHelper.initDBTableNameCache();
        sw.stop();
        tracer.info("DB Table Name Cache initialized!");

        tracer.info("Publish Init Event!");
        sw.start("Process Init events");
        //引发Scdp初始化类事件
        EventPublisher.publishEvent(new InitEvent(this));
        sw.stop();
        tracer.info("Application Server is ready, Welcome!");
        // This is cleared only after the InitEvent handlers return, so if any earlier step throws,
        // IS_INITING stays true.
        IS_INITING = false;

        // prettyPrint lists each named step with its time and share of the total; it is logged at
        // debug level only.
        tracer.debug("==================================================================\n" + sw.prettyPrint());
    }

    /**
     * 释放缓存
     */
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

        //释放Ehcache
        CacheManager.getInstance().shutdown();
        try {
            // Waits one second after the cache manager shuts down; an interrupt ends the wait
            // early and is ignored.
            Thread.sleep(1000L);
        } catch (InterruptedException ignored) {
        }
        tracer.info("Shutdown ehCache manager.");

        ThreadLocalHelper.clearAllThreadLocal();
        tracer.info("Clear all ThreadLocals.");

        //引发Scdp关闭类事件
        tracer.info("Publish Shutdown Event.");
        // The ShutdownEvent goes out last, after the caches and thread locals are gone, so its
        // handlers cannot rely on them.
        EventPublisher.publishEvent(new ShutdownEvent(this));
        tracer.info("Application Server is shutdown, Bye!");
    }
}
