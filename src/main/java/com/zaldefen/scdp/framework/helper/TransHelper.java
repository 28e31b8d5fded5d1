package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.transaction.TransCallback;

import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class TransHelper
{
    /**
     * 普通事务
     * <p>
     * doInTrans, Normal Transaction
     *
     * @param callback
     *
     * @return
     */
    public static Object doInTrans(TransCallback callback)
    {
        // When already inside a transaction, the callback runs directly and joins it.
        if (isInTrans())
        {
            return callback.doIntrans();
        }
        else
        {
            // The bean must be a JtaTransactionManager, or the cast throws.
            JtaTransactionManager tm = (JtaTransactionManager) BeanFactory.getBean("transactionManager");

            TransactionTemplate tt = new TransactionTemplate(tm);

            return tt.execute(transactionStatus -> callback.doIntrans());

        }
    }


    /**
     * 判断是否存在事务
     *
     * @return
     */
    public static boolean isInTrans() {
        boolean inTrans = false;
        try
        {
            // Spring throws when no transaction is bound; any throwable here yields false. The
            // result is true only when the status reports a new transaction.
            inTrans = TransactionAspectSupport.currentTransactionStatus().isNewTransaction();
        }
        catch (Throwable ignored)
        {
        }
        return inTrans;

    }
}
