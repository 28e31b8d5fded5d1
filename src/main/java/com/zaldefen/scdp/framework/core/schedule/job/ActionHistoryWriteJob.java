/*
 * Quartz job that calls saveHistory on the action-history writer bean within the base job's
 * transaction; without the no-overlap annotation, Quartz may start overlapping runs.
 */
package com.zaldefen.scdp.framework.core.schedule.job;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionHistoryWriter;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;

import org.quartz.JobExecutionContext;

/**
 * @Title 操作历史写入任务
 * @Package com.zaldefen.scdp.framework.core.schedule.job
 */
public class ActionHistoryWriteJob extends BaseQuartzJob
{
    private IActionHistoryWriter ahService;

    public ActionHistoryWriteJob()
    {
        try
        {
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

        ahService.saveHistory();
        return "SUCCESS";
    }
}
