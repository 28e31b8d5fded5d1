/*
 * Runs one job configuration through its whole scheduler life under each of the two Quartz
 * scheduler beans. The row is inserted, then JobHelper adds the job, resumes it, pauses it, fires
 * it once, changes its cron and deletes it, and the trigger state and the configuration service
 * are checked after each step. A job listener matched by job-name prefix sorts run results into
 * two queues, so the test can wait separately for a scheduled run and a one-shot run. The finally
 * block removes the listener, the Quartz job and any leftover row, so a failed run leaves nothing
 * behind.
 */
package com.zaldefen.scdp.framework.core.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.Trigger.TriggerState;
import org.quartz.impl.matchers.NameMatcher;
import org.quartz.listeners.JobListenerSupport;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.schedule.job.QuartzTestJob;
import com.zaldefen.scdp.framework.core.schedule.services.intf.JobBeanCfgService;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.entity.ScdpJobBeanCfg;
import com.zaldefen.scdp.framework.helper.JobHelper;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.util.UUIDUtil;

/**
 * A job added through JobHelper from a SCDP_JOB_BEAN_CFG row runs under each scheduler of the
 * started application and is paused, resumed, run now, updated and deleted.
 */
public class JobHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void jobLifecycleUnderRamScheduler() throws Exception {
		// The cluster flag 0 goes into setRunWithinCluster, paired here with the RAM scheduler
		// bean.
		jobLifecycle(0, "scdpQuartzRAMScheduler");
	}

	@Test
	public void jobLifecycleUnderClusterScheduler() throws Exception {
		jobLifecycle(1, "scdpQuartzClusterScheduler");
	}

	private static void jobLifecycle(int cluster, String schedulerBean) throws Exception {
		// The random UUID suffix keeps job names distinct between runs and between the two tests,
		// which matters because the listener matches names by prefix.
		String name = "test-job-" + UUIDUtil.getUUID();
		ScdpJobBeanCfg cfg = new ScdpJobBeanCfg();
		cfg.setUuid(UUIDUtil.getUUID());
		cfg.setJobName(name);
		cfg.setJobClass(QuartzTestJob.class.getName());
		// The job fires every second, so a scheduled run arrives well within the 15-second poll
		// that follows resume.
		cfg.setCronExpression("* * * * * ?");
		cfg.setRunWithinCluster(cluster);
		// The test expects addJob to leave this configuration's trigger PAUSED until it is resumed
		// explicitly.
		cfg.setAutoStartup(0);
		cfg.setCompanyCode("test");
		cfg.setLogRunHist(1);
		cfg.setJobParams("{\"k\":\"v\"}");
		TransHelper.doInTrans(() -> PersistenceFactory.getInstance().insert(cfg));
		JobBeanCfgService service = (JobBeanCfgService) BeanFactory.getBean("schedule-jobbeancfgservice");
		Scheduler scheduler = (Scheduler) BeanFactory.getBean(schedulerBean);
		Runs runs = new Runs(name);
		// The prefix matcher also catches runs whose job name begins with this name but is longer.
		// Runs files those under oneShot and files exact-name runs under scheduled.
		scheduler.getListenerManager().addJobListener(runs, NameMatcher.jobNameStartsWith(name));
		try {
			assertEquals(cfg.getUuid(), service.findByJobName(name).getUuid());
			inTrans(() -> JobHelper.addJob(cfg));
			assertEquals(TriggerState.PAUSED, JobHelper.getJobState(name));

			inTrans(() -> JobHelper.doStateTrigger(Collections.singletonList(name), "resume"));
			// BLOCKED while a run is under way (the job disallows concurrent runs)
			assertTrue(EnumSet.of(TriggerState.NORMAL, TriggerState.BLOCKED).contains(JobHelper.getJobState(name)));
			// poll returns null after 15 seconds without a run, and null fails the comparison.
			// "SUCCESS" is the job's result as turned into text by the listener.
			assertEquals("SUCCESS", runs.scheduled.poll(15, TimeUnit.SECONDS));

			inTrans(() -> JobHelper.doStateTrigger(Collections.singletonList(name), "pause"));
			assertEquals(TriggerState.PAUSED, JobHelper.getJobState(name));
			// While the trigger is paused, "exec" still produces a run. Its result arrives in
			// oneShot, so it came from a job whose name differs from the scheduled one.
			inTrans(() -> JobHelper.doStateTrigger(Collections.singletonList(name), "exec"));
			assertEquals("SUCCESS", runs.oneShot.poll(15, TimeUnit.SECONDS));

			cfg.setCronExpression("0 0 3 * * ?");
			inTrans(() -> JobHelper.updateJob(cfg));
			// get() throws if no trigger belongs to this job, so the test stops here if updateJob
			// left the job without one.
			Trigger trigger = service.findAllTriggers().keySet().stream()
					.filter(t -> t.getJobKey().getName().equals(name)).findFirst().get();
			assertEquals("0 0 3 * * ?", ((CronTrigger) trigger).getCronExpression());

			inTrans(() -> JobHelper.delJob(cfg));
			// NONE means the scheduler no longer holds a trigger for this job.
			assertEquals(TriggerState.NONE, JobHelper.getJobState(name));
			assertNull(service.findByJobName(name));
		} finally {
			// The listener is removed by its own name, which is "runs-" followed by the job name.
			scheduler.getListenerManager().removeJobListener(runs.getName());
			scheduler.deleteJob(new JobKey(name));
			// The lookup guards the delete, so a run that already reached delJob does not delete
			// the row a second time.
			if (service.findByJobName(name) != null) {
				TransHelper.doInTrans(() -> {
					PersistenceFactory.getInstance().delete(cfg);
					return null;
				});
			}
		}
	}

	/**
	 * This works like Runnable but may throw checked exceptions, which the JobHelper calls
	 * declare.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Calls JobHelper as an action does, in a transaction: the JDBC job store takes its locks in the
	 * caller's transaction.
	 */
	private static void inTrans(Call call) {
		TransHelper.doInTrans(() -> {
			try {
				call.run();
			} catch (Exception e) {
				// Checked exceptions are rewrapped as unchecked ones so they can leave the
				// transaction callback and fail the test.
				throw new IllegalStateException(e);
			}
			return null;
		});
	}

	/** Results of the runs of one job: on its schedule, and its one-shot copies. */
	private static class Runs extends JobListenerSupport {
		private final String name;
		final BlockingQueue<String> scheduled = new LinkedBlockingQueue<>();
		final BlockingQueue<String> oneShot = new LinkedBlockingQueue<>();

		Runs(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return "runs-" + name;
		}

		@Override
		public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
			// A run that threw records the exception text instead of its result, so the "SUCCESS"
			// comparison shows what went wrong.
			String result = e == null ? String.valueOf(context.getResult()) : e.toString();
			(context.getJobDetail().getKey().getName().equals(name) ? scheduled : oneShot).add(result);
		}
	}
}
