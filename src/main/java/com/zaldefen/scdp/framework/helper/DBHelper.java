/*
 * Reads database structure through JDBC metadata and returns it as plain lists and maps.
 * Connections come from the DataSource behind the current Hibernate session factory unless the
 * caller passes one in the varargs. The closeConnect flag on the key and metadata lookups lets
 * callers reuse one connection across many tables; the whole-database scans close the connection
 * they used when done, including one passed in. Column types are sorted into String, number, Date
 * and Byte[] using a lazily built map that merges an optional dbFieldTypeMapping.xml with built-in
 * defaults, and numbers are narrowed by precision and scale. The database version is queried once
 * per session factory and kept in a concurrent map.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.dom4j.Document;
import org.dom4j.Element;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate4.SessionFactoryUtils;

/**
 * DB操作
 */
public class DBHelper {

    /**
     * Limits DatabaseMetaData.getTables to ordinary tables, excluding views and other object
     * types.
     */
    private static final String TABLE_TYPE = "TABLE";

    /**
     * Regular expression read once at class load; initDBTableNameCache applies it only when it is
     * non-empty.
     */
    private static final String TABLE_NAME_PATTEN = SysconfigHelper.getTableNamePatten();

    /**
     * Keyed by session factory name, holding the ComparableVersion read for that database.
     */
    private static final Map DB_VERSION_MAP = new ConcurrentHashMap();

    private static ILogTracer tracer = LogTracerFactory.getInstance(DBHelper.class);

    /**
     * Category name to upper-case type names; null until loadFieldTypeMapping publishes a fully
     * built map with one volatile write.
     */
    private static volatile Map<String, Set<String>> fieldTypeMap = null;

    /**
     * The index order pairs with the rows of defaultFieldType and with the fixed indexes checked
     * in getTableMetaFromDB.
     */
    private static String[] fieldTypeCategory = {"string", "number", "date", "binary"};

    /**
     * Row i lists built-in type names for category i; they are added even when the XML mapping
     * exists.
     */
    private static String[][] defaultFieldType = new String[][]{
            {"VARCHAR", "VARCHAR2", "NVARCHAR2", "TEXT", "CLOB", "NCLOB", "CHAR"},
            {"DECIMAL", "INT", "BIGINT", "NUMBER", "FLOAT", "DOUBLE"},
            {"DATE", "DATETIME"},
            {"BLOB"}
    };

    private DBHelper() {
    }

