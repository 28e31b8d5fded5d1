/*
 * Diagnostic job that logs the SCDP_CODE row count, the number of triggers across the framework
 * schedulers and its own job data as JSON, then reports SUCCESS.
 */
package com.zaldefen.scdp.framework.core.schedule.job;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.schedule.services.intf.JobBeanCfgService;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.JsonUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

@DisallowConcurrentExecution
public class QuartzTestJob extends BaseQuartzJob
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(QuartzTestJob.class);

    @Override
    protected String executeInternalBiz(JobExecutionContext context)
    {
        JobBeanCfgService jbcs = (JobBeanCfgService) BeanFactory.getBean("schedule-jobbeancfgservice");
        DAOMeta dao = new DAOMeta("select * from scdp_code");
        // The count comes from a native SQL query run inside the transaction opened by the base
        // class; the trigger count uses findAllTriggers, which merges both scheduler beans.
        int count = PersistenceFactory.getInstance().findCountByNativeSQL(dao);

        tracer.info(String.format("Just a test job...\nData count of SCDP_CODE: %s.\nCurrent Trigger Number: %s.\nJob Data: %s", count,
            jbcs.findAllTriggers().size(), JsonUtil.serialize(context.getJobDetail().getJobDataMap())));

        return "SUCCESS";
    }
}
