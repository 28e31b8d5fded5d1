/*
 * Builds action history records from an action context and its request map, filters them against a
 * monitored-action list and a duration threshold, and passes the survivors to a history writer.
 * Ordinary actions go through logAction, and menu actions go through logMenuAction, which sends
 * anything not typed MENU back to logAction. The filter state is the static list and threshold
 * held on InitServletContextListener, which initActionList reloads from the
 * SCDP_ACTION_HISTORY_CONFIG table. Nothing is written until Spring has built this component,
 * because the constructor sets the writer, and nothing is written outside product mode.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.ActionContext;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionHistoryWriter;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.entity.ScdpActionHistory;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ActionLogHelper {

    private static ILogTracer tracer = LogTracerFactory.getInstance(ActionLogHelper.class);

    /**
     * Static and shared by every call, but set only when Spring constructs the component; while it
     * is null, both logging paths return after the debug trace.
     */
    private static IActionHistoryWriter writer;


    /**
     * A failed bean lookup leaves the writer null, which turns off writing rather than failing
     * context startup.
     */
    private ActionLogHelper() {
        try {
            writer = (IActionHistoryWriter) BeanFactory.getBean("actionHisWriterImpl");
        } catch (Exception e) {
            tracer.info("No action history writer detected.");
        }
    }

    public static void logAction(ActionContext actionCtx, Map actionMap, Long actionDuration) {
        // A missing user id is recorded as the placeholder caller instead of null.
        String caller = StringUtil.replaceNull(UserHelper.getUserId(), "$UNKNOWN$");
        ScdpActionHistory his = new ScdpActionHistory();
        his.setAction(actionCtx.getActionCode());
        his.setActionId(actionCtx.getActionID());
        his.setActionParam(getMapStr(actionMap));
        his.setCaller(caller);
        // The context's action time is wrapped as a Date and converted through DateUtil.getUTCDate
        // before it is stored.
        his.setStartTime(DateUtil.getUTCDate(new Date(actionCtx.getActionTime())));
        his.setDuration(actionDuration);
        his.setNodeId(getNodeId());
        logAction(his);
    }

    public static void logMenuAction(ActionContext actionCtx, Map actionMap, Long actionDuration) {
        String caller = StringUtil.replaceNull(UserHelper.getUserId(), "$UNKNOWN$");
        ScdpActionHistory his = new ScdpActionHistory();
        // A non-empty menuCode in the request map takes the place of the context's action code as
        // the logged action name.
        if (MapUtil.isNotEmpty(actionMap) && StringUtil.isNotEmpty(actionMap.get("menuCode"))) {
            his.setAction((String) actionMap.get("menuCode"));
        } else {
            his.setAction(actionCtx.getActionCode());
        }

        his.setActionId(actionCtx.getActionID());
        his.setActionParam(getMapStr(actionMap));
        his.setCaller(caller);
        his.setStartTime(DateUtil.getUTCDate(new Date(actionCtx.getActionTime())));
        his.setDuration(actionDuration);
        his.setNodeId(getNodeId());
        his.setActionType("MENU");
        // Incomplete records are dropped with a warning instead of being offered to the writer.
        if (StringUtil.isEmpty(his.getAction()) || StringUtil.isEmpty(his.getActionId()) || StringUtil.isEmpty(his.getCaller()) || his.getStartTime() == null || his.getDuration() == null) {
            tracer.warn("Action history action,actionid, caller, starttime,duration can not be null!");
        } else {
            logMenuAction(his);
        }


    }

    public static void logMenuAction(ScdpActionHistory history) {
        tracer.debug(String.format("Action [%s] ID [%s], invoked by [%s] at [%s], take [%5s] milliseconds",
                history.getAction(), history.getActionId(), history.getCaller(), history.getStartTime(), history.getDuration()));
        if (writer == null || !SysconfigHelper.isProductMode()) {
            return;
        }
        if ("MENU".equalsIgnoreCase(history.getActionType())) {
            // With "*" configured, every menu is logged except the listed ones; otherwise only the listed ones
            if (InitServletContextListener.MONITOR_ACTION_LIST.contains("*")) {
                if (InitServletContextListener.MONITOR_ACTION_LIST.stream().anyMatch(x -> {
                    return x.equals(history.getAction());
                })) {
                    return;
                }
                writer.offerHistory(history);
                tracer.debug("Write action history by using " + writer.getClass().getName());
            } else {
                if (InitServletContextListener.MONITOR_ACTION_LIST.stream().anyMatch(x -> {
                    return x.equals(history.getAction());
                })) {
                    writer.offerHistory(history);
                    tracer.debug("Write action history by using " + writer.getClass().getName());
                }
            }
        } else {
            // Records not typed MENU fall back to the threshold and prefix filtering of logAction.
            logAction(history);
        }


    }

    public static void logAction(ScdpActionHistory history) {
        tracer.debug(String.format("Action [%s] ID [%s], invoked by [%s] at [%s], take [%5s] milliseconds",
                history.getAction(), history.getActionId(), history.getCaller(), history.getStartTime(), history.getDuration()));
        if (writer == null || !SysconfigHelper.isProductMode()) {
            return;
        }

        // A threshold of -1 means no duration rule, and only the action list decides.
        Integer threshold = InitServletContextListener.MONITOR_TIME_THRESHOLD.get();

        // Logged when the action is configured (exactly or by prefix) or took at least the threshold in seconds
        if (InitServletContextListener.MONITOR_ACTION_LIST.stream().anyMatch(x -> {
            if (x.equals(history.getAction())) {
                return true;
            }
            // Prefix matching means a configured entry "ORDER" also logs "ORDER_SAVE".
            if (history.getAction().startsWith(x)) {
                return true;
            }
            return false;
        }) || (threshold.intValue() >= 0 && threshold.intValue() * 1000 <= history.getDuration())) {
            writer.offerHistory(history);
            tracer.debug("Write action history by using " + writer.getClass().getName());
        }
    }

    /**
     * Rebuilds both filters from scratch, so entries removed from the table stop being monitored
     * after the next call.
     */
    public static void initActionList() {
        String strSql = "SELECT ACTION FROM SCDP_ACTION_HISTORY_CONFIG WHERE IS_VOID = 0 OR IS_VOID IS NULL";
        DAOMeta dao = new DAOMeta(strSql, new ArrayList());
        List<Map<String, Object>> retList = PersistenceFactory.getInstance().findByNativeSQL(dao);
        InitServletContextListener.MONITOR_ACTION_LIST.clear();
        // Resets to disabled first, so the threshold stays -1 unless a valid "*|<seconds>" row
        // exists.
        InitServletContextListener.MONITOR_TIME_THRESHOLD.set(-1);
        // An entry of the form "*|<seconds>" sets the duration threshold instead of naming an action
        retList.stream().map(x -> x.get("action").toString())
                .filter(x -> x.matches("^\\*\\|[0-9]+"))
                .findFirst().ifPresent(
                x -> {
                    try {
                        // For "*|30", substring(2) gives "30", so the threshold becomes 30
                        // seconds; a number too large for an int fails parsing and leaves -1.
                        Integer threshold = Integer.parseInt(x.substring(2));
                        InitServletContextListener.MONITOR_TIME_THRESHOLD.set(threshold);
                    } catch (Exception e) {
                        tracer.warn("The action history config contains some error.\nAction: " + x, e);
                    }
                }
        );
        // Rows in threshold form are kept out of the action list, so "*|30" is never matched as an
        // action name.
        InitServletContextListener.MONITOR_ACTION_LIST.addAll(retList.stream().map(x -> x.get("action").toString())
                .filter(x -> !x.matches("^\\*\\|[0-9]+"))
                .collect(Collectors.toList()));
        tracer.debug("Init Action List done.");
    }

    public static String getNodeId() {
        try {
            // InetAddress.toString yields "hostname/address", which identifies the node that ran
            // the action.
            return InetAddress.getLocalHost().toString();
        } catch (UnknownHostException e) {
            return "Unknown";
        }
    }

    /**
     * Returns only the request's requestDataJson entry, falling back to "NO DATA" for a null or
     * empty map and, through StringUtil.replaceNull, for a missing entry.
     */
    private static String getMapStr(Map actionMap) {
        String emptyStr = "NO DATA";
        if (actionMap == null || actionMap.size() == 0) {
            return emptyStr;
        }
        return StringUtil.replaceNull(actionMap.get("requestDataJson"), emptyStr);
    }
}