    /**
     * 获取数据库连接
     *
     * @return
     */
    public static Connection getDBConnection() {
        //如果使用了多个数据库，需要设置sessionFactoryName选择需要的session
        SessionFactory sessionFactory = (SessionFactory) BeanFactory.getBean(SessionFactoryHelper.getCurrentSessionFactoryName());
        // The current session factory name decides which database the connection points to.
        DataSource dataSource = SessionFactoryUtils.getDataSource(sessionFactory);
        Connection conn = null;
        try {
            // On failure the exception is printed and null is returned to the caller.
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conn;
    }

    public static Session getSession() {
        // The cast requires the "persistenceCrudManager" bean to be the Hibernate implementation.
        HibernateCrudManagerImpl hibernateCrudManager = (HibernateCrudManagerImpl) BeanFactory
                .getBean("persistenceCrudManager");
        return hibernateCrudManager.getSession();
    }

    /**
     * 获取所有表名
     *
     * @param conns Connection，如果没有传的情况下，默认获取一个新的Connection
     * @return
     */
    public static List<String> getAllTablesName(Connection... conns) {

        List<String> tableList = new ArrayList();

        Connection conn = getConn(conns);
        ResultSet rs = null;

        try {
            rs = getTable(conn);

            while (rs.next()) {
                String tableName = (String) rs.getObject("TABLE_NAME");
                // Names are upper-cased, whatever case the driver reports.
                tableList.add(tableName.toUpperCase());
            }

        } catch (SQLException e) {
            tracer.error("Fail to get All Table Name", e);
        } finally {
            // Closes the connection whether it was opened here or passed in.
            closeConnection(conn, rs);

        }

        return tableList;
    }

    /**
     * 获取表主键（可以多个）
     *
     * @param tableName
     * @return
     */
    public static String getTablePK(String tableName, boolean closeConnect, Connection... conns) {

        tracer.debug("Get Table PK for " + tableName);

        // Stays empty when the table has no primary key or the lookup fails.
        String strPk = "";

        Connection conn = getConn(conns);

        ResultSet rs = null;
        try {

            DatabaseMetaData meta = conn.getMetaData();

            // The schema is restricted to the connected user's name, so only that user's tables
            // are searched.
            rs = meta.getPrimaryKeys(null, meta.getUserName(), tableName);

            while (rs.next()) {
                // Each column is followed by a comma and the last comma is then stripped; e.g.
                // ROLEID and ROLETYPE become "ROLEID,ROLETYPE".
                strPk += rs.getObject("COLUMN_NAME").toString() + ",";
            }

            strPk = StringUtil.replaceLast(strPk, ",", "");

        } catch (SQLException e) {
            tracer.error("Fail to get PK of table " + tableName, e);
        } finally {
            try {

                if (rs != null) {
                    rs.close();
                }

                // Only closed when asked; getAllTablePK passes false to keep its shared connection
                // open across tables.
                if ((conn != null) && closeConnect) {
                    conn.close();
                }
            } catch (SQLException e) {

                tracer.error("Error Closing DB Connection when getting PK of table " + tableName, e);

            }
        }

        return strPk;
    }

    /**
     * 获取表主键（可以多个）
     *
     * @param tableName
     * @return
     */
    public static String getTablePK(String tableName, Connection... conns) {
        return getTablePK(tableName, true, conns);
    }

    /**
     * 获取所有表主键（可以多个）
     *
     * @return [ {key:userinfo, value:userid}, {key:roleinfo,
     * value:roleid,roletype} ]
     */

    public static List getAllTablePK(Connection... conns) {

        tracer.debug("Get All Tables PK");

        List tableList = new ArrayList();

        Connection conn = getConn(conns);
        ResultSet rs = null;

        try {
            rs = getTable(conn);

            while (rs.next()) {
                String tableName = (String) rs.getObject("TABLE_NAME");

                // The key is upper-cased, but the key lookup uses the name as reported, and shares
                // this method's connection.
                Map.Entry<String, String> mapTableMeta = new AbstractMap.SimpleEntry<String, String>(
                        tableName.toUpperCase(), getTablePK(tableName, false, conn));

                tableList.add(mapTableMeta);
            }
        } catch (SQLException e) {
            tracer.warn(e);
        } finally {
            closeConnection(conn, rs);

        }

        return tableList;

    }

    /**
     * 获取表的元数据(一般到后台获取数据库的表结构，可以做为参考)
     * [{COLUMN_KEY=USERID, COLUMN_NAME=USERID, COLUMN_PRECISION=50,
     * COLUMN_TYPE=String, COLUMN_NULLABLE=0, COLUMN_SCALE=0,
     * COLUMN_ATTRIBUTE=userId},...]
     *
     * @param tableName
     * @param conns        Connection 如果不传，则自动生成一个连接
     * @return List<container>
     */
    public static List getTableMetaFromDB(String tableName, Connection... conns) {

        return getTableMetaFromDB(tableName, true, conns);
    }

    /**
     * 获取所有表（一般到后台获取数据库的表结构，可以做为参考）
     *
     * @param tables
     * @param conns
     * @return
     */
    public static Map<String, List> getTablesMeta(List<String> tables, Connection... conns) {
        tracer.debug("Start to obtain Tables meta info.");
        Map<String, List> infoMap = new HashMap();

        Iterator<String> tab = tables.iterator();
        while (tab.hasNext()) {

            String tabStr = tab.next();

            // With a supplied connection it is closed only after the last table; e.g. three tables
            // give closeConnect false, false, true. Without one, each call opens and closes its
            // own.
            infoMap.put(tabStr, getTableMetaFromDB(tabStr, conns.length == 0 || !tab.hasNext(), conns));

        }

        tracer.debug(String.format("Got %s Tables Meta info ", infoMap.size()));
        return infoMap;
    }

    /**
     * 获取表的元数据(一般前端获取数据库的表结构，可以做为参考) [{COLUMN_KEY=USERID,
     * COLUMN_NAME=USERID, COLUMN_PRECISION=50, COLUMN_TYPE=String,
     * COLUMN_NULLABLE=0, COLUMN_SCALE=0, COLUMN_ATTRIBUTE=userId},...]
     *
     * @param tableName
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List getTableMeta(String tableName) {
        // Served from the "CACHE_TABLE_META" cache instead of querying the database directly.
        return (List) CacheHelper.getValue("CACHE_TABLE_META", tableName, true).getCacheResult();
    }

    /**
     * 获取表的元数据(一般到后台获取数据库的表结构，可以做为参考) [{COLUMN_KEY=USERID,
     * COLUMN_NAME=USERID, COLUMN_PRECISION=50, COLUMN_TYPE=String,
     * COLUMN_NULLABLE=0, COLUMN_SCALE=0, COLUMN_ATTRIBUTE=userId},...]
     *
     * @param tableName
     * @param closeConnect <p>
     *                     如果调用完对此方法，执行连续多次后立马调用数据库连接操作，此时建议此参数为false类似（for循环）
     *                     </p>
     * @param conns        Connection 如果不传，则自动生成一个连接
     * @return List<container>
     */

    public static List getTableMetaFromDB(String tableName, boolean closeConnect, Connection... conns) {
        tracer.debug("Get Table Meta for " + tableName + ", closeConnect: " + closeConnect);

        // Lazy load on first use; later calls reuse the published map.
        if (fieldTypeMap == null)
            loadFieldTypeMapping();

        Connection conn = getConn(conns);

        List lstFields = new ArrayList();

        try (Statement st = conn.createStatement()) {
            ResultSetMetaData rsmd = null;
            // The condition matches no rows, so only the column metadata of the result is read.
            ResultSet rs = st.executeQuery("select * from " + tableName + " where 1 <> 1");

            rsmd = rs.getMetaData();

            int columCount = rsmd.getColumnCount();

            // JDBC column indexes start at 1.
            for (int i = 1; i <= columCount; i++) {
                Map mapItem = new HashMap();

                //name
                String strColumnName = rsmd.getColumnName(i);
                strColumnName = strColumnName.toUpperCase();
                mapItem.put("COLUMN_NAME", strColumnName);
                //precision
                int precision = rsmd.getPrecision(i);
                mapItem.put("COLUMN_PRECISION", precision);
                //scale (obtain the precision(after point of number))
                int scale = rsmd.getScale(i);
                mapItem.put("COLUMN_SCALE", scale);
                //nullable : if the field is null or not
                int nullable = rsmd.isNullable(i);
                mapItem.put("COLUMN_NULLABLE", nullable);
                //column key : all as the db name
                mapItem.put("COLUMN_KEY", strColumnName.toUpperCase());
                //column attribute : the field name will be used in the object like EntityTest
                mapItem.put("COLUMN_ATTRIBUTE", StringUtil.camelAndRemoveUnderline(strColumnName));
                //column type
                String strColumnType = rsmd.getColumnTypeName(i);

                // Categories are checked in order; the driver's type name is compared exactly,
                // while the sets hold upper-case names.
                if (fieldTypeMap.get(fieldTypeCategory[0]).contains(strColumnType)) { //string :String
                    mapItem.put("COLUMN_TYPE", "String");
                } else if (fieldTypeMap.get(fieldTypeCategory[1]).contains(strColumnType)) { //number
                    // E.g. NUMBER(10,2) has scale 2 and becomes BigDecimal, as does any precision
                    // above 18; NUMBER(12,0) becomes Long; NUMBER(5) becomes Integer; precision 0
                    // with scale 0 reaches the exception.
                    if (scale != 0 || precision > 18) { //Big Decimal
                        mapItem.put("COLUMN_TYPE", "BigDecimal");
                    } else if (precision <= 18 && precision > 9) { // long
                        mapItem.put("COLUMN_TYPE", "Long");
                    } else if (precision <= 9 && precision > 0) { // int
                        mapItem.put("COLUMN_TYPE", "Integer");
                    } else { //otherwise exception
                        throw new BizException("ILLEGAL_DATA_TYPE");
                    }
                } else if (fieldTypeMap.get(fieldTypeCategory[2]).contains(strColumnType)) { //Date
                    mapItem.put("COLUMN_TYPE", "Date");
                } else if (fieldTypeMap.get(fieldTypeCategory[3]).contains(strColumnType)) {//binary
                    //Here we use map to store the metainfo. So if we found the field like blob, here we just use a simple byte array to declared
                    //So we will not consider the length of the bytes
                    mapItem.put("COLUMN_TYPE", "Byte[]");
                } else {
                    throw new BizException("ILLEGAL_DATA_TYPE");
                }

                lstFields.add(mapItem);
            }
        } catch (Exception e) {
            // Every failure in the block, including these BizExceptions and SQL errors, leaves as
            // a SysException "ILLEGAL_DATA_TYPE" wrapping the cause.
            throw new SysException("ILLEGAL_DATA_TYPE", e);
        } finally {

            try {
                // The Statement is closed by try-with-resources regardless; the connection only
                // when closeConnect is true.
                if ((conn != null) && closeConnect)
                    conn.close();
            } catch (SQLException e) {
                tracer.error("Error Closing DB Connection when getting meta of table " + tableName, e);
            }
        }

        return lstFields;

    }

    /**
     * 获取所有表（一般前端获取数据库的表结构，可以做为参考）
     *
     * @return [ {key:user_info, value:{列名,列类型}},
     * {key:role_info,value:{列名,列类型}} ]
     */
    public static List<Map.Entry<String, Map>> getAllTableMeta(Connection... conns) {
        tracer.debug("Get All Tables Meta");

        List tableList = new ArrayList();

        Connection conn = getConn(conns);
        ResultSet rs = null;

        try {
            rs = getTable(conn);

            while (rs.next()) {
                String tableName = (String) rs.getObject("TABLE_NAME");

                // Reuses the scan's connection without closing it; closeConnection closes it once
                // the scan ends.
                List fldList = getTableMetaFromDB(tableName, false, conn);

                Map.Entry<String, List> mapTableMeta = new AbstractMap.SimpleEntry<String, List>(
                        tableName.toUpperCase(), fldList);

                tableList.add(mapTableMeta);
            }
        } catch (SQLException e) {
            tracer.error(e);
        } finally {
            closeConnection(conn, rs);

        }

        return tableList;

    }

    /**
     * 初始化database table name
     */
    public static void initDBTableNameCache() {
        // Opens and closes its own connection.
        List<String> tableNameList = getAllTablesName();
        if (StringUtil.isNotEmpty(TABLE_NAME_PATTEN)) {
            try {
                // String.matches needs the whole upper-cased name to match; if the pattern is
                // invalid the warning is logged and the unfiltered list is cached.
                tableNameList = tableNameList.stream().filter(x -> x.matches(TABLE_NAME_PATTEN)).collect(
                        Collectors.toList());
            } catch (Exception e) {
                tracer.warn(String.format("Error filter DB Table Name. The patten is [%s].", TABLE_NAME_PATTEN), e);
            }
        }
        CacheHelper.setValue("CACHE_TABLE_NAME", "TABLENAME", tableNameList);
    }

    public static void init() {
    }

    public static ComparableVersion getDbVersion() {
        return fetchDbVersion();
    }

    private static ResultSet getTable(Connection conn) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        // Null catalog and table-name pattern mean no filter on those; the schema is the connected
        // user's name.
        return meta.getTables(null, meta.getUserName(), null, new String[]{TABLE_TYPE});
    }

