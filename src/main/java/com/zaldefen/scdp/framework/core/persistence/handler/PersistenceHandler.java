/*
 * An AspectJ aspect wraps the CRUD and native-SQL methods of HibernateCrudManagerImpl, runs each
 * target call, and writes one log message per call describing what was done. Each advice builds a
 * "[Type method]" header, calls proceed(), then appends entity details, primary keys, conditions
 * or result counts. Success goes to debug and failure goes to error. A BizException is rethrown
 * unchanged, and any other Throwable is wrapped in SysException. Entity fields are rendered by
 * getPojoDetailString, which prints them outside product mode or when the call failed, and prints
 * only empty brackets otherwise.
 */
package com.zaldefen.scdp.framework.core.persistence.handler;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("singleton")
@Component("persistenceHandler")
@Aspect
public class PersistenceHandler {
    /**
     * One static tracer is shared by every advice method, and all log output in this class goes
     * through it.
     */
    private static ILogTracer tracer = LogTracerFactory.getInstance(PersistenceHandler.class);

    /**
     * <p>Description:</p>找到修改操作对应的操作表名
     */
    private static String findCacheTablesForUpdate(String strSQL) {
        // Returns "" for null or empty SQL, or when no keyword pattern matches. The update, delete
        // and insert checks run in that order without else, so when several keywords occur, the
        // last matching branch decides the result.
        String tableName = "";

        if (StringUtil.isNotEmpty(strSQL)) {
            strSQL = strSQL.toLowerCase();

            // update
            if (strSQL.contains("update")) {
                // Example: "update t_user set a=1" gives indexUpdate 0, then "set" is searched
                // from 6, and substring(6, indexSet).trim() yields "t_user". The +6 skips the
                // length of "update".
                int indexUpdate = strSQL.indexOf("update"); // update指令
                int indexSet = strSQL.indexOf("set", indexUpdate + 6);
                if (indexSet != -1) { // update [不带别名]
                    tableName = strSQL.substring(indexUpdate + 6, indexSet).trim();
                }
            }

            // delete
            if (strSQL.contains("delete")) {
                // Example: "delete from t_a where id=?" takes the text between "from"+4 and
                // "where", giving "t_a". Without a where clause, everything after "from" is taken.
                int indexFrom = strSQL.indexOf("from"); // from指令
                int indexWhere = strSQL.indexOf("where", indexFrom + 4);
                if (indexWhere != -1) { // from with where
                    tableName = strSQL.substring(indexFrom + 4, indexWhere).trim();
                } else { // from [without where]
                    tableName = strSQL.substring(indexFrom + 4).trim();
                }
            }

            // insert
            if (strSQL.contains("insert")) {
                // Example: "insert into t_b (a) values(?)" takes the text between "into"+4 and the
                // first "(" after it, giving "t_b". If there is no parenthesis, the name is not
                // set by this branch.
                int indexInto = strSQL.indexOf("into"); // insert指令
                int index = strSQL.indexOf("(", indexInto + 4); // insert指令后面的“(”符号的索引
                if (index != -1) { // insert into 带()
                    tableName = strSQL.substring(indexInto + 4, index).trim();
                }
            }
        }
        // The SQL was lowercased, so the returned name is always lowercase.
        return tableName;
    }

