/*
 * Calls ThreadLocalHelper.clearAllThreadLocal at the end of every request; the @WebListener
 * annotation registers it with the container.
 */
package com.zaldefen.scdp.framework.listener;

import com.zaldefen.scdp.framework.helper.ThreadLocalHelper;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;

/**
 * 清理线程变量
 */
@WebListener
public class ScdpServletRequestListener implements ServletRequestListener {

    /**
     * 清理线程变量，防止内存泄漏
     */
    public void requestDestroyed(ServletRequestEvent sre) {
        ThreadLocalHelper.clearAllThreadLocal();
    }

    /**
     * Nothing is done when a request starts; all cleanup is in requestDestroyed.
     */
    public void requestInitialized(ServletRequestEvent sre) {
    }
}
