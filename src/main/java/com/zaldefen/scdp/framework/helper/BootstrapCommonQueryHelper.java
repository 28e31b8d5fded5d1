/*
 * Runs the generic list queries behind two kinds of front-end table, chosen by the xtype in
 * viewdata, and returns a page of rows with a total count and an optional aggregate footer. Each
 * path loads a DAO's SQL template, fills its ${...} placeholders with a condition clause from
 * parseConditions and with values of the current user, then wraps the text in an outer select that
 * adds the global search and the ordering. It then runs a count query built by getCountSql, the
 * page query, and an aggregate query over the same wrapped text. Values for '?' markers go into
 * one shared lstParams list as the markers are written, so each query built from the wrapped text
 * runs with the whole list. Column, order and function names cannot be bound, so each one taken
 * from the request passes checkSqlName before it is written into the SQL.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

/**
 * Holds only static members, so it keeps no state between calls besides the constants and the
 * tracer.
 */
public class BootstrapCommonQueryHelper {

    /**
     * Read once when the class loads. getFieldCondition starts from these two values and keeps
     * them only when the operator matches none of its cases.
     */
    private static final String defaultLikePrefix = SysconfigHelper.getDefaultQueryLikePrefix();
    private static final String defaultLikeSuffix = SysconfigHelper.getDefaultQueryLikeSuffix();

    // 列名、函数名无法作为参数绑定，只接受以下形式：列名（可带表别名）、排序项“列名 [asc|desc]”、统计函数
    private static final String FIELD_NAME = "[\\w.]+";
    /**
     * Matches a column name optionally followed by one or more spaces and asc or desc in any case,
     * e.g. "t.code DESC". A trailing comma or an extra word fails.
     */
    private static final String ORDER_FIELD = "[\\w.]+( +(?i:asc|desc))?";
    /**
     * Matched against the whole string, so "sum" or "COUNT" pass but "sum(x)" does not.
     */
    private static final String AGG_FUNCTION = "(?i:sum|avg|max|min|count)";

    /**
     * Used only by getCountSql, to log parse failures at debug level.
     */
    private static ILogTracer tracer = LogTracerFactory.getInstance(BootstrapCommonQueryHelper.class);

    /**
     * Dispatches on viewdata.xtype, ignoring case: "bTable" goes to the DataTables-style path and
     * "e_datagrid" to the data-grid path. Any other value returns an empty map. inMap must hold a
     * viewdata map, or the lookup of xtype throws a NullPointerException.
     */
    public static Map getCommonQueryResults(Map inMap, boolean isSplitPage) {
        Map outMap = new HashMap();
        Map viewMap = (Map) inMap.get("viewdata");
        String xtype = (String) viewMap.get("xtype");
        if("bTable".equalsIgnoreCase(xtype)) {
            return getCommonQueryResultsForDataTables(inMap, isSplitPage);
        } else if("e_datagrid".equalsIgnoreCase(xtype)) {
            return getCommonQueryResultsForDataGrid(inMap, isSplitPage);
        }
        return outMap;
    }

