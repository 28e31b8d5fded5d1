/*
 * Removes the calling thread's values from five ThreadLocal holders (session factory, action,
 * message, user and table filter) and then logs a debug line. Other threads' values are untouched.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.actionfacade.ActionThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.MessageThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.SessionFactoryThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.UserThreadLocal;
import com.zaldefen.scdp.framework.core.dao.impl.TableFilterThreadLocal;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

public class ThreadLocalHelper
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(ThreadLocalHelper.class);

    /**
     * 清除所有ThreadLocal
     */
    public static void clearAllThreadLocal()
    {
        SessionFactoryThreadLocal.getInstance().remove();
        ActionThreadLocal.getInstance().remove();
        MessageThreadLocal.getInstance().remove();
        UserThreadLocal.getInstance().remove();
        TableFilterThreadLocal.getInstance().remove();

        // Logged only after all five removals return. An exception from any removal skips the ones
        // after it and this message.
        tracer.debug("All ThreadLocals has been cleared.");
    }
}
