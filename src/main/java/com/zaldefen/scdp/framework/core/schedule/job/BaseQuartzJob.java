/*
 * Base for the framework's Quartz jobs. executeInternal reads the company code from the job data
 * map and sets the thread's user to that code upper-cased plus "ADMIN". It then runs the
 * subclass's executeInternalBiz through TransHelper.doInTrans and stores a non-empty return string
 * as the job result. Any exception is logged and rethrown as SysException, and the finally block
 * clears all thread locals so the user does not stay on the Quartz worker thread.
 */
package com.zaldefen.scdp.framework.core.schedule.job;

import com.zaldefen.scdp.framework.core.actionfacade.UserThreadLocal;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.ThreadLocalHelper;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.util.StringUtil;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public abstract class BaseQuartzJob extends QuartzJobBean
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(BaseQuartzJob.class);

    @Override
    public void executeInternal(JobExecutionContext context) throws JobExecutionException
    {
        try
        {
            JobDetail detail = context.getJobDetail();

            // 获取用户背景信息
            String company = detail.getJobDataMap().getString("JOB_PARAM_COMPANY_CODE");

            tracer.debug(String.format("Invoking executeInternalBiz for [%s], Job Name [%s], Company [%s]", getClass(), detail.getKey().getName(), company));

            // 以公司管理员身份执行
            UserThreadLocal.getInstance().set(company.toUpperCase() + "ADMIN");

            // 事务处理
            String result = (String) TransHelper.doInTrans(() -> executeInternalBiz(context));
            if (StringUtil.isNotEmpty(result)) context.setResult(result);

            tracer.debug("Job execution result: " + result);
        }
        catch (Exception e)
        {
            tracer.error("Quartz job execution error", e);
            throw new SysException(e.getMessage(), e);
        }
        finally
        {
            ThreadLocalHelper.clearAllThreadLocal();
        }
    }

    protected abstract String executeInternalBiz(JobExecutionContext context);
}
