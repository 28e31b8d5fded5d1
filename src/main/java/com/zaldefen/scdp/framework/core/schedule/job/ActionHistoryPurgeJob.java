/*
 * Quartz job that calls purgeHistory on the action-history writer bean within the base job's
 * transaction and admin user context; the class annotation keeps Quartz from running the same job
 * definition twice at once.
 */
package com.zaldefen.scdp.framework.core.schedule.job;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionHistoryWriter;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

@DisallowConcurrentExecution
public class ActionHistoryPurgeJob extends BaseQuartzJob
{
    private IActionHistoryWriter ahService;

    public ActionHistoryPurgeJob()
    {
        try
        {
            // If this lookup throws, the exception is dropped and the field stays null, so every
            // run returns SKIPPED.
            ahService = (IActionHistoryWriter) BeanFactory.getBean("actionHisWriterImpl");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected String executeInternalBiz(JobExecutionContext context)
    {
        // Spring 上下文准备好了才处理
        if (ahService == null || InitServletContextListener.IS_INITING) return "SKIPPED";

        ahService.purgeHistory();
        return "SUCCESS";
    }
}
