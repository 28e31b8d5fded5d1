package com.zaldefen.scdp.framework.core.persistence.intf;

import com.zaldefen.scdp.framework.bo.QueryCondition;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.type.Type;

/**
 * Every operation ends with varargs, so callers may pass none. The findByAnyFields and
 * findByNativeSQL overloads take the paging start and limit there; all other methods take
 * session factory names. Sessions and result types are Hibernate's, so callers of getSession
 * and of the typed findByNativeSQL overloads depend on Hibernate directly.
 */
public interface PersistenceCrudManager {


    /**
     * Declared result type passed as retType to getDataFromProcOrFunc. Besides scalar SQL types it
     * includes CLOB and CURSOR, and NONE for calls whose result the caller does not take.
     */
    public enum RETURN_DATA_TYPE{
        NONE,
        CHAR,
        VARCHAR,
        NUMBER,
        DECIMAL,
        INTEGER,
        FLOAT,
        REAL,
        DOUBLE,
        DATE,
        TIME,
        TIMESTAMP,
        CLOB,
        CURSOR
    }

    /**
     * 获取数据连接
     * @return
     * @param dbList 需要使用的数据库连接
     */
    public Session getSession( String... dbList);

    /**
     * 插入单条记录到表中。
     *
     * @param obj    BO
     * @param dbList
     */
    public Object insert( Object obj, String... dbList );

    /**
     * 插入多条记录到表中
     *
     * @param objs   多条记录
     * @param dbList
     */
    public List batchInsert( List objs, String... dbList );


    /**
     * 更新一条到表中。
     *
     * @param obj    BO
     * @param dbList
     */
    public void update( Object obj, String... dbList );

    /**
     * 更新多条记录到表中。
     *
     * @param objs   与记录一一对应的BO
     * @param dbList
     */
    public void batchUpdate( List objs, String... dbList );


    /**
     * 逻辑删除一条记录。
     * 根据obj的主键
     * @param obj    BO对象
     * @param dbList
     */
    public void invalid( Object obj, String... dbList );

    /**
     * 逻辑删除多条记录
     * 根据obj的主键
     * @param objs   BO对象
     * @param dbList
     */
    public void batchInvalid( List objs, String... dbList );


    /**
     * 删除单条记录，根据主键
     *
     * @param obj    BO对象
     * @param dbList
     */
    public void delete( Object obj, String... dbList );

    /**
     * 删除多条记录。根据主键
     *
     * @param objs   BO对象
     * @param dbList
     */
    public void batchDelete( List objs, String... dbList );


    /**
     * 根据条件删除表中数据
     *
     * @param tableClazz
     * @param strPk
     * @param parameterValues
     * @param isLogic           是否逻辑删除
     * @param dbList
     */
    public void batchDeleteByNativeSQL( Class tableClazz, String strPk, List parameterValues, boolean isLogic, String... dbList );

    /**
     * 根据主键查询数据
     *
     * @param clazz  映射类
     * @param id     主键
     * @param dbList
     *
     * @return Object
     */
    public <T> T findByPK( Class<T> clazz, Serializable id, String... dbList );

    /**
     * 根据字段动态查询记录集
     *
     * @param clazz
     * @param queryFields
     * @param orderStrs
     * @param splitPage
     *
     * @return
     */
    public <T> List<T> findByAnyFields( Class<T> clazz, Map<String, Object> queryFields, String orderStrs, Integer... splitPage );

    /**
     * 根据字段动态查询记录集
     *
     * @param clazz
     * @param queryFields
     * @param orderBy
     * @param sessionFactory
     * @param splitPage
     *
     * @return
     */
    public <T> List<T> findByAnyFields( Class<T> clazz, Map<String, Object> queryFields, String orderBy, String sessionFactory, Integer... splitPage);

    /**
     *
     * @param clazz
     * @param queryFields
     * @param orderBy
     * @param splitPage
     * @param <T>
     * @return
     */
    public <T> List<T> findByAnyFields( Class<T> clazz, List<QueryCondition> queryFields, String orderBy, Integer... splitPage );

    /**
     *
     * @param clazz
     * @param queryFields
     * @param orderBy
     * @param sessionFactory
     * @param splitPage
     * @param <T>
     * @return
     */
    public <T> List<T> findByAnyFields( Class<T> clazz, List<QueryCondition> queryFields, String orderBy, String sessionFactory, Integer... splitPage );


    /**
     * 根据SQL语句动态查询记录集
     *
     * @param daoMeta
     * @param splitPage
     *
     * @return
     */
    public List<Map<String, Object>> findByNativeSQL( DAOMeta daoMeta, Integer... splitPage );


    /**
     * 根据SQL语句动态查询记录集
     *
     * @param daoMeta
     * @param types:查询结果数据类型
     * @param splitPage
     *
     * @return
     */
    public List<Map<String, Object>> findByNativeSQL( DAOMeta daoMeta, Map<String, Type> types, Integer... splitPage );

    /**
     * 根据SQL语句动态查询记录集
     *
     * @param daoMeta
     * @param splitPage
     *
     * @return
     */
    public List<Map<String, Object>> findByNativeSQL( DAOMeta daoMeta, String sessionFactory, Integer... splitPage );


    /**
     * 根据SQL语句动态查询记录集
     *
     * @param daoMeta
     * @param types:查询结果数据类型
     * @param splitPage
     *
     * @return
     */
    public List<Map<String, Object>> findByNativeSQL( DAOMeta daoMeta, Map<String, Type> types, String sessionFactory, Integer... splitPage );

    /**
     * @param daoMeta
     * @param dbList
     *
     * @return
     */
    public Integer findCountByNativeSQL( DAOMeta daoMeta, String... dbList );

    /**
     * @param daoMeta
     * @param dbList
     *
     * @return
     */
    public Integer updateByNativeSQL( DAOMeta daoMeta, String... dbList );


    /**
     * 执行过程：
     *
     * @param daoMeta
     * @param isFunction 类型为函数
     * @param dbList
     *
     * @deprecated 弃用
     */
    @Deprecated
    public List<Map<String, Object>> callProc( DAOMeta daoMeta, boolean isFunction, String... dbList );

    /**
     * 获取存储过程、函数返回结果
     * @param procOrFuncName
     * @param params
     * @param retType
     * @param dbName
     * @return
     */
    public Object getDataFromProcOrFunc(String procOrFuncName, List params,  RETURN_DATA_TYPE retType, String... dbName) ;

    /**
     * Same DAOMeta and selector arguments and Integer result as updateByNativeSQL; only the method
     * name marks it as the batch form.
     */
    public Integer batchUpdateByNativeSQL(DAOMeta daoMeta, String... dbList);

    /**
     * 执行DDL语句
     * @param sentence
     * @param dbList
     */
    public void execDDL(String sentence, String... dbList);

}