    /**
     * Advises insert; args[0] must be a non-null entity because its class is read before the call.
     * The primary key returned by the target is passed back to the caller unchanged.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.insert(..))")
    public Object aroundInsert(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        Object obj = args[0];
        Class<?> objClass = obj.getClass();
        String objSimpleName = objClass.getSimpleName();
        String methodName = jp.getSignature().getName();
        StringBuilder strMsg = new StringBuilder();
        strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append("]").append("\n");
        try {
            Object retValue = jp.proceed();
            // The entity is rendered after proceed(), so the log shows its field values as they
            // are once the target has run.
            String objDetail = getPojoDetailString(obj, false);
            strMsg.append(objDetail);
            strMsg.append("\n[PK=").append(retValue).append("]");
            tracer.debug(strMsg.toString());
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            String objDetail = getPojoDetailString(obj, true);
            strMsg.append(objDetail);
            tracer.error(strMsg.toString());
            // Every other failure is logged with full entity details, which are printed even in
            // product mode, then wrapped.
            throw new SysException(th);
        }
    }

    /**
     * Advises batchInsert; the header uses the class of the first list element, which assumes a
     * homogeneous list.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.batchInsert(..))")
    public List aroundBatchInsert(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        List objList = (List) args[0];
        List lstPks = new ArrayList<>();
        StringBuilder strMsg = new StringBuilder();
        // With a null or empty list, proceed() is not called and the empty lstPks list is
        // returned.
        if (ListUtil.isNotEmpty(objList)) {
            Class<?> objClass = objList.get(0).getClass();
            String objSimpleName = objClass.getSimpleName();
            String methodName = jp.getSignature().getName();
            strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append("]");
            try {
                // The target's return value is taken as the list of generated keys and logged via
                // its toString.
                lstPks = (List) jp.proceed();
                strMsg.append(getPojoListDetailString(objList, false));
                strMsg.append("\n").append(lstPks.toString());
                // The count logged is the input list size, not the size of the returned key list.
                strMsg.append("\n[").append(objList.size()).append(" records inserted!]");
                tracer.debug(strMsg.toString());
                return lstPks;
            } catch (BizException e) {
                throw e;
            } catch (Throwable th) {
                strMsg.append(getPojoListDetailString(objList, true));
                tracer.error(strMsg.toString());
                throw new SysException(th);
            }
        }
        return lstPks;
    }

    /**
     * Single-entity update uses the shared baseAround flow.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.update(..))")
    public void aroundUpdate(ProceedingJoinPoint jp) {
        baseAround(jp);
    }

    /**
     * Same pattern as batchInsert, but the target result is ignored. The target runs only for a
     * non-empty list.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.batchUpdate(..))")
    public void aroundBatchUpdate(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        List objList = (List) args[0];
        StringBuilder strMsg = new StringBuilder();
        if (ListUtil.isNotEmpty(objList)) {
            Class<?> objClass = objList.get(0).getClass();
            String objSimpleName = objClass.getSimpleName(); // 取得对象的简单类名
            String methodName = jp.getSignature().getName();
            strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append("]");
            try {
                jp.proceed();
                strMsg.append(getPojoListDetailString(objList, false));
                strMsg.append("\n[").append(objList.size()).append(" records updated!]");
                tracer.debug(strMsg.toString());
            } catch (BizException e) {
                throw e;
            } catch (Throwable th) {
                strMsg.append(getPojoListDetailString(objList, true));
                tracer.error(strMsg.toString());
                throw new SysException(th);
            }

        }
    }

    /**
     * Advises invalid with the shared single-entity flow.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.invalid(..))")
    public void aroundVoid(ProceedingJoinPoint jp) {
        baseAround(jp);
    }

    /**
     * Batch invalid follows the batch pattern: a header from the first element's class, then
     * per-record details and a count.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.batchInvalid(..))")
    public void aroundBatchInvalid(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        List objList = (List) args[0];
        StringBuilder strMsg = new StringBuilder();
        if (ListUtil.isNotEmpty(objList)) {
            Class<?> objClass = objList.get(0).getClass();
            String objSimpleName = objClass.getSimpleName();
            String methodName = jp.getSignature().getName();
            strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append("]");
            try {
                jp.proceed();
                strMsg.append(getPojoListDetailString(objList, false));
                strMsg.append("\n[").append(objList.size()).append(" records invalided!]");
                tracer.debug(strMsg.toString());
            } catch (BizException e) {
                throw e;
            } catch (Throwable th) {
                strMsg.append(getPojoListDetailString(objList, true));
                tracer.error(strMsg.toString());
                throw new SysException(th);
            }
        }
    }

    /**
     * Single-entity delete reuses baseAround.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.delete(..))")
    public void aroundDelete(ProceedingJoinPoint jp) {
        baseAround(jp);
    }

    /**
     * Batch delete follows the batch pattern. Its header, unlike the other batch headers, starts
     * with a newline.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.batchDelete(..))")
    public void aroundBatchDelete(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        List objList = (List) args[0];
        StringBuilder strMsg = new StringBuilder();
        if (ListUtil.isNotEmpty(objList)) {
            Class<?> objClass = objList.get(0).getClass();
            String objSimpleName = objClass.getSimpleName();
            String methodName = jp.getSignature().getName();
            strMsg.append("\n[").append(objSimpleName).append(" ").append(methodName).append("]");
            try {
                jp.proceed();
                strMsg.append(getPojoListDetailString(objList, false));
                strMsg.append("\n[").append(objList.size()).append(" records deleted!]");
                tracer.debug(strMsg.toString());
            } catch (BizException e) {
                throw e;
            } catch (Throwable th) {
                strMsg.append(getPojoListDetailString(objList, true));
                tracer.error(strMsg.toString());
                throw new SysException(th);
            }
        }
    }

    /**
     * Advises findByPK. args[0] is cast to Class for the name and args[1] is the key, so the
     * target's parameter order must stay (class, pk).
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.findByPK(..))")
    public Object aroundFindByPK(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        Object objClass = args[0];
        String objSimpleName = ((Class<?>) objClass).getSimpleName();
        Object pkObj = args[1];
        StringBuilder strMsg = new StringBuilder();
        strMsg.append("\n[").append(objSimpleName).append(" ").append(methodName).append("]").append("\n");

        strMsg.append(" [PK=").append(pkObj).append("]").append("\n");
        Object retValue = null;
        try {
            retValue = jp.proceed();
            // The found entity, not the argument, is rendered in the log.
            String objDetail = getPojoDetailString(retValue, false);
            strMsg.append(objDetail);
            tracer.debug(strMsg.toString());
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            // On failure retValue is still null because proceed() did not return, so the detail
            // comes from a null object.
            String objDetail = getPojoDetailString(retValue, true);
            strMsg.append(objDetail);
            tracer.error(strMsg.toString());
            throw new SysException(th);
        }
    }

    /**
     * Advises findByAnyFields. args[0] must be a Class and args[1] the condition map.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.findByAnyFields(..))")
    public Object aroundFindByAnyFields(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        Object objClass = args[0];
        String objSimpleName = ((Class<?>) objClass).getSimpleName();
        // StringUtil.replaceNull is applied before toString so that the condition text can be
        // logged.
        Object mapCondition = StringUtil.replaceNull(args[1]);
        StringBuilder strMsg = new StringBuilder();
        strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append(" ]").append("\n")
                .append("[conditions=").append(mapCondition.toString()).append("]");

        try {
            Object retValue = jp.proceed();
            // The result is cast to List to log its size, so the target must return a List.
            strMsg.append("\n<Result has ").append(((List) retValue).size()).append(" records!>");
            tracer.debug(strMsg.toString());
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            tracer.error(strMsg.toString());
            throw new SysException(th);
        }
    }

    /**
     * The message is built with a "%SQL%" placeholder, and the DAOMeta SQL text is substituted
     * only when the debug or error line is written.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.findByNativeSQL(..))")
    public Object aroundFindByNativeSQL(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        DAOMeta dao = (DAOMeta) args[0];
        Object lstCondition = StringUtil.replaceNull(dao.getLstParams());

        StringBuilder strMsg = new StringBuilder();
        // Bound parameters come from dao.getLstParams() and are logged on both paths regardless of
        // product mode.
        strMsg.append("[").append(methodName).append("]").append("\n").append("[").append("%SQL%").append(" ]").append("\n")
                .append("[conditions=").append(lstCondition).append("]");

        try {
            Object retValue = jp.proceed();
            strMsg.append("\n<Result has ").append(((List) retValue).size()).append(" records!>)");
            // Example: a query returning 3 rows logs "[findByNativeSQL]", the SQL line, the
            // conditions, and "<Result has 3 records!>)".
            tracer.debug(strMsg.toString().replace("%SQL%", dao.getStrSql()));
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            tracer.error(strMsg.toString().replace("%SQL%", dao.getStrSql()));
            throw new SysException(th);
        }
    }

    /**
     * Same layout as findByNativeSQL, but the target returns a count rather than a list.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.findCountByNativeSQL(..))")
    public Object aroundFindCountByNativeSQL(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        DAOMeta dao = (DAOMeta) args[0];
        Object lstCondition = StringUtil.replaceNull(dao.getLstParams());

        StringBuilder strMsg = new StringBuilder();
        strMsg.append("[").append(methodName).append("]").append("\n").append("[").append("%SQL%").append(" ]").append("\n")
                .append("[conditions=").append(lstCondition).append("]");

        try {
            Object retValue = jp.proceed();
            // retValue is appended as is, so the logged number is the count itself.
            strMsg.append("\n<Result has ").append(retValue).append(" records!>)");
            tracer.debug(strMsg.toString().replace("%SQL%", dao.getStrSql()));
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            tracer.error(strMsg.toString().replace("%SQL%", dao.getStrSql()));
            throw new SysException(th);
        }
    }

    /**
     * The SQL is written into the message directly rather than through a placeholder. The return
     * value is logged as the number of affected records.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.updateByNativeSQL(..))")
    public Object aroundUpdateByNativeSQL(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        DAOMeta dao = (DAOMeta) args[0];
        Object lstCondition = StringUtil.replaceNull(dao.getLstParams());

        StringBuilder strMsg = new StringBuilder();
        // Conditions are logged in every mode here, unlike the batch variant below.
        strMsg.append("[").append(methodName).append("] [").append(dao.getStrSql()).append(" ]").append("\n").append("[conditions=")
                .append(lstCondition).append("]");
        try {
            Object retValue = jp.proceed();
            strMsg.append("\n<").append(retValue).append(" records updated!>");
            tracer.debug(strMsg.toString());
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            tracer.error(strMsg.toString());
            throw new SysException(th);
        }
    }

    /**
     * Advises batchUpdateByNativeSQL with the same header and return logging as updateByNativeSQL.
     */
    @Around("execution(* com.zaldefen.scdp.framework.core.persistence.impl.HibernateCrudManagerImpl.batchUpdateByNativeSQL(..))")
    public Object aroundBatchUpdateByNativeSQL(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        String methodName = jp.getSignature().getName();
        DAOMeta dao = (DAOMeta) args[0];
        Object lstCondition = StringUtil.replaceNull(dao.getLstParams());

        StringBuilder strMsg = new StringBuilder();
        strMsg.append("[").append(methodName).append("] [").append(dao.getStrSql()).append(" ]");
        // Bound parameters appear in the success line only outside product mode. The failure path
        // shows them in either mode.
        if (!SysconfigHelper.isProductMode()) {
            strMsg.append("\n").append("[conditions=").append(lstCondition).append("]");
        }
        try {
            Object retValue = jp.proceed();
            strMsg.append("\n<").append(retValue).append(" records updated!>");
            tracer.debug(strMsg.toString());
            return retValue;
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            if (SysconfigHelper.isProductMode()) {
                strMsg.append("\n").append("[conditions=").append(lstCondition).append("]");
            }
            tracer.error(strMsg.toString());
            throw new SysException(th);
        }
    }