    /**
     * Reads a DataTables-like request: draw, start, length, search.value, order as [{column, dir}]
     * and columns as [{data, searchable}]. Numbers are cast to Long, so they must arrive as Long
     * values. Returns draw as it came, recordsTotal and recordsFiltered both set to the filtered
     * count, data, and footRow.
     */
    private static Map getCommonQueryResultsForDataTables(Map inMap, boolean isSplitPage) {
        Map outMap = new HashMap();
        Map viewMap = (Map) inMap.get("viewdata");

        // Only echoed back in the result, so the client can match a reply to its request.
        Long draw = (Long)viewMap.get("draw");

        String daoType = (String) viewMap.get("DAO_TYPE");
        String daoKey = (String) viewMap.get("DAO_KEY");
        Object needFilter = viewMap.get("needfilter"); //{value: "true"}

        // With no DAO type nothing is queried and the empty map is returned.
        if (StringUtil.isEmpty(daoType)) {
            return outMap;
        }

        // Fixed to true, so getFieldCondition never adds the binary prefix for these conditions.
        boolean ignoreCase = true;

        DAOMeta dao = DAOHelper.getDAO(daoType, daoKey, null);

        List lstParams = new ArrayList();

        // SQL中可包括 ${conditions} ${voidfilter} ${localeid} ${companyuuid}
        String querySql = dao.getStrSql();
        // Condition values are the first ones appended to lstParams.
        String strConditions = parseConditions((Map<String, Object>) viewMap.get("condition"), ignoreCase, lstParams);

        // Every condition begins with " and ", so "1 = 1" keeps the clause valid when there are
        // none. An empty map gives "1 = 1"; one condition gives "1 = 1 and  code = ?".
        querySql = StringUtil.replaceAll(querySql, "${conditions}", "1 = 1" + strConditions);
        querySql = StringUtil.replaceAll(querySql, "${voidfilter}", " (is_void is null or is_void = 0)");
        // These values are pasted in as raw text, not bound, so the template must supply any
        // quotes around them.
        querySql = StringUtil.replaceAll(querySql, "${localeid}", UserHelper.getUserLocale().toString());
        querySql = StringUtil.replaceAll(querySql, "${companyuuid}", UserHelper.getCompanyUuid());
        querySql = StringUtil.replaceAll(querySql, "${companycode}", UserHelper.getCompanyCode());
        querySql = StringUtil.replaceAll(querySql, "${departmentuuid}", UserHelper.getOrgUuid());

        // Extra parameters go through CommonQueryHelper.bindExtraParam with the same lstParams,
        // after the condition values.
        if (inMap.containsKey("queryExtraParams") && inMap.get("queryExtraParams") instanceof Map) {
            Map<String, Object> extraMap = (Map<String, Object>) inMap.get("queryExtraParams");
            for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                querySql = CommonQueryHelper.bindExtraParam(querySql, entry.getKey(), entry.getValue(), lstParams);
            }

        }

        DAOMeta queryDAO = new DAOMeta();
        queryDAO.setStrSql(querySql);
        queryDAO.setLstParams(lstParams);
        // needfilter is accepted either as a map {value: "true"} or as the plain string "true".
        // Anything else turns the filter off.
        if(needFilter != null && needFilter instanceof Map) {
            queryDAO.setNeedFilter("true".equals(((Map)needFilter).get("value")));
        } else {
            queryDAO.setNeedFilter("true".equals(needFilter));
        }

        // start and length are unboxed only when isSplitPage is set, so a paged request must carry
        // both.
        Long start = (Long)viewMap.get("start");
        Long limit = (Long)viewMap.get("length");
        Map scalarMap = (Map)viewMap.get("scalarMap");
        List orderList = (List) viewMap.get("order");
        Map searchMap = (Map)viewMap.get("search");
        String searchKey = null;
        if(MapUtil.isNotEmpty(searchMap)) {
            searchKey = (String)searchMap.get("value");
        }
        List columns = (List)viewMap.get("columns");
        // The wrap lets search and order refer to the output column names of the template query
        // through alias t, without parsing the template.
        StringBuilder searchOrderSql = new StringBuilder("select * from (" + querySql + ") t ");
        // Each searchable column with a string data name becomes "field like ?", joined by or,
        // with "%key%" appended once per column. Key "ab" over searchable name and code gives
        // "where name like ? or code like ?" and two parameters "%ab%".
        if(StringUtil.isNotEmpty(searchKey)) {
            searchOrderSql.append("where ");
            for(int i = 0; i < columns.size(); i++) {
                Map column = (Map)columns.get(i);
                // A skipped first column writes "1 = 0", so the " or " before the next column
                // still follows a term. Columns [unsearchable, name] give "where  1 = 0  or name
                // like ?".
                if((Boolean) column.get("searchable")) {
                    if (column.get("data") instanceof String) {
                        // The camel-case data name is converted to underscores, e.g. gridList to
                        // grid_list, and checked before it is written.
                        String field = checkSqlName(StringUtil.underlineAndRemoveCamel((String) column.get("data")), FIELD_NAME);
                        if (i != 0) {
                            searchOrderSql.append(" or ");
                        }
                        if (SysconfigHelper.isOracle()) {
                            searchOrderSql.append(field).append(" like ?");
                            lstParams.add("%" + searchKey + "%");
                        } else if (SysconfigHelper.isMySQL()) {
                            searchOrderSql.append(field).append(" like binary ?");
                            lstParams.add("%" + searchKey + "%");
                        } else if (SysconfigHelper.isSqlServer()) {
                            searchOrderSql.append(field).append(" like ?");
                            lstParams.add("%" + searchKey + "%");
                        }

                    } else if (i == 0) {
                        searchOrderSql.append(" 1 = 0 ");
                    }
                } else {
                    if(i == 0) {
                        searchOrderSql.append(" 1 = 0 ");
                    }
                }
            }
        }