    private static Connection getConn(Connection... conns) {
        // Only the first supplied connection is used; any others are ignored.
        return conns.length == 0 ? getDBConnection() : conns[0];
    }

    private static void closeConnection(Connection conn, ResultSet rs) {
        try {

            if (rs != null)
                rs.close();
            if (conn != null)
                conn.close();
        } catch (SQLException e) {
            tracer.error("Error Closing DB Connection when getting meta of All tables", e);
        }
    }

    private static ComparableVersion fetchDbVersion() {
        String sessionFactoryName = SessionFactoryHelper.getCurrentSessionFactoryName();
        // Versions are remembered per session factory, so each database is queried at most once
        // after a successful read.
        ComparableVersion dbVersion = (ComparableVersion) DB_VERSION_MAP.get(sessionFactoryName);
        if (StringUtil.isEmpty(dbVersion)) {
            // Fetch Db Version
            String queryStr = "";
            // Database types other than these three leave the query empty, and null is returned.
            switch (SessionFactoryHelper.getDBTypeBySessionFactoryName(sessionFactoryName)) {
                case "oracle":
                    queryStr = "SELECT VERSION FROM Product_component_version WHERE SUBSTR(PRODUCT, 1, 6) = 'Oracle'";
                    break;
                case "sqlserver":
                    queryStr = "SELECT @@VERSION as VERSION";
                    break;
                case "mysql":
                    queryStr = "SELECT VERSION() as VERSION";
                    break;
                default:
                    break;
            }

            if (StringUtil.isNotEmpty(queryStr)) {
                try {
                    List<Map<String, Object>> retList = PersistenceFactory.getInstance().findByNativeSQL(new DAOMeta
                            (queryStr));
                    // Parses the "version" column of the first row; on any error it is logged,
                    // nothing is cached and the next call tries again.
                    dbVersion = new ComparableVersion(retList.get(0).get("version").toString());
                    DB_VERSION_MAP.put(sessionFactoryName, dbVersion);
                } catch (Exception e) {
                    tracer.error("Error fetch Database version.", e);
                }

            }

        }
        return dbVersion;
    }

