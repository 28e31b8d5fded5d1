/*
 * Manages Quartz jobs described by ScdpJobBeanCfg records: addJob builds a durable job with a cron
 * trigger and registers it paused, delJob and updateJob remove or rebuild it, and doStateTrigger
 * pauses, resumes or fires jobs by name. Every lookup goes through the trigger-to-scheduler map
 * from the job bean config service and matches on the trigger's job name, so a call acts on
 * whichever scheduler owns that job. Firing a job now never touches its cron trigger; a throwaway
 * one-shot copy of the job is scheduled instead.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.schedule.job.BaseQuartzJob;
import com.zaldefen.scdp.framework.core.schedule.services.intf.JobBeanCfgService;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.entity.ScdpJobBeanCfg;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.UUIDUtil;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.stereotype.Service;

@Service
public class JobHelper {
    private static final ILogTracer tracer = LogTracerFactory.getInstance(JobHelper.class);
    /**
     * Resolved once when the class loads, so the named bean must already exist in the Spring
     * context at that point.
     */
    private static JobBeanCfgService jbcf = (JobBeanCfgService) BeanFactory.getBean("schedule-jobbeancfgservice");

    /**
     * Runs the named job once right away by scheduling a temporary copy on the scheduler that owns
     * its trigger; an unknown job name does nothing.
     */
    public static void startTrigger(String job) throws SchedulerException {
        Map<Trigger, Scheduler> allTriggers = jbcf.findAllTriggers();
        Map.Entry<Trigger, Scheduler> me = getTriggerForJob(job, allTriggers);
        if (me == null) {
            return;
        }
        Scheduler scheduler = me.getValue();
        // A stopped scheduler would hold the one-shot trigger without firing it, so it is started
        // first.
        if (!scheduler.isStarted()) {
            scheduler.start();
        }
        Map.Entry<JobDetail, Trigger> tempJob = getTempJob(scheduler.getJobDetail(me.getKey().getJobKey()));
        scheduler.scheduleJob(tempJob.getKey(), tempJob.getValue());
    }

    /**
     * Applies one action to each named job; names with no trigger are skipped, and the trigger map
     * is read once for the whole list.
     */
    public static void doStateTrigger(List<String> jobList, String state) throws SchedulerException {
        Map<Trigger, Scheduler> allTriggers = jbcf.findAllTriggers();
        for (String job : jobList) {
            Map.Entry<Trigger, Scheduler> me = getTriggerForJob(job, allTriggers);
            if (me == null) {
                continue;
            }
            // Lowercased so "Pause" or "EXEC" also match; any other value throws on the first job
            // that has a trigger, after earlier jobs in the list were already handled.
            switch (state.toLowerCase()) {
                case "pause":
                    me.getValue().pauseTrigger(me.getKey().getKey());
                    break;
                case "resume":
                    // Jobs added with auto-startup 0 sit in the PAUSED group; resuming them
                    // replaces the trigger with one of the same name, description and cron in the
                    // default group, so the group no longer marks them as held back.
                    if (me.getKey().getKey().getGroup().equals("PAUSED")) {
                        CronTrigger newTrigger = TriggerBuilder.newTrigger().withIdentity(me.getKey().getKey().getName(), Scheduler.DEFAULT_GROUP)
                                .withDescription(me.getKey().getDescription())
                                .withSchedule(CronScheduleBuilder.cronSchedule(((CronTrigger) me.getKey()).getCronExpression()))
                                .build();
                        me.getValue().rescheduleJob(me.getKey().getKey(), newTrigger);
                    } else {
                        me.getValue().resumeTrigger(me.getKey().getKey());
                    }
                    break;
                case "exec":
                    // Looks the triggers up again rather than reusing the map read above.
                    startTrigger(job);
                    break;
                default:
                    throw new UnsupportedOperationException("state parameter [" + state + "] not in [pause, resume, exec]");
            }
        }
    }

    /**
     * 增加job
     */
    public static void addJob(ScdpJobBeanCfg cfg) throws SchedulerException, ClassNotFoundException {
        /**
         * 获取调度器
         */
        String schedulerName = cfg.getRunWithinCluster().equals(1) && SysconfigHelper.isProductMode()
                ? "scdpQuartzClusterScheduler" : "scdpQuartzRAMScheduler";

        Class jobClass;
        try {
            // A missing class is logged and turned into a BizException, so this lookup does not
            // pass ClassNotFoundException on to the caller.
            jobClass = Class.forName(cfg.getJobClass());
        } catch (ClassNotFoundException cnfe) {
            tracer.warn(String.format("Could not find job class [%s]", cfg.getJobClass()));
            throw new BizException("UNKNOWN_CLASS");
        }

        // Only BaseQuartzJob subclasses may be scheduled.
        if (jobClass == null || !BaseQuartzJob.class.isAssignableFrom(jobClass)) {
            tracer.error(String.format("JobClass [%s] is not subclass of BaseQuartzJob! ", cfg.getJobClass()));
            throw new BizException("ILLEGAL_JOB_CLASS");
        }

        // 生成JobDetail
        JobDetail jobDetail = JobBuilder.newJob(jobClass).storeDurably(true).withIdentity(cfg.getJobName()).build();

        // 设置jobdatamap数据
        jobDetail.getJobDataMap().putAll(getJobMap(cfg));

        // 生成触发器
        CronTrigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(cfg.getJobName() + ".Trigger", getTriggerGroupName(cfg))
                .withDescription(cfg.getUuid())
                .withSchedule(CronScheduleBuilder.cronSchedule(cfg.getCronExpression()))
                .build();
        //注册进调度器
        Scheduler scheduler = (Scheduler) BeanFactory.getBean(schedulerName);
        // The clustered scheduler is chosen only when runWithinCluster is 1 and the system is in
        // product mode; for example, runWithinCluster 1 outside product mode still lands in the
        // RAM scheduler. Job "syncOrders" gets trigger "syncOrders.Trigger" described by the
        // config's uuid, and the pause that follows means every newly added job starts paused
        // whatever its trigger group.
        scheduler.scheduleJob(jobDetail, trigger);

        //暂停Job
        scheduler.pauseJob(jobDetail.getKey());
    }

    /**
     * Returns silently when the job's trigger is in NORMAL state; any other state, including NONE
     * for a job with no trigger, lets the Quartz definition and then the database row be removed.
     */
    public static void delJob(ScdpJobBeanCfg cfg) throws SchedulerException {
        //如果删除的任务是RUNNING状态 则不允许删除
        if (getJobState(cfg.getJobName()).equals(Trigger.TriggerState.NORMAL)) {
            return;
        }
        //移除Quartz中的定义
        jbcf.delete(cfg);

        //移除DB定义
        PersistenceFactory.getInstance().delete(cfg);
    }

    /**
     * Rebuilding goes through addJob, so the job comes back paused even if it was running before
     * the update.
     */
    public static void updateJob(ScdpJobBeanCfg cfg) throws SchedulerException, ClassNotFoundException {
        // 删除Job
        jbcf.delete(cfg);

        //重新增加Job
        addJob(cfg);
    }

    /**
     * Returns NONE when no trigger is found for the name.
     */
    public static Trigger.TriggerState getJobState(String jobName) throws SchedulerException {
        Map.Entry<Trigger, Scheduler> data = getTriggerForJob(jobName);
        if (data == null) {
            return Trigger.TriggerState.NONE;
        }
        return data.getValue().getTriggerState(data.getKey().getKey());
    }

    /**
     * Builds the data map copied into the JobDetail; the two fixed keys are written first, so JSON
     * params using the same key names replace them.
     */
    public static Map getJobMap(ScdpJobBeanCfg jobBeanCfg) {

        Map jobData = new JobDataMap();
        // 1) 公司编码
        jobData.put("JOB_PARAM_COMPANY_CODE",
                StringUtil.replaceNull(jobBeanCfg.getCompanyCode()).toUpperCase());
        // 2) 是否记录历史
        jobData.put("JOB_PARAM_LOG_JOB_HIS",
                BooleanUtils.toBooleanObject(jobBeanCfg.getLogRunHist()));

        // JobParams 设置 可以做业务的参数配置
        if (StringUtil.isNotEmpty(jobBeanCfg.getJobParams())) {
            try {
                // A parse or cast failure is only logged, leaving the two fixed keys in place.
                jobData.putAll((Map) JsonUtil.deserialize(jobBeanCfg.getJobParams()));
            } catch (Exception e) {
                tracer.warn("Error process job data for job: " + jobBeanCfg.getJobName());
            }
        }
        return jobData;
    }

    private static Map.Entry<Trigger, Scheduler> getTriggerForJob(String job, Map<Trigger, Scheduler> allTriggers) {
        // findFirst().get() throws when no trigger matches, and the catch turns that into a null
        // result with a warning; with several matches, the first in the map's iteration order
        // wins.
        try {
            // trigger对应关联的job名和原数据Job名，所以用Job来过滤保持一致
            return allTriggers.entrySet().stream().filter(x -> x.getKey().getJobKey().getName().equals(job)).findFirst().get();
        } catch (Exception e) {
            tracer.warn("Couldn't find any trigger for job " + job);
            return null;
        }
    }

    private static Map.Entry<Trigger, Scheduler> getTriggerForJob(String job) {
        return getTriggerForJob(job, jbcf.findAllTriggers());
    }

    private static String getTriggerGroupName(ScdpJobBeanCfg cfg) {
        // An autoStartup of 0 puts the trigger in the PAUSED group, which doStateTrigger checks on
        // resume; any other value, such as 1, gives the default group.
        return cfg.getAutoStartup().equals(0) ? "PAUSED" : Scheduler.DEFAULT_GROUP;
    }

    /**
     * 传递一个job detail对象 创建立即执行的临时job 不需要改原Job的cron表达式
     */
    private static Map.Entry<JobDetail, Trigger> getTempJob(JobDetail job) {

        // The UUID suffix keeps the copy from colliding with the original job or earlier copies;
        // the copy is not durable, so Quartz drops it once its trigger has completed.
        JobDetail newJob = JobBuilder.newJob(job.getJobClass()).withIdentity(job.getKey().getName() + "_TEMP{" + UUIDUtil.getUUID() + "}").build();
        // Copying the data map gives the one-off run the same parameters as the scheduled job.
        newJob.getJobDataMap().putAll(job.getJobDataMap());

        // A repeat count of 0 with startNow fires exactly once, immediately.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(newJob.getKey().getName() + ".Trigger")
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withRepeatCount(0)).startNow().build();

        return new AbstractMap.SimpleEntry<>(newJob, trigger);
    }
}
