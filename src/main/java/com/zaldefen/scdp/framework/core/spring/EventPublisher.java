/*
 * Static entry point that publishes Spring application events to the web application context tied
 * to the servlet context kept by the startup listener.
 */
package com.zaldefen.scdp.framework.core.spring;

import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;

import org.springframework.context.ApplicationEvent;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * @Title 集中事件分发入口
 * @Package com.zaldefen.scdp.framework.core.spring
 * @Description 目前只在容器环境下向 WebContext 发布事件
 */

public class EventPublisher
{
    public static void publishEvent(ApplicationEvent event)
    {
        // Outside a container the event is dropped without notice; inside, the root context is
        // fetched from the stored servlet context on every call.
        if (SysconfigHelper.isContainer())
        {
            WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(InitServletContextListener.SERVLET_CONTEXT);

            context.publishEvent(event);
        }
    }
}
