/*
 * Singleton Spring service that reads job bean configuration records through the persistence layer
 * and inspects the Quartz schedulers registered as beans under two fixed names. findAllTriggers
 * walks each scheduler's job groups and job keys to collect triggers, mapping each trigger to its
 * owning scheduler. delete uses that map to find a job by name and remove it from whichever
 * scheduler holds it, and scheduler errors are wrapped in SysException.
 */
package com.zaldefen.scdp.framework.core.schedule.services.impl;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.schedule.services.intf.JobBeanCfgService;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.entity.ScdpJobBeanCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("singleton")
@Service("schedule-jobbeancfgservice")
@Transactional
public class JobBeanCfgServiceImpl implements JobBeanCfgService
{
    private static ILogTracer tracer = LogTracerFactory.getInstance(JobBeanCfgServiceImpl.class);

    /**
     * Looked up in this order; a name whose lookup returns null is skipped, but a lookup that
     * throws aborts the whole scan.
     */
    private static final String[] schedulerTypes =
        {"scdpQuartzRAMScheduler", "scdpQuartzClusterScheduler"};

    @Override
    public List<ScdpJobBeanCfg> findAll()
    {
        // The empty map gives findByAnyFields no field condition.
        Map fields = new HashMap();
        return PersistenceFactory.getInstance().findByAnyFields(ScdpJobBeanCfg.class, fields, null);
    }

    @Override
    public ScdpJobBeanCfg findByJobName(String jobName)
    {
        Map<String, Object> conMap = new HashMap<>();
        conMap.put("jobName", jobName);

        List retValue = PersistenceFactory.getInstance().findByAnyFields(ScdpJobBeanCfg.class, conMap, null);
        // Null covers both no match and more than one row with the same name.
        return retValue.size() == 1 ? (ScdpJobBeanCfg) retValue.get(0) : null;
    }

    @Override
    public Map<Trigger, Scheduler> findAllTriggers()
    {
        Map<Trigger, Scheduler> allTriggers = new HashMap<>();
        for (String schedulerName : schedulerTypes)
        {
            try
            {
                Scheduler quartzScheduler = (Scheduler) BeanFactory.getBean(schedulerName);
                if (quartzScheduler != null)
                {
                    // A job with several triggers adds one entry per trigger, each pointing to the
                    // same scheduler.
                    for (Trigger trigger : getAllTriggers(quartzScheduler))
                    {
                        allTriggers.put(trigger, quartzScheduler);
                    }
                }
            }
            catch (Exception e)
            {
                throw new SysException("Quartz trigger schedule error", e);
            }
        }
        return allTriggers;
    }

    @Override
    public void delete(ScdpJobBeanCfg entity)
    {
        try
        {
            Map<Trigger, Scheduler> allTriggers = findAllTriggers();
            for (Map.Entry<Trigger, Scheduler> me : allTriggers.entrySet())
            {
                // Any kind of trigger: a one-shot run (a simple trigger) may be in the scheduler.
                Trigger trigger = me.getKey();
                Scheduler scheduler = me.getValue();

                // Matches on job name only, ignoring the group; deleteJob removes the job with all
                // its triggers, so the break after the first match is enough. A job with no
                // triggers never enters the map and is not deleted.
                if (trigger.getJobKey().getName().equals(entity.getJobName()))
                {
                    tracer.debug("Un-schedule Job: " + trigger.getJobKey());
                    scheduler.deleteJob(trigger.getJobKey());
                    break;
                }
            }
        }
        catch (Exception e)
        {
            throw new SysException("Quartz trigger schedule error", e);
        }
    }

    private List<Trigger> getAllTriggers(Scheduler sche) throws SchedulerException
    {
        List<Trigger> retList = new ArrayList<>();
        // Job groups are walked rather than trigger groups, so only triggers attached to stored
        // jobs are gathered.
        for (String groupName : sche.getJobGroupNames())
        {
            for (JobKey jobKey : sche.getJobKeys(GroupMatcher.jobGroupEquals(groupName)))
            {
                retList.addAll(sche.getTriggersOfJob(jobKey));
            }
        }
        return retList;
    }
}