        // Each entry's column value is an index into columns; entries whose column data is not a
        // string are skipped. [{column: 1, dir: "DESC"}] with columns[1].data "gridList" gives "
        // order by  grid_list desc".
        if(ListUtil.isNotEmpty(orderList) && orderList.size() > 0) {
            searchOrderSql.append(" order by ");
            for(int i=0; i < orderList.size(); i++) {
                Map orderColumn = (Map)orderList.get(i);
                Long index = (Long)orderColumn.get("column");
                String dir = (String)orderColumn.get("dir");
                // 排序方向只允许 asc / desc
                dir = "desc".equalsIgnoreCase(dir) ? "desc" : "asc";

                Map column = (Map)columns.get(index.intValue());
                if(column.get("data") instanceof String) {
                    String field = checkSqlName(StringUtil.underlineAndRemoveCamel((String) column.get("data")), FIELD_NAME);
                    if (i != 0) {
                        searchOrderSql.append(",");
                    }
                    searchOrderSql.append(" ").append(field).append(" ").append(dir);
                }
            }

        }

        queryDAO.setStrSql(searchOrderSql.toString());

        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        try {
            // The count runs on the wrapped text before paging, with the same lstParams, so it
            // counts every row matching the conditions and the search.
            queryDAO.setStrSql(getCountSql(searchOrderSql.toString()));
            Integer count = pcm.findCountByNativeSQL(queryDAO);

            queryDAO.setStrSql(searchOrderSql.toString());

            List queryRet;

            // On MySQL the page is written into the SQL, so start 20 and length 10 give " limit
            // 20,10 ". Other databases pass start and limit to findByNativeSQL instead.
            if(isSplitPage) {
                if(SysconfigHelper.isMySQL()) {
                    queryDAO.setStrSql(searchOrderSql + " limit " + start.intValue() + "," + limit.intValue() + " ");

                    queryRet = pcm.findByNativeSQL(queryDAO, scalarMap);
                } else {
                    queryRet = pcm.findByNativeSQL(queryDAO, scalarMap, start.intValue(), limit.intValue());
                }
            } else {
                queryRet = pcm.findByNativeSQL(queryDAO, scalarMap);
            }

            outMap.put("draw", draw);
            outMap.put("recordsFiltered", count);
            outMap.put("recordsTotal", count);
            outMap.put("data", queryRet);


            //处理统计字段求和、平均等，写在一句sql中
            Map aggfuns = (Map)viewMap.get("aggfuns");

            String selectfiled = "";
            // aggfuns maps a field key to a function, so {"gridList": "sum"} gives "select
            // sum(grid_list) as grid_list from (...) t_s". It is built from searchOrderSql, not
            // from the paged text, so the footer covers all filtered rows. queryDAO still holds
            // lstParams, which matches the placeholders. Only the first result row is kept as
            // footRow.
            if(MapUtil.isNotEmpty(aggfuns)) {

                Iterator it = aggfuns.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // The function is checked before the key; both must pass or the query fails.
                    String fun = checkSqlName((String) aggfuns.get(key), AGG_FUNCTION);
                    key = checkSqlName(StringUtil.underlineAndRemoveCamel(key), FIELD_NAME);
                    if(selectfiled.equals("")){
                        selectfiled = selectfiled + fun +"(" + key + ") as " + key + " ";

                    }else {
                        selectfiled = selectfiled + ","+fun +"(" + key + ") as " + key + " ";

                    }
                }
                String aggsql = "select "+ selectfiled +"from (" + searchOrderSql + ") t_s";
                queryDAO.setStrSql(aggsql);
                List sumret = pcm.findByNativeSQL(queryDAO, scalarMap);
                if(ListUtil.isNotEmpty(sumret)) {
                    outMap.put("footRow", sumret.get(0));
                }

            }

        } catch(Exception e) {
            // Any failure in the count, page or aggregate queries, including a rejected name in
            // the aggregate loop, becomes this BizException, and the cause is not kept.
            throw new BizException("BIZ_KEY_QUERY_ERROR");
        }

        return outMap;
    }

    /**
     * Reads a data-grid request: 1-based page and rows, search as a plain string, columns as a
     * list of names, sort and order as parallel comma lists, and orderFields. scalarMap comes from
     * inMap rather than viewdata. Returns total, rows and footer.
     */
    private static Map getCommonQueryResultsForDataGrid(Map inMap, boolean isSplitPage) {
        Map outMap = new HashMap();
        Map viewMap = (Map) inMap.get("viewdata");

        String daoType = (String) viewMap.get("DAO_TYPE");
        String daoKey = (String) viewMap.get("DAO_KEY");
        Object needFilter = viewMap.get("needfilter"); //{value: "true"}

        if (StringUtil.isEmpty(daoType)) {
            return outMap;
        }

        boolean ignoreCase = true;

        DAOMeta dao = DAOHelper.getDAO(daoType, daoKey, null);

        List lstParams = new ArrayList();

        // SQL中可包括 ${conditions} ${voidfilter} ${localeid} ${companyuuid}
        String querySql = dao.getStrSql();
        String strConditions = parseConditions((Map<String, Object>) viewMap.get("condition"), ignoreCase, lstParams);

        // 每个条件都以 and 开头，故以 1 = 1 起始
        querySql = StringUtil.replaceAll(querySql, "${conditions}", "1 = 1" + strConditions);
        querySql = StringUtil.replaceAll(querySql, "${voidfilter}", " (is_void is null or is_void = 0)");
        querySql = StringUtil.replaceAll(querySql, "${localeid}", UserHelper.getUserLocale().toString());
        querySql = StringUtil.replaceAll(querySql, "${companyuuid}", UserHelper.getCompanyUuid());
        querySql = StringUtil.replaceAll(querySql, "${companycode}", UserHelper.getCompanyCode());
        querySql = StringUtil.replaceAll(querySql, "${departmentuuid}", UserHelper.getOrgUuid());

        if (inMap.containsKey("queryExtraParams") && inMap.get("queryExtraParams") instanceof Map) {
            Map<String, Object> extraMap = (Map<String, Object>) inMap.get("queryExtraParams");
            for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                querySql = CommonQueryHelper.bindExtraParam(querySql, entry.getKey(), entry.getValue(), lstParams);
            }

        }

        DAOMeta queryDAO = new DAOMeta();
        queryDAO.setStrSql(querySql);
        queryDAO.setLstParams(lstParams);
        if(needFilter != null && needFilter instanceof Map) {
            queryDAO.setNeedFilter("true".equals(((Map)needFilter).get("value")));
        } else {
            queryDAO.setNeedFilter("true".equals(needFilter));
        }
        Long page = (Long)viewMap.get("page");
        Long rows = (Long)viewMap.get("rows");
        // Page 3 with 20 rows gives start 40 and limit 20. Both values are unboxed here even when
        // not paging, so a missing page or rows throws a NullPointerException.
        Long start = (page - 1) * rows;
        Long limit = rows;

        Map scalarMap = (Map)inMap.get("scalarMap");
        List columns = (List)viewMap.get("columns");
        StringBuilder searchOrderSql = new StringBuilder("select * from (" + querySql + ") t ");

        // Same search rule as the DataTables path, but each column is a name; an empty name in
        // first place writes "1 = 0".
        String searchKey = (String)viewMap.get("search");
        if(StringUtil.isNotEmpty(searchKey)) {
            searchOrderSql.append("where ");
            for(int i = 0; i < columns.size(); i++) {
                String column = (String)columns.get(i);
                if(StringUtil.isNotEmpty(column)) {
                    String field = checkSqlName(StringUtil.underlineAndRemoveCamel(column), FIELD_NAME);
                    if (i != 0) {
                        searchOrderSql.append(" or ");
                    }
                    if (SysconfigHelper.isOracle()) {
                        searchOrderSql.append(field).append(" like ?");
                        lstParams.add("%" + searchKey + "%");
                    } else if (SysconfigHelper.isMySQL()) {
                        searchOrderSql.append(field).append(" like binary ?");
                        lstParams.add("%" + searchKey + "%");
                    } else if (SysconfigHelper.isSqlServer()) {
                        searchOrderSql.append(field).append(" like ?");
                        lstParams.add("%" + searchKey + "%");
                    }
                } else if (i == 0) {
                    searchOrderSql.append(" 1 = 0 ");
                }
            }
        }

        String sort = (String)viewMap.get("sort");
        String order = (String)viewMap.get("order");
        // value is a comma list such as "t.code desc, name". Each trimmed piece must match
        // ORDER_FIELD, but the untrimmed string is what gets appended. The -1 split keeps empty
        // pieces, so "code," is rejected.
        Map orderFields = (Map)viewMap.get("orderFields");//{value: ''}
        String strOrderFields = "";
        if(MapUtil.isNotEmpty(orderFields) && StringUtil.isNotEmpty(orderFields.get("value"))) {
            strOrderFields = (String)orderFields.get("value");
            for (String orderField : strOrderFields.split(",", -1)) {
                checkSqlName(orderField.trim(), ORDER_FIELD);
            }
        }
        // sort "gridList,name" with order "desc,asc" gives " order by  grid_list desc, name asc",
        // followed by ", " and orderFields when present. order is read at every sort index, so it
        // needs at least as many entries as sort.
        if(StringUtil.isNotEmpty(sort)) {
            List sortList = StringUtil.splitAsList(sort,",");
            List orderList = StringUtil.splitAsList(order,",");
            if(ListUtil.isNotEmpty(sortList) && sortList.size() > 0) {
                searchOrderSql.append(" order by ");
                for(int i = 0; i < sortList.size(); i++) {
                    String column = (String)sortList.get(i);
                    String dir = (String)orderList.get(i);
                    // 排序方向只允许 asc / desc
                    dir = "desc".equalsIgnoreCase(dir) ? "desc" : "asc";
                    String field = checkSqlName(StringUtil.underlineAndRemoveCamel(column), FIELD_NAME);
                    if (i != 0) {
                        searchOrderSql.append(",");
                    }
                    searchOrderSql.append(" ").append(field).append(" ").append(dir);
                }
                if(StringUtil.isNotEmpty(strOrderFields)) {
                    searchOrderSql.append(", ").append(strOrderFields);
                }
            } else if(StringUtil.isNotEmpty(strOrderFields)){
                searchOrderSql.append(" order by ");
                searchOrderSql.append(" ").append(strOrderFields);
            }

        } else if(StringUtil.isNotEmpty(strOrderFields)){
            searchOrderSql.append(" order by ");
            searchOrderSql.append(" ").append(strOrderFields);
        }

        queryDAO.setStrSql(searchOrderSql.toString());

        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        try {
            queryDAO.setStrSql(getCountSql(searchOrderSql.toString()));
            Integer count = pcm.findCountByNativeSQL(queryDAO);

            queryDAO.setStrSql(searchOrderSql.toString());

            List queryRet;

            if(isSplitPage) {
                if(SysconfigHelper.isMySQL()) {
                    queryDAO.setStrSql(searchOrderSql + " limit " + start.intValue() + "," + limit.intValue() + " ");

                    queryRet = pcm.findByNativeSQL(queryDAO, scalarMap);
                } else {
                    queryRet = pcm.findByNativeSQL(queryDAO, scalarMap, start.intValue(), limit.intValue());
                }
            } else {
                queryRet = pcm.findByNativeSQL(queryDAO, scalarMap);
            }

            // total counts all filtered rows, while rows holds only the requested page when
            // paging.
            outMap.put("total", count);
            outMap.put("rows", queryRet);


            //处理统计字段求和、平均等，写在一句sql中
            Map aggfuns = (Map)viewMap.get("aggfuns");
            String selectfiled = "";

            if(MapUtil.isNotEmpty(aggfuns)) {
                Iterator it = aggfuns.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String fun = checkSqlName((String) aggfuns.get(key), AGG_FUNCTION);
                    key = checkSqlName(StringUtil.underlineAndRemoveCamel(key), FIELD_NAME);
                    if(selectfiled.equals("")){
                        selectfiled = selectfiled + fun +"(" + key + ") as " + key + " ";

                    }else {
                        selectfiled = selectfiled + ","+fun +"(" + key + ") as " + key + " ";

                    }
                }

                // Built as in the DataTables path, but footer holds the whole result list rather
                // than its first row.
                String aggsql = "select "+ selectfiled +"from (" + searchOrderSql + ") t_s";
                queryDAO.setStrSql(aggsql);
                List sumret = pcm.findByNativeSQL(queryDAO, scalarMap);
                if(ListUtil.isNotEmpty(sumret)) {
                    outMap.put("footer", sumret);
                }
            }


        } catch(Exception e) {
            // Wraps any query failure the same way, without the cause.
            throw new BizException("BIZ_KEY_QUERY_ERROR");
        }

        return outMap;
    }

    /**
     * Turns the condition map into a string of " and ..." clauses, one per entry, appending bind
     * values to lstParams in clause order. Each entry value must be a Map holding value, operator
     * and optional field, xtype and separator, or the cast throws ClassCastException. Entries
     * whose value is null, an empty string or an empty list are skipped, so a cleared filter adds
     * no clause.
     */
    private static String parseConditions(Map<String, Object> conditionMap, boolean ignoreCase, List lstParams) {
        //{
        //"classBI192":{value: "XXXX", operator: "^" },
        //	"empName":{value: "", operator: ""},
        //	"":{value: "", operator: "", field: ""}
        //}


        String querySql = "";

        if (MapUtil.isNotEmpty(conditionMap)) {
            for (Map.Entry<String, Object> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                Map obj = (Map) entry.getValue();
                String operator = (String) obj.get("operator");
                Object value = obj.get("value"); //string or array
                String field = (String) obj.get("field");
                String xtype = (String) obj.get("xtype"); // bString bCheckBox bDate ...

                if (value != null && !"".equals(value) && (!(value instanceof List) || ((List) value).size() != 0)) {
                    // An explicit field overrides the name derived from the key.
                    if (StringUtil.isEmpty(field)) {
                        // 驼峰式命名gridList需要转为grid_list
                        field = StringUtil.underlineAndRemoveCamel(key);
                    }

                    // 把list转为sql in 字符串
                    if (value instanceof List) {
                        // A list always becomes an in condition unless the operator already
                        // contains "in", as with !in. It is joined by joinForSqlIn into the text
                        // later placed inside "in (...)".
                        if (!StringUtil.isNotEmpty(operator) || operator.toLowerCase().indexOf("in") == -1)
                            operator = "in";
                        value = StringUtil.joinForSqlIn((List) value, ",");
                    } else if (value instanceof String && StringUtil.isNotEmpty(operator) && !(operator.toLowerCase().indexOf("in") == -1) ) {
                        String separator = (String) obj.get("separator");
                        if (StringUtil.isNotEmpty(operator)) {
                            List<String> values = StringUtil.splitAsList((String) value, separator);
                            value = StringUtil.joinForSqlIn(values, ",");
                        }
                    }

                    querySql += " and ";
                    // The field is checked here, so a key whose converted form fails FIELD_NAME
                    // rejects the whole query.
                    querySql += getFieldCondition(checkSqlName(field, FIELD_NAME), operator, xtype, value, ignoreCase, lstParams);
                }
            }
        }

        return querySql;

    }

    /**
     * Builds one comparison on field for operator optr and returns it. For each operator except in
     * and !in it writes a '?' and appends the value to lstParams. An empty operator means "=".
     */
    private static String getFieldCondition(String field, String optr, String xtype, Object value, boolean ignoreCase, List lstParams) {
        String strLike_pre = defaultLikePrefix;
        String strLike_suf = defaultLikeSuffix;

        StringBuilder strConditions = new StringBuilder();

        if (StringUtil.isEmpty(optr)) {
            optr = "=";
        }

        // 日期类型的值转为Date；create_time/update_time 在使用UTC时需转为UTC时间再作为查询条件
        if (StringUtil.isNotEmpty(xtype) && StringUtil.isNotEmpty(field)) {
            // Date types are parsed with the given pattern. create_time and update_time, bare or
            // behind an alias prefix, are then shifted from the server's default zone to UTC when
            // usingUTC is set.
            if ("bDate".equals(xtype) || "bDateTime".equals(xtype) || "e_datebox".equals(xtype) || "e_datetimebox".equals(xtype)) {
                value = DateUtil.parseDate(value.toString(),"yyyy-MM-dd HH:mm:ss");
                if(field.equalsIgnoreCase("create_time") || field.toLowerCase().indexOf(".create_time") != -1
                        || field.equalsIgnoreCase("update_time") || field.toLowerCase().indexOf(".update_time") != -1) {
                    value = SysconfigHelper.usingUTC()? DateUtil.transDateByTz((Date) value, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : value;
                }

            }
        }

        // in/!in values are an already quoted list: only LIKE values are escaped
        if(value instanceof String && optr.matches("!?[~^$]")) {
            value = StringUtil.escapeQueueStr(value.toString());
        }

        // Each case sets the text placed between field and '?'. ~ means contains, ^ starts with
        // and $ ends with, each adding % around the value, and ! negates. Operator "^" with "ab"
        // gives " like " and parameter "ab%". An operator matching no case keeps the configured
        // defaults with the value unchanged.
        switch (optr) {
            case "~": {
                strLike_pre = " like ";
                strLike_suf = "";
                value = "%" + value + "%";
                break;
            }
            case "!~": {
                strLike_pre = " not like ";
                strLike_suf = "";
                value = "%" + value + "%";
                break;
            }
            case "=": {
                strLike_pre = " = ";
                strLike_suf = "";
                break;
            }
            case "!=": {
                strLike_pre = " <> ";
                strLike_suf = "";
                break;
            }
            case "<": {
                strLike_pre = " < ";
                strLike_suf = "";
                break;
            }
            case "<=": {
                strLike_pre = " <= ";
                strLike_suf = "";
                break;
            }
            case ">": {
                strLike_pre = " > ";
                strLike_suf = "";
                break;
            }
            case ">=": {
                strLike_pre = " >= ";
                strLike_suf = "";
                break;
            }
            case "^": {
                strLike_pre = " like ";
                strLike_suf = "";
                value = value + "%";
                break;
            }
            case "!^": {
                strLike_pre = " not like ";
                strLike_suf = "";
                value = value + "%";
                break;
            }
            case "$": {
                strLike_pre = " like ";
                strLike_suf = "";
                value = "%" + value;
                break;
            }
            case "!$": {
                strLike_pre = " not like ";
                strLike_suf = "";
                value = "%" + value;
                break;
            }
            case "in": {
                // The list text goes straight into the SQL; clearing value means no parameter is
                // added for it.
                strLike_pre = " in (" + value + ") ";
                strLike_suf = "";
                value = "";
                break;
            }
            case "!in": {
                strLike_pre = " not in (" + value + ") ";
                strLike_suf = "";
                value = "";
                break;
            }
        }


        // Operators containing "in" were fully written by the switch, so no '?' or parameter is
        // added for them.
        if (optr.indexOf("in") == -1) {
            // 值为0时同时匹配为 null 的记录
            if ("bCheckBox".equals(xtype) && value instanceof Number && ((Number)value).intValue() == 0  || value instanceof String && "0".equals(value) ) {
                strConditions.append("  ").append("(" + field + " is null or ").append(field).append(strLike_pre).append("?").append(strLike_suf).append(")");
            } else if (!ignoreCase && value instanceof String){
                // Only reached when a caller passes ignoreCase false and the value is a string.
                strConditions.append(" binary ").append(field).append(strLike_pre).append("?").append(strLike_suf);
            } else {
                strConditions.append("  ").append(field).append(strLike_pre).append("?").append(strLike_suf);
            }
            // Date types add the parsed Date object rather than the request text.
            lstParams.add(value);
        } else {
            strConditions.append("  ").append(field).append(strLike_pre).append(strLike_suf);
        }

        String result = strConditions.toString();

        //考虑到前端传入的可能是 like '%?%' 诸如此类模糊查询且中间带有 '/' 的情况
        //采取此方案来保证不会进入SQL可能会犯的陷阱
        if (result.contains("/%") || result.contains("/_") || result.contains("//")
                ||  value instanceof String && (  ((String)value).contains("/%")
                                                || ((String)value).contains("/_")
                                                || ((String)value).contains("//")) ) {
            result += " ESCAPE '/'";
        }
        return result;

    }

    /**
     * String.matches needs the whole name to fit the pattern, and null is rejected. The name is
     * returned so the call can be used inline. A failure throws the same BizException key as a
     * failed query.
     */
    private static String checkSqlName(String name, String pattern) {
        if (name == null || !name.matches(pattern)) {
            throw new BizException("BIZ_KEY_QUERY_ERROR");
        }
        return name;
    }

    /**
     * Reparses sql after replacefullWidthSpace and, for a plain select, replaces its select list
     * with the single item 1 while keeping from, where and order by. The result is the parser's
     * reprint, so spacing and case may differ from the input. A union or other non-plain body is
     * reprinted unchanged. Text that fails to parse, or is not a select and so fails the cast, is
     * logged at debug and returned as given.
     */
    public static String getCountSql(String sql)  {
        // 把查询列替换为 1 来构造count语句，解析失败时返回原sql
        try {
            Statement stmt = CCJSqlParserUtil.parse(StringUtil.replacefullWidthSpace(sql));
            Select select = (Select) stmt;
            SelectBody selectBody = select.getSelectBody();
            if(selectBody instanceof PlainSelect) {
                List selectItem = new ArrayList();
                SelectExpressionItem item = new SelectExpressionItem();
                Column col = new Column(null, "1");
                item.setExpression(col);
                selectItem.add(item);
                ((PlainSelect) selectBody).setSelectItems(selectItem);
            }
            return select.toString();
        } catch (Throwable e) {
            tracer.debug("Error during process sqlstr:", e);
        }
        return sql;
    }
}