    private static void loadFieldTypeMapping() {
        // Every category starts with an empty set so later lookups by category never return null.
        Map<String, Set<String>> typeMap = new HashMap();
        for (String typeCategory : fieldTypeCategory)
            typeMap.put(typeCategory, new HashSet());

        Document xmlDoc = null;
        try {
            // A missing or unreadable file leaves only the built-in defaults.
            xmlDoc = XmlUtil.getDoc("dbFieldTypeMapping.xml");
        } catch (Exception e) {
            tracer.info("The dbFieldTypeMapping.xml is not detected, using default settings.");
        }

        if (xmlDoc != null) {

            Element rootEl = xmlDoc.getRootElement();

            for (String typeCategory : fieldTypeCategory) {

                Set<String> typeList = typeMap.get(typeCategory);
                Element categoryEle = rootEl.element(typeCategory);
                if (categoryEle != null) {
                    for (Object typeObj : categoryEle.elements("type")) {
                        Element type = (Element) typeObj;
                        // XML type names are trimmed and upper-cased to match the defaults' form.
                        typeList.add(type.getTextTrim().toUpperCase());
                    }

                }
            }
        }

        //将默认值添加到字段对应上
        for (int i = 0; i < fieldTypeCategory.length; i++) {
            for (String dbType : defaultFieldType[i]) {
                typeMap.get(fieldTypeCategory[i]).add(dbType);
            }
        }
        // Assigned only after the map is complete, so readers never see a partly filled mapping.
        fieldTypeMap = typeMap;

    }
}
