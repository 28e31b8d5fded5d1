/*
 * Turns a layout file's query definition and the user's entered values into one parameterized SQL
 * statement, then counts, sorts and fetches its rows. getCommonQueryResults loads the layout and
 * calls getQueryDAO. That method takes the base SQL (passed in or looked up through the layout's
 * DAO) and calls getQueryCondition for each condition control. All fragments share one bind-value
 * list. Tags in the base SQL are then replaced with the conditions, the current user's context and
 * extra parameters; bindExtraParam places each value at the list index of its ? placeholder.
 * layoutFilePath limits layout reads to paths under /modules.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;

/**
 * 高级查询辅助类
 */
public class CommonQueryHelper {
    /**
     * Wildcard prefix and suffix from system configuration, read once at class load;
     * getQueryCondition keeps them when the operator matches no case of its switch.
     */
    private static final String defaultLikePrefix = SysconfigHelper.getDefaultQueryLikePrefix();
    private static final String defaultLikeSuffix = SysconfigHelper.getDefaultQueryLikeSuffix();
    /**
     * 需要拆分多值字段的字段类型
     */
    private static final List<String> queryFieldSplitMultiXType = SysconfigHelper.getSplitMutliValueXType();
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonQueryHelper.class);


    /**
     * 获取单个查询条件
     *
     * @param xtype          布局文件中字段类型
     * @param queryConditions 查询条件值
     * @param lstParams      数据库参数列表
     * @param cid            布局文件中字段id
     * @param subXtype       范围查询(JFromTo)的子类型，如JDate、JDatetime、JInt、JDec、JCur
     * @param field          布局文件中字段名
     * @param isAccurate     查询条件是精确查询
     * @param splitMultiValue 是否需要拆分多值字段
     * @return 查询条件SQL片段，无条件时为null
     */
    public static String getQueryCondition(String xtype, Map queryConditions, List lstParams, String cid, String subXtype, String delimiter, boolean multiSelect, boolean ignoreCase, String field, boolean isAccurate, boolean splitMultiValue, boolean isQuickQuery) {
        if (MapUtil.isEmpty(queryConditions)) {
            return null;
        }

        StringBuilder strConditions = new StringBuilder();
        // The operator is stored in the same map as the value, under the control id plus the
        // configured suffix.
        String optr = StringUtil.replaceNull(queryConditions.get(cid + SysconfigHelper.getQueryOptSuffix()));
        tracer.debug(String.format("Query condition, cid [%s], xtype [%s], opt [%s]", cid, xtype, optr));
        String strLike_pre = defaultLikePrefix;
        String strLike_suf = defaultLikeSuffix;

        // Quick-query fragments get no leading " and " because getQueryDAO joins them with " or "
        // inside one bracketed group.
        String dbOperator = isQuickQuery ? "" : " and ";

        // Accurate mode forces equality for every control, whatever operator the user picked,
        // including the "~" that quick queries set.
        if (isAccurate) {
            optr = "=";
            strLike_pre = " = ";
            strLike_suf = "";
        } else {
            //在运行期判断
            switch (optr) {
                // Each pattern operator gets a prefix and suffix with a quote at the wildcard
                // boundary; later steps split on that quote, so the % goes into the bound value
                // and only the operator stays in the SQL.
                case "~":
                    //包含
                    strLike_pre = " like '%";
                    strLike_suf = "%'";
                    break;
                case "!~":
                    //不包含
                    strLike_pre = " not like '%";
                    strLike_suf = "%'";
                    break;
                case "=":
                    strLike_pre = " = ";
                    strLike_suf = "";
                    break;
                case "!=":
                    strLike_pre = " <> ";
                    strLike_suf = "";
                    break;
                case "^":
                    //以...开始
                    strLike_pre = " like '";
                    strLike_suf = "%'";
                    break;
                case "!^":
                    //不以...开始
                    strLike_pre = " not like '";
                    strLike_suf = "%'";
                    break;
                case "$":
                    //以...结束
                    strLike_pre = " like '%";
                    strLike_suf = "'";
                    break;
                case "!$":
                    //不以...结束
                    strLike_pre = " not like '%";
                    strLike_suf = "'";
                    break;
                default:
                    //其他的保持默认值
                    break;
            }
        }

        // The default "|" delimiter is used both to split multi-values and to split paired field
        // names in ranges.
        if (StringUtil.isEmpty(delimiter)) {
            delimiter = "|";
        }

        if (splitMultiValue) {

            // Split mode applies to any xtype in the configured split list, so it is checked
            // before the xtype-specific branches.
            Object itemValue = queryConditions.get(cid);
            if (StringUtil.isEmpty(itemValue)) {
                return null;
            }

            strConditions.append(dbOperator);

            List<String> lstSqlMulti = StringUtil.splitAsList((String) itemValue, delimiter);
            if (!multiSelect || lstSqlMulti.size() < 1) {
                // An empty operator falls back to equality, not to the configured default
                // wildcards.
                strLike_pre = StringUtil.isEmpty(optr) ? " = " : strLike_pre;
                // like 的 % 随值绑定，SQL 中只留操作符和 ?
                lstParams.add(strLike_pre.contains("'") ? strLike_pre.replaceAll(".*'", "") + itemValue + strLike_suf.replace("'", "") : itemValue);
                // Traced for "~" and value "abc": the prefix " like '%" loses everything up to its
                // quote, so the bound value is "%abc%"; this line strips the trailing "'%",
                // leaving " like ", and the fragment reads " field like ?". For "=" the prefix has
                // no quote, so the raw value is bound.
                strLike_pre = strLike_pre.replaceAll("'%?$", "");
                // The three dialect branches build identical text; a fragment is appended only for
                // MySQL, Oracle or SQL Server.
                if (SysconfigHelper.isMySQL()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                } else if (SysconfigHelper.isOracle()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                } else if (SysconfigHelper.isSqlServer()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                }
            } else {
                // With multiSelect on, the split values go straight into an IN list, e.g. "a|b"
                // yields two elements. "!~" becomes not in; every other operator, "=" included,
                // becomes in.
                String strSqlMulti = StringUtil.joinForSqlIn(lstSqlMulti, ",");
                String inOptr = "!~".equals(optr) ? " not in " : " in ";
                if (SysconfigHelper.isMySQL()) {
                    strConditions.append(" ").append(field).append(inOptr).append("(").append(strSqlMulti).append(")");
                } else if (SysconfigHelper.isOracle()) {
                    strConditions.append(" ").append(field).append(inOptr).append("(").append(strSqlMulti).append(")");
                } else if (SysconfigHelper.isSqlServer()) {
                    strConditions.append(" ").append(field).append(inOptr).append("(").append(strSqlMulti).append(")");
                }
            }

        } else if ("JBolCombo".equals(xtype)) {
            // The value must be a Long, or the cast throws ClassCastException. The value 1 matches
            // field = 1; any other value matches 0 or null, so "no" also selects rows with no
            // value.
            Object itemValue = queryConditions.get(cid);
            if (StringUtil.isEmpty(itemValue)) {
                return null;
            }
            strConditions.append(dbOperator);
            Long value = (Long) itemValue;
            if (1 == value.intValue()) {
                strConditions.append("  ").append(field).append(" = 1 ");
            } else {
                strConditions.append(" (").append(field).append(" = 0 or ").append(field).append(" is null) ");
            }

        } else if ("JFromTo".equals(xtype)) {
            // The field may name two columns joined by the delimiter, e.g. "start_date|end_date":
            // the lower bound then applies to start_date and the upper to end_date. Any other
            // count uses the same field for both bounds.
            List<String> fieldList = StringUtil.splitAsList(field, delimiter);
            String fieldFrom = fieldList.size() == 2 ? fieldList.get(0) : field;
            String fieldTo = fieldList.size() == 2 ? fieldList.get(1) : field;
            Object itemFromValue = queryConditions.get(cid + "fieldFrom");
            Object itemToValue = queryConditions.get(cid + "fieldTo");
            // The bounds are read under the literal keys cid + "fieldFrom" and cid + "fieldTo".
            // The condition is dropped only when both bounds are empty; one bound alone gives a
            // one-sided comparison.
            if (StringUtil.isEmpty(itemFromValue) && StringUtil.isEmpty(itemToValue)) {
                return null;
            }

            strConditions.append(dbOperator);
            // Date bounds are parsed with the "yyyy-MM-dd HH:mm:ss" pattern and bound as date
            // objects, from-bound first, to match the ? order.
            if ("JDate".equals(subXtype) || "JDatetime".equals(subXtype)) {
                if (StringUtil.isNotEmpty(itemFromValue) && StringUtil.isNotEmpty(itemToValue)) {
                    strConditions.append(" (").append(fieldFrom).append(" >= ? ").append(" and ").append(fieldTo).append(" <= ? )");
                    lstParams.add(DateUtil.parseDate(itemFromValue.toString(), "yyyy-MM-dd HH:mm:ss"));
                    lstParams.add(DateUtil.parseDate(itemToValue.toString(), "yyyy-MM-dd HH:mm:ss"));

                } else if (StringUtil.isNotEmpty(itemFromValue)) {
                    strConditions.append(" ").append(fieldFrom).append(" >= ? ");
                    lstParams.add(DateUtil.parseDate(itemFromValue.toString(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    strConditions.append(" ").append(fieldTo).append(" <= ? ");
                    lstParams.add(DateUtil.parseDate(itemToValue.toString(), "yyyy-MM-dd HH:mm:ss"));

                }

            } else if ("JInt".equals(subXtype) || "JDec".equals(subXtype) || "JCur".equals(subXtype)) {
                // Numeric bounds are bound exactly as received, with no parsing.
                if (StringUtil.isNotEmpty(itemFromValue) && StringUtil.isNotEmpty(itemToValue)) {
                    strConditions.append(" (").append(fieldFrom).append(" >= ? ").append(" and ").append(fieldTo).append(" <= ? )");
                    lstParams.add(itemFromValue);
                    lstParams.add(itemToValue);

                } else if (StringUtil.isNotEmpty(itemFromValue)) {
                    strConditions.append(" ").append(fieldFrom).append(" >= ? ");
                    lstParams.add(itemFromValue);
                } else {
                    strConditions.append(" ").append(fieldTo).append(" <= ? ");
                    lstParams.add(itemToValue);
                }

            }

        } else {
            // Every other xtype is compared as text; a missing value ends the condition here.
            String itemValueStr = StringUtil.replaceNull(queryConditions.get(cid));
            if (StringUtil.isEmpty(itemValueStr)) {
                return null;
            }

            // Equality binds the trimmed value. On Oracle and SQL Server with ignoreCase, the
            // value is lower-cased because the column is wrapped in lower() below; MySQL instead
            // adds binary when the match is case-sensitive.
            if ("=".equals(optr) || "!=".equals(optr)) {
                // 不区分大小写时 Oracle、SQL Server 比较 lower(字段)，值同样转小写
                lstParams.add(ignoreCase && (SysconfigHelper.isOracle() || SysconfigHelper.isSqlServer()) ? itemValueStr.trim().toLowerCase() : itemValueStr.trim());
                itemValueStr = " ? ";
            } else {
                // like 的值连同 % 绑定为参数，SQL 中只留操作符和 ?
                itemValueStr = StringUtil.escapeQueueStr(itemValueStr.trim()).replace("''", "'");
                lstParams.add(strLike_pre.replaceAll(".*'", "") + (ignoreCase && !SysconfigHelper.isMySQL() ? itemValueStr.toLowerCase() : itemValueStr) + strLike_suf.replace("'", ""));
                strLike_pre = strLike_pre.replaceAll("'%?$", "");
                strLike_suf = " ESCAPE '/'";
                itemValueStr = " ? ";
            }


            strConditions.append(dbOperator);
            // On MySQL, case-sensitive matching puts binary in front of the field; ignoreCase
            // leaves the comparison as written.
            if (SysconfigHelper.isMySQL()) {
                if (!ignoreCase) {
                    // 大小写敏感，添加binary关键字
                    strConditions.append(" binary ").append(field).append(strLike_pre).append(itemValueStr).append(strLike_suf);
                } else {
                    strConditions.append("  ").append(field).append(strLike_pre).append(itemValueStr).append(strLike_suf);
                }
            } else if (SysconfigHelper.isOracle()) {
                if (!ignoreCase) {
                    strConditions.append(" ").append(field).append(strLike_pre).append(itemValueStr).append(strLike_suf);
                } else {
                    // By this point itemValueStr is " ? ", so toLowerCase changes nothing; the
                    // bound value was already lower-cased when it was added.
                    strConditions.append(" lower(").append(field).append(")  ").append(strLike_pre).append(itemValueStr.toLowerCase()).append(strLike_suf);
                }
            } else if (SysconfigHelper.isSqlServer()) {
                if (!ignoreCase) {
                    strConditions.append(" ").append(field).append(strLike_pre).append(itemValueStr).append(strLike_suf);
                } else {
                    strConditions.append(" lower(").append(field).append(")  ").append(strLike_pre).append(itemValueStr.toLowerCase()).append(strLike_suf);
                }
            }

        }
        String result = strConditions.toString();
        // This check reads only the finished fragment text, not the bound values, and appends an
        // ESCAPE '/' clause when it finds a slash before %, _ or another slash.
        if(result.contains("/%") || result.contains("/_") || result.contains("//")) {
            result += " ESCAPE '/'";
        }
        return result;
    }

    /**
     * 根据布局文件和查询条件，组装SQL数据访问对象DAO
     *
     * @param inMap      查询参数
     * @param isReport   是否使用报表布局
     * @param baseQuerySqls 默认SQL
     * @return DAO
     */
    public static DAOMeta getQueryDAO(Map inMap, boolean isReport, String... baseQuerySqls) {
        // The accurate flag is read once and passed to every condition; a non-Boolean value fails
        // the cast.
        boolean isAccurate = false;
        if (StringUtil.isNotEmpty(inMap.get("isAccurate"))) {
            isAccurate = (Boolean) inMap.get("isAccurate");
        }
        String modulePath = (String) inMap.get("modulePath");
        // "/layout" is appended before layoutFilePath checks the directory, so modulePath itself
        // must lie under modules.
        modulePath = modulePath + "/layout";
        String layoutFile = (String) inMap.get("layoutFile");
        Document xmlDoc = XmlUtil.getDoc(layoutFilePath(modulePath, layoutFile));
        // Report and query layouts are converted by different methods, but both maps are read
        // below through the same keys.
        Map layoutMap = isReport ? LayoutHelper.reportLayoutXml2Map(xmlDoc, modulePath, false, new ArrayList<>()) : LayoutHelper.queryLayoutXml2Map(xmlDoc, modulePath, false, new ArrayList<>());
        Map queryConditions = (Map) inMap.get("queryConditions");
        Boolean ignoreCase = StringUtil.isNotEmpty(inMap.get("ignoreCase")) ? ((Boolean) inMap.get("ignoreCase")).booleanValue() : false;
        String menuCode = (String) inMap.get("menuCode");

        String quickQueryValue = (String) inMap.get("quickQueryValue");
        // A non-empty quick value turns on quick mode: regular conditions are kept only for the
        // forced controls, and the quick text is matched against the quick-query controls.
        boolean fromQuickQuery = StringUtil.isNotEmpty(quickQueryValue);
        //快速查询配置
        List<String> quickQueryCids = (List<String>) MapUtil.getByKeyPath(layoutMap, "quickQuery.queryCids");
        List<String> quickQueryForceCids = (List<String>) MapUtil.getByKeyPath(layoutMap, "quickQuery.forceQueryCids");
        String layoutNeedFilter = (String)layoutMap.get("NEED_FILTER");
        // A NEED_FILTER value in the layout overrides the system default only when it is present;
        // any value other than "true" turns filtering off.
        boolean needFilter = StringUtil.isEmpty(layoutNeedFilter) ? SysconfigHelper.getDaoMetaNeedFilter() : "true".equals(layoutNeedFilter);


        String querySql;

        // Exactly one passed SQL overrides the layout; passing none or several falls back to the
        // DAO that the layout names by type and key.
        if (baseQuerySqls.length == 1) {
            querySql = baseQuerySqls[0];
        } else {
            String daoType = (String) layoutMap.get("DAO_TYPE");
            String daoKey = (String) layoutMap.get("DAO_KEY");
            DAOMeta dao = DAOHelper.getDAO(daoType, daoKey, null);
            querySql = dao.getStrSql();
        }
        StringBuilder strConditions = new StringBuilder();
        List<String> lstQuickCondition = new ArrayList<String>();
        List lstParams = new ArrayList();
        List<Map> queryItems = (List<Map>) layoutMap.get("conditions");
        for (Map queryItem : queryItems) {
            //分析查询条件
            String cid;
            String cids;
            String field;
            String xtype = (String) queryItem.get("xtype");
            String subXtype = (String) queryItem.get("subXtype");
            cid = (String) queryItem.get("cid");
            cids = (String) queryItem.get("cids");

            field = (String) queryItem.get("field");
            boolean splitMultiValue = needSplitMultiValue(queryItem);

            //报表查询时跳过reportOnly的字段
            boolean fieldReportOnly = false;
            if(StringUtil.isNotEmpty(queryItem.get("reportOnly"))){
                fieldReportOnly = Boolean.parseBoolean(queryItem.get("reportOnly").toString());
            }
            if(isReport && fieldReportOnly) {
                continue;
            }

            boolean multiSelect = false;

            String delimiter = (String) queryItem.get("delimiter");
            if (StringUtil.isEmpty(field)) {
                continue;
            }
            if (StringUtil.isNotEmpty(queryItem.get("multiSelect"))) {
                multiSelect = Boolean.parseBoolean(queryItem.get("multiSelect").toString());
            }
            if (StringUtil.isEmpty(delimiter)) {
                delimiter = "|";
            }
            // One item can cover several controls: cids "a|b" with field "x|y" pairs a with x and
            // b with y. If the counts differ, each cid uses the whole field string.
            if (StringUtil.isEmpty(cids)) {
                cids = cid;
            }
            List<String> lstCids = StringUtil.splitAsList(cids, delimiter);
            List<String> lstFields = StringUtil.splitAsList(field,delimiter);
            //每个控件分析
            boolean appendQuery = !fromQuickQuery || (ListUtil.isNotEmpty(quickQueryForceCids) && quickQueryForceCids.contains(cids));
            boolean appendQuickQuery = fromQuickQuery && ListUtil.isNotEmpty(quickQueryCids)
                    && quickQueryCids.contains(cids)
                    && !"JBolCombo".equals(xtype) && !"JFromTo".equals(xtype);

            for (int i = 0; i < lstCids.size(); i++) {
                String cid1 = lstCids.get(i);
                String field1 = lstCids.size() == lstFields.size()?lstFields.get(i):field;
                //常规查询条件
                if (appendQuery) {
                    // Each call appends its bind values to the shared lstParams in the same step
                    // that yields its fragment.
                    String queryCondition = getQueryCondition(xtype, queryConditions, lstParams, cid1, subXtype, delimiter, multiSelect, ignoreCase, field1, isAccurate, splitMultiValue, false);
                    if (StringUtil.isNotEmpty(queryCondition)) {
                        strConditions.append(queryCondition);
                    }
                }
                //快速查询条件
                if (appendQuickQuery) {
                    // A one-entry map with the "~" (contains) operator is built for each quick
                    // control. Split mode is off and isQuickQuery is on, so the fragment has no
                    // leading " and ".
                    Map mapCondition = new HashMap();
                    mapCondition.put(cid1, quickQueryValue);
                    mapCondition.put(cid1 + SysconfigHelper.getQueryOptSuffix(), "~");//默认使用包含

                    String quickQueryCondition = getQueryCondition(xtype, mapCondition, lstParams, cid1, subXtype, delimiter, multiSelect, ignoreCase, field1, isAccurate, false, true);
                    if (StringUtil.isNotEmpty(quickQueryCondition)) {
                        lstQuickCondition.add(quickQueryCondition);
                    }
                }
            }

        }

        //快速查询通过or连接
        if (ListUtil.isNotEmpty(lstQuickCondition)) {
            // Quick fragments are joined with or in one bracketed group and ANDed onto the regular
            // conditions, e.g. " and ( name like ? or code like ?) ".
            strConditions.append(" and (");
            strConditions.append(StringUtil.joinList(lstQuickCondition, " or "));
            strConditions.append(") ");
        }

        // The leading "1 = 1" keeps the WHERE clause valid when no condition applies, and lets
        // every fragment start with " and ".
        querySql = StringUtil.replaceAll(querySql, "${conditions}", "1 = 1" + strConditions.toString());
        // These tags are replaced with literal text taken from the void rule and from the current
        // user's locale, company and organization.
        querySql = StringUtil.replaceAll(querySql, "${voidfilter}", " (is_void is null or is_void = 0)");
        querySql = StringUtil.replaceAll(querySql, "${localeid}", UserHelper.getUserLocale().toString());
        querySql = StringUtil.replaceAll(querySql, "${companyuuid}", UserHelper.getCompanyUuid());
        querySql = StringUtil.replaceAll(querySql, "${companycode}", UserHelper.getCompanyCode());
        querySql = StringUtil.replaceAll(querySql, "${departmentuuid}", UserHelper.getOrgUuid());
        //替换额外参数标签
        if (inMap.containsKey("queryExtraParams") && inMap.get("queryExtraParams") instanceof Map) {
            Map<String, Object> extraMap = (Map) inMap.get("queryExtraParams");
            for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                querySql = bindExtraParam(querySql, entry.getKey(), entry.getValue(), lstParams);
            }
        }

        //组过滤
        querySql = GroupFilterHelper.processGroupFilter(querySql,menuCode);

        // The DAO carries the final SQL, the bind list in its built order and the filter flag
        // resolved from the layout or the system default.
        DAOMeta queryDAO = new DAOMeta();
        queryDAO.setStrSql(querySql);
        queryDAO.setLstParams(lstParams);
        queryDAO.setNeedFilter(needFilter);
        return queryDAO;
    }

    /**
     * 获取是否需要将字段值分割为元素
     *
     * @param queryItem 查询条件配置
     * @return 是否需要拆分
     */
    private static boolean needSplitMultiValue(Map queryItem) {
        // The decision depends only on whether the item's xtype appears in the configured split
        // list; other item settings are ignored.
        String xtype = (String) queryItem.get("xtype");

        return queryFieldSplitMultiXType.contains(xtype);
    }


    /**
     * 获取高级查询结果
     *
     * @param inMap       查询参数
     * @param isSplitPage 是否分页
     * @param isExports   是否导出
     * @return 查询结果
     */
    public static Map getCommonQueryResults(Map inMap, boolean isSplitPage, boolean... isExports) {
        // Export mode is on only when exactly one flag is passed and it is true.
        boolean isExport = isExports.length == 1 && isExports[0] == true;
        String modulePath = (String) inMap.get("modulePath");
        modulePath = modulePath + "/layout";
        String layoutFile = (String) inMap.get("layoutFile");
        Document xmlDoc = XmlUtil.getDoc(layoutFilePath(modulePath, layoutFile));
        Map layoutMap = LayoutHelper.queryLayoutXml2Map(xmlDoc, modulePath, false, new ArrayList<>());
        String moduleName = I18NHelper.getI18NStr("moduleName", modulePath + "/resources/resource");
        List<Object> queryResultColumnNames = null;
        List<Object> queryResultColumnFriendlyNames = null;
        List<Double> queryResultColumnWidths = null;
        //如果是导出数据或者不分页查询，则生成queryResultColumnNames、queryResultColumnFriendlyNames、queryResultColumnWidths，否则则不需要
        if (isExport || !isSplitPage) {
            //查询结果栏位
            queryResultColumnNames = new ArrayList<Object>();
            queryResultColumnFriendlyNames = new ArrayList<Object>();
            queryResultColumnWidths = new ArrayList<Double>();
            // Names and labels are collected only for entries with a dataIndex, while widths are
            // collected for any entry with a width, so the three lists line up by index only when
            // each entry has both.
            List<Map> resultList = (List<Map>) layoutMap.get("results");
            if (ListUtil.isNotEmpty(resultList)) {
                for (Map tempMap : resultList) {
                    if (MapUtil.isNotEmpty(tempMap)) {
                        String dataIndex = (String) tempMap.get("dataIndex");
                        String dataLabel = (String) tempMap.get("text");
                        BigDecimal columnWidth = (BigDecimal) tempMap.get("width");
                        if (dataIndex != null) {
                            queryResultColumnNames.add(dataIndex);
                            // The label is looked up in the module's resource bundle, with the raw
                            // label as the default argument to replaceNull.
                            queryResultColumnFriendlyNames.add(StringUtil.replaceNull(I18NHelper.getI18NStr(dataLabel,modulePath+"/resources/resource"),dataLabel));
                        }
                        if (columnWidth != null) {
                            Double width = columnWidth.doubleValue();
                            queryResultColumnWidths.add(width);
                        }
                    }
                }
            }
        }
        //获取查询SQL
        DAOMeta queryDAO = getQueryDAO(inMap, false);
        // The DAO is always built from the query layout (isReport false), and the layout file is
        // read again inside getQueryDAO.
        String querySql = queryDAO.getStrSql();
        //获取查询的总行数
        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        // The count runs on the SQL before any ORDER BY is added.
        Integer count = pcm.findCountByNativeSQL(queryDAO);
        Map outMap = new HashMap();
        //判断是否唯一查询
        if (StringUtil.isNotEmpty(inMap.get("isUniqueQuery")) && count != 1) {
            // A unique query that matches any number of rows other than one returns an empty root
            // with the count and skips the fetch.
            outMap.put("root", new ArrayList<>());
            outMap.put("totalProperty", count);
            return outMap;
        }
        //获取排序
        List lstOrderList = new ArrayList();
        // preSortList arrives as a JSON string; the text "null" counts as absent, and a parse
        // failure is only logged. sortList is used only when this produces no entries.
        String strPreSort = (String) inMap.get("preSortList");
        if (StringUtil.isNotEmpty(strPreSort) && !strPreSort.equalsIgnoreCase("null")) {
            try {
                List preSortLst = (List) JsonUtil.deserialize(strPreSort);
                lstOrderList.addAll(preSortLst);
            } catch (Exception e) {
                tracer.warn(e);
            }
        }
        if (ListUtil.isEmpty(lstOrderList)) {
            List sortLst = (List) inMap.get("sortList");
            if (ListUtil.isNotEmpty(sortLst)) {
                lstOrderList.addAll(sortLst);
            }

        }

        if (ListUtil.isNotEmpty(lstOrderList)) {
            // The query is wrapped as subquery t so the ORDER BY runs on its output columns. Each
            // accepted entry adds "col dir , ", and replaceLast removes the final separator, e.g.
            // "... order by a asc , b desc".
            querySql = "select * from (" + querySql + ") t order by ";
            for (Object aLstOrderList : lstOrderList) {
                Map mapItem = (Map) aLstOrderList;
                String sortColumn = StringUtil.underlineAndRemoveCamel((String) mapItem.get("property"));
                //只接受合法的列名和排序方向，防止SQL注入
                if (sortColumn == null || !sortColumn.matches("[\\w.]+")) {
                    continue;
                }
                // Any direction other than "desc" (case-insensitive), including null, sorts
                // ascending.
                String sortDirection = "desc".equalsIgnoreCase(String.valueOf(mapItem.get("direction"))) ? "desc" : "asc";
                querySql = querySql + sortColumn + " " + sortDirection + " , ";
            }
            querySql = StringUtil.replaceLast(querySql, " , ", "");
        } else {
            // The layout's default sort is appended directly to the unwrapped SQL.
            String orderByStr = (String) layoutMap.get("defaultSort");
            if (StringUtil.isNotEmpty(orderByStr)) {
                querySql += " order by " + orderByStr;
            }
        }
        queryDAO.setStrSql(querySql);
        //查询内容
        Integer start = (Integer) inMap.get("start");
        Integer limit = (Integer) inMap.get("limit");
        Map scalarMap = (Map) inMap.get("scalarMap");
        List queryRet;
        // Paging passes start and limit to the persistence manager; the unpaged call fetches every
        // row.
        if (isSplitPage) {
            queryRet = pcm.findByNativeSQL(queryDAO, scalarMap, start, limit);
        } else {
            queryRet = pcm.findByNativeSQL(queryDAO, scalarMap);
        }
        //组装结果
        outMap.put("queryResultColumnNames", queryResultColumnNames);
        outMap.put("queryResultColumnFriendlyNames", queryResultColumnFriendlyNames);
        outMap.put("queryResultColumnWidths", queryResultColumnWidths);
        outMap.put("totalProperty", count);
        outMap.put("root", queryRet);
        outMap.put("moduleName", moduleName);
        // Exports also return the sorted DAO and the scalar map.
        if (isExport) {
            outMap.put("queryDAO", queryDAO);
            outMap.put("scalarMap", scalarMap);
        }
        return outMap;
    }


    /**
     * 快速查询条件，下拉框采用参数，其他文本类型采用like拼接
     *
     * @param xtype 字段类型
     * @param lstParams 参数
     */
    public static String getQuickQueryCondition(String xtype, Object itemValue, List lstParams, boolean ignoreCase, String field) {
        // JCombo and text controls bind "%value%" with a like placeholder. JBolCombo and JFromTo
        // fall through to return an empty string, not null. ignoreCase affects only the text
        // branch.
        StringBuilder strConditions = new StringBuilder();
        String strLike_pre = "  like ";
        //在运行期判断
        switch (xtype) {
            case "JCombo":
                if (StringUtil.isEmpty(itemValue)) {
                    return null;
                }

                if (SysconfigHelper.isMySQL()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                } else if (SysconfigHelper.isOracle()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                } else if (SysconfigHelper.isSqlServer()) {
                    strConditions.append(" ").append(field).append(strLike_pre).append("?");
                }
                lstParams.add("%" + itemValue + "%");
                break;
            case "JBolCombo"://快速查询不允许
            case "JFromTo"://快速查询不允许
                break;
            default://如果是文本框，默认快速查询采用 %xxx% 方式
                //采用like查询
                String itemValueStr = StringUtil.replaceNull(itemValue);
                if (StringUtil.isEmpty(itemValueStr)) {
                    return null;
                }

                // The value is trimmed before wrapping. On Oracle and SQL Server with ignoreCase,
                // both the column and the pattern are lower-cased.
                itemValueStr = itemValueStr.trim();
                String likeValue = "%" + itemValueStr + "%";
                if (SysconfigHelper.isMySQL()) {
                    if (!ignoreCase) {
                        // 大小写敏感，添加binary关键字
                        strConditions.append(" binary ").append(field).append("  like ?");
                    } else {
                        strConditions.append("  ").append(field).append("  like ?");
                    }
                    lstParams.add(likeValue);
                } else if (SysconfigHelper.isOracle()) {
                    if (!ignoreCase) {
                        strConditions.append(" ").append(field).append("  like ?");
                        lstParams.add(likeValue);
                    } else {
                        strConditions.append(" lower(").append(field).append(")  ").append("  like ?");
                        lstParams.add(likeValue.toLowerCase());
                    }
                } else if (SysconfigHelper.isSqlServer()) {
                    if (!ignoreCase) {
                        strConditions.append(" ").append(field).append("  like ?");
                        lstParams.add(likeValue);
                    } else {
                        strConditions.append(" lower(").append(field).append(")  ").append("  like ?");
                        lstParams.add(likeValue.toLowerCase());
                    }
                }

                break;
        }
        return strConditions.toString();
    }

    /**
     * 布局文件路径，只允许 modules 目录下的文件
     */
    public static String layoutFilePath(String layoutDir, String layoutFile) {
        // Traced: dir "modules/sales/layout" with file "../x.xml" normalizes outside the base and
        // throws. Dir "other/layout" becomes "/other/layout", which is not under "/modules", and
        // also throws. Path.startsWith compares whole name elements, so "/modulesX" is rejected.
        // On success the method returns the plain join, not the normalized path.
        Path base = Paths.get(layoutDir).normalize();
        Path target = base.resolve(String.valueOf(layoutFile)).normalize();
        if (!target.startsWith(base) || !Paths.get("/" + layoutDir).normalize().startsWith("/modules")) {
            throw new BizException("DATA_NOT_EXISTS");
        }
        return layoutDir + "/" + layoutFile;
    }

    /**
     * 额外参数标签 ${key} 换为 ?，值作为参数绑定：插在标签前（引号外）的 ? 之后
     */
    public static String bindExtraParam(String querySql, String key, Object value, List lstParams) {
        // The bind index is the count of ? before the tag after quoted literals are removed. For
        // "a = ? and b = ${k} and c = ?" with params [1, 2], one ? precedes the tag, so the value
        // goes in at index 1, giving [1, v, 2]. Each replaced tag becomes ?, and the search
        // restarts from the start until no tag remains. lstParams must already hold the values for
        // the earlier placeholders, or add throws IndexOutOfBoundsException.
        String tag = "${" + key + "}";
        for (int at = querySql.indexOf(tag); at != -1; at = querySql.indexOf(tag)) {
            lstParams.add(querySql.substring(0, at).replaceAll("'[^']*'", "").replaceAll("[^?]", "").length(), value);
            querySql = querySql.substring(0, at) + "?" + querySql.substring(at + tag.length());
        }
        return querySql;
    }
}
