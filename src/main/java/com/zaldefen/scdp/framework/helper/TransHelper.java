package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.transaction.TransCallback;

import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;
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
            // True when a transaction is active on this thread, whether this method or an outer
            // caller started it; any throwable here yields false.
            inTrans = TransactionSynchronizationManager.isActualTransactionActive();
        }
        catch (Throwable ignored)
        {
        }
        return inTrans;

    }
}
