/*
 * Lookup of job bean configuration records, the framework schedulers' triggers with their owning
 * scheduler, and removal of a configured job.
 */
package com.zaldefen.scdp.framework.core.schedule.services.intf;

import com.zaldefen.scdp.framework.entity.ScdpJobBeanCfg;

import java.util.List;
import java.util.Map;

import org.quartz.Scheduler;
import org.quartz.Trigger;

public interface JobBeanCfgService
{
    List<ScdpJobBeanCfg> findAll();

    ScdpJobBeanCfg findByJobName(String jobName);

    Map<Trigger, Scheduler> findAllTriggers();

    void delete(ScdpJobBeanCfg entity);
}