    /**
     * Shared flow for single-entity operations whose target returns nothing useful: header,
     * proceed(), entity details, then the log. args[0] must be a non-null entity.
     */
    private void baseAround(ProceedingJoinPoint jp) {
        Object[] args = jp.getArgs();
        Object obj = args[0];
        Class<?> objClass = obj.getClass();
        String objSimpleName = objClass.getSimpleName();
        String methodName = jp.getSignature().getName();
        StringBuilder strMsg = new StringBuilder();
        // The header keeps a trailing newline so the detail brackets start on their own line.
        strMsg.append("[").append(objSimpleName).append(" ").append(methodName).append("]").append("\n");

        try {
            jp.proceed();
            String objDetail = getPojoDetailString(obj, false);
            strMsg.append(objDetail);
            tracer.debug(strMsg.toString());
        } catch (BizException e) {
            throw e;
        } catch (Throwable th) {
            String objDetail = getPojoDetailString(obj, true);
            strMsg.append(objDetail);
            tracer.error(strMsg.toString());
            throw new SysException(th);
        }
    }

    @SuppressWarnings("rawtypes")
    private String getPojoDetailString(Object obj, boolean isException) {
        StringBuilder strRet = new StringBuilder();
        strRet.append("[");
        // Fields are listed only outside product mode or on an exception; otherwise the result is
        // just "[]". Example output: "[code=A1,qty=3]".
        if (!SysconfigHelper.isProductMode() || isException) {
            Map map = BeanUtil.bean2Map(obj);
            if (MapUtil.isNotEmpty(map)) {
                Set set = map.keySet();
                Object[] keyArr = set.toArray();
                for (int i = 0; i < keyArr.length; i++) {
                    String strKey = (String) keyArr[i];
                    Object value = map.get(strKey);
                    // Timestamp is tested before Date because Timestamp is a subclass of Date; the
                    // Timestamp branch keeps the time while plain Dates are cut to day precision.
                    if (value instanceof java.sql.Timestamp) {
                        value = DateUtil.formatDate(new Date(((Timestamp) value).getTime()), "yyyy-MM-dd HH:mm:ss");
                    } else if (value instanceof java.util.Date) {
                        value = DateUtil.formatDate((Date) value, "yyyy-MM-dd");
                    }
                    // A value whose class simple name ends in "Id" is expanded recursively with
                    // the same isException flag, so it prints as nested brackets instead of its
                    // toString.
                    if (value != null && value.getClass().getSimpleName().endsWith("Id")) {
                        strRet.append(strKey);
                        strRet.append("=");
                        strRet.append(getPojoDetailString(value, isException));
                        // The comma goes after every key except the last by index, so the output
                        // has no trailing separator.
                        if (i < keyArr.length - 1) {
                            strRet.append(",");
                        }
                        continue;
                    }
                    strRet.append(strKey);
                    strRet.append("=");
                    strRet.append(value);
                    if (i < keyArr.length - 1) {
                        strRet.append(",");
                    }

                }
            }
        }
        strRet.append("]");
        return strRet.toString();
    }

    /**
     * Renders each list element on its own "[Record i]:" line with zero-based indexes. A null or
     * empty list yields "".
     */
    @SuppressWarnings("rawtypes")
    private String getPojoListDetailString(List obj, boolean isException) {
        StringBuilder strRet = new StringBuilder();
        if (ListUtil.isNotEmpty(obj)) {
            for (int i = 0; i < obj.size(); i++) {
                // Example: two entities give "\n[Record 0]:[...]\n[Record 1]:[...]", each produced
                // by getPojoDetailString.
                strRet.append("\n[Record ").append(i).append("]:");
                strRet.append(getPojoDetailString(obj.get(i), isException));
            }
        }
        return strRet.toString();
    }

}
