/*
 * Drives the workFlowImpl bean through a set of workflow operations. It deploys two process
 * definitions, starts instances with per-run user ids, and lists, claims and completes tasks. It
 * also reads history and variables, rolls back and withdraws steps, and renders diagrams. Each
 * business key and user id ends in RUN, so instances from different runs do not collide. Helpers
 * start a three-task instance, fetch its single open task, and complete tasks until a given task
 * key is open. Rollbacks and one diagram read run through inTrans, and both deployments are
 * deleted after the class.
 */
package com.zaldefen.scdp.framework.core.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.workflow.intf.IWorkFlow;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;

/**
 * The workflow service of the started application (bean workFlowImpl) on MariaDB, with a process
 * of three user tasks deployed for the run and removed afterwards.
 */
public class WorkFlowImplTest {

	private static final String KEY = "wfThreeTaskTest";
	/**
	 * The current time in milliseconds, written in base 36, gives a short token that is unique for
	 * each run.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Assignees of the three steps, handed to each instance by start as the variables u1, u2 and
	 * u3.
	 */
	private static final String U1 = "wf1-" + RUN, U2 = "wf2-" + RUN, U3 = "wf3-" + RUN;

	private static IWorkFlow wf;
	private static String deploymentId, forkDeploymentId;

	@BeforeClass
	public static void deploy() throws Exception {
		TestWebServer.start();
		wf = (IWorkFlow) BeanFactory.getBean("workFlowImpl");
		wf.deployDefinition("three-tasks.bpmn20.xml",
				WorkFlowImplTest.class.getResourceAsStream("/workflow/three-tasks.bpmn20.xml"));
		// Right after the deploy, the latest definition with this key is the one just deployed, so
		// its deployment id is recorded for undeploy.
		deploymentId = wf.loadLatestDefinitionInfo(KEY).getDeploymentId();
		wf.deployDefinition("fork-tasks.bpmn20.xml",
				WorkFlowImplTest.class.getResourceAsStream("/workflow/fork-tasks.bpmn20.xml"));
		forkDeploymentId = wf.loadLatestDefinitionInfo("wfForkTest").getDeploymentId();
	}

	@AfterClass
	public static void undeploy() {
		// The id stays null if deploy failed before reaching this point, so only definitions that
		// were actually deployed are deleted.
		if (deploymentId != null) {
			wf.deleteDeploymentAndProcessDefinitionByDeploymentId(deploymentId);
		}
		if (forkDeploymentId != null) {
			wf.deleteDeploymentAndProcessDefinitionByDeploymentId(forkDeploymentId);
		}
	}

	private static String start(String bizKey) {
		Map<String, Object> vars = new HashMap<>();
		vars.put("u1", U1);
		vars.put("u2", U2);
		vars.put("u3", U3);
		// dept fills the task name expression, which turns task a's name into "Draft Sales".
		vars.put("dept", "Sales");
		return wf.startProcess(KEY, bizKey, vars);
	}

	private static Task current(String bizKey) {
		// Expects at most one open task per business key. The diagram test's loop relies on this
		// returning null once the instance has ended.
		return wf.findSingleTaskByBizKey(bizKey, KEY);
	}

	private static Task completeUpTo(String bizKey, String taskKey) {
		// Completes the open task, with the comment "done" plus its key, until the open task is
		// taskKey. If that key is never reached, current returns null and the loop throws.
		Task task = current(bizKey);
		while (!task.getTaskDefinitionKey().equals(taskKey)) {
			wf.completeTask(task.getId(), "done " + task.getTaskDefinitionKey(), new HashMap());
			task = current(bizKey);
		}
		return task;
	}

	/** The rollbacks run in a transaction, as inside an action: their native SQL needs one. */
	private static void inTrans(Runnable job) {
		TransHelper.doInTrans(() -> {
			job.run();
			return null;
		});
	}

	@Test
	public void definitionIsDeployedAndNamed() {
		assertEquals(deploymentId, wf.findProcessDefinitionList().stream()
				.filter(d -> KEY.equals(d.getKey())).findFirst().get().getDeploymentId());
		assertEquals("Three tasks", wf.loadProcessDefinitionName(KEY));
		// The name of task b as given in the deployed definition.
		assertEquals("Check", wf.loadTaskName(KEY, "b"));
	}

	@Test
	public void tasksAreListedClaimedAndCompletedWithComments() {
		String biz = "wf-run-" + RUN;
		start(biz);
		Task a = current(biz);
		assertEquals("Draft Sales", a.getName());
		// Task a is assigned directly to U1.
		assertEquals(a.getId(), wf.findTaskListByAssignee(U1).get(0).getId());
		Task c = completeUpTo(biz, "c");
		// Task c is offered to U3 as a candidate rather than assigned, so it must be claimed
		// before the assignee check.
		assertEquals(c.getId(), ((Task) wf.findTaskByCandidateUser(U3).get(0)).getId());
		wf.claimTask(c.getId(), U3);
		assertEquals(U3, wf.findTaskByTaskId(c.getId()).getAssignee());
		wf.completeTask(c.getId(), "approved", new HashMap());

		// A finished instance is no longer listed as running, but history keeps it with an end
		// time.
		assertNull(wf.findProcessInstByBizKey(biz, KEY));
		assertNotNull(wf.findHisProcessInstByBizKey(biz, KEY).get(0).getEndTime());
		HashSet<String> messages = new HashSet<>();
		// The lookup uses task a's id, yet the expected set also holds the comments of b and c.
		for (Comment comment : wf.findCommentListByTaskId(a.getId())) {
			messages.add(comment.getFullMessage());
		}
		assertEquals(new HashSet<>(Arrays.asList("done a", "done b", "approved")), messages);
	}

	@Test
	public void historyKeepsInstanceTasksAndVariables() {
		String biz = "wf-his-" + RUN;
		String pid = start(biz);
		Task a = current(biz);
		// A null comment is accepted, and the variable passed at completion becomes an instance
		// variable.
		wf.completeTask(a.getId(), null, Collections.singletonMap("note", "urgent"));

		HistoricProcessInstance his = wf.findHisProcessInstByBizKey(biz, KEY).get(0);
		assertEquals(pid, his.getId());
		assertNull(his.getEndTime());
		// The start user is the user of the thread that called startProcess.
		assertEquals(UserHelper.getUserId(), wf.getStartUserId(pid));
		// In history, a task completed normally has the delete reason "completed".
		assertEquals("completed", wf.findHisTaskByTaskId(a.getId()).getDeleteReason());
		Map vars = wf.getAllVariablesByInstanceId(pid);
		assertEquals("Sales", vars.get("dept"));
		assertEquals("urgent", vars.get("note"));
		assertEquals(Collections.singletonMap("note", "urgent"),
				wf.getVariableByInstanceId(pid, Collections.singletonList("note")));
	}

	@Test
	public void rollbackToUpstepRejectsBackToThePreviousAssignee() {
		String biz = "wf-back-" + RUN;
		start(biz);
		Task b = completeUpTo(biz, "b");
		Map vars = new HashMap();
		// The rollback fills vars, including the receivers of the rejection message.
		inTrans(() -> wf.rollbackToUpstep(b.getId(), "wrong", vars, false));

		Task again = current(biz);
		assertEquals("a", again.getTaskDefinitionKey());
		assertEquals(U1, again.getAssignee());
		// The rejection goes to the assignee of the previous step.
		assertEquals(Collections.singletonList(U1), vars.get("WF_REJECTION_MSG_RECEIVERS"));
		assertEquals("rejected", wf.findHisTaskByTaskId(b.getId()).getDeleteReason());
	}

	@Test
	public void rollbackToAnyStepAndWithdraw() {
		String biz = "wf-any-" + RUN;
		start(biz);
		Task a = current(biz);
		Task c = completeUpTo(biz, "c");
		wf.claimTask(c.getId(), U3);
		Map vars = new HashMap();
		// Jumps from c back to the step of task a, identified by that task's id. The new a is
		// assigned to U1 again.
		inTrans(() -> wf.rollbackToAnyStep(c.getId(), "redo", vars, a.getId()));
		Task again = current(biz);
		assertEquals("a", again.getTaskDefinitionKey());
		assertEquals(U1, again.getAssignee());
		assertEquals("rejected", wf.findHisTaskByTaskId(c.getId()).getDeleteReason());

		// Withdraw: the open task b goes back to a, marked cancelled.
		Task b = completeUpTo(biz, "b");
		// The withdraw flag true marks the left task as cancelled instead of rejected.
		inTrans(() -> wf.rollbackToUpstep(b.getId(), null, new HashMap(), true));
		assertEquals("a", current(biz).getTaskDefinitionKey());
		assertEquals("cancelled", wf.findHisTaskByTaskId(b.getId()).getDeleteReason());
	}

	@Test
	public void failedRollbacksLeaveTheSharedDefinitionAsDeployed() {
		// p is the only open task at first, and completing it opens the parallel tasks x and y.
		String pid = wf.startProcess("wfForkTest", "wf-fork-" + RUN, Collections.singletonMap("u", "wf4-" + RUN));
		Task p = wf.getTaskService().createTaskQuery().processInstanceId(pid).singleResult();
		wf.completeTask(p.getId(), null, new HashMap());
		Task x = wf.getTaskService().createTaskQuery().processInstanceId(pid).taskDefinitionKey("x").singleResult();
		// a suspended instance's tasks cannot be completed: each rollback fails after rerouting x and y
		wf.getRuntimeService().suspendProcessInstanceById(pid);
		// Tries both kinds of rollback in turn, and each must throw ActivitiException.
		for (Runnable rollback : Arrays.<Runnable>asList(() -> wf.rollbackToUpstep(x.getId(), null, new HashMap(), false),
				() -> wf.rollbackToAnyStep(x.getId(), null, new HashMap(), p.getId()))) {
			try {
				inTrans(rollback);
				fail();
			} catch (ActivitiException e) {
				// expected
			}
		}
		// After reactivation, completing every open task must follow the definition as deployed.
		wf.getRuntimeService().activateProcessInstanceById(pid);
		for (Task t : wf.getTaskService().createTaskQuery().processInstanceId(pid).list()) {
			wf.completeTask(t.getId(), null, new HashMap());
		}
		// x ends its branch, y goes on to z
		assertEquals("z", wf.getTaskService().createTaskQuery().processInstanceId(pid).singleResult().getTaskDefinitionKey());
	}

	@Test
	public void rollbackAtTheFirstStepEndsTheInstance() {
		String biz = "wf-end-" + RUN;
		String pid = start(biz);
		Task a = current(biz);
		// Only the starter may withdraw the first step; the next step belongs to whoever did a.
		assertTrue(wf.checkCanCancel(a.getId()));
		Map vars = new HashMap();
		inTrans(() -> wf.rollbackToUpstep(a.getId(), "no", vars, false));

		assertNull(wf.findProcessInstByBizKey(biz, KEY));
		// Ending the instance puts wf_status_closed into vars and addresses the rejection to the
		// current user.
		assertEquals(Boolean.TRUE, vars.get("wf_status_closed"));
		assertEquals(Collections.singletonList(UserHelper.getUserId()), vars.get("WF_REJECTION_MSG_RECEIVERS"));
		// The historic instance keeps "rejected" as its delete reason.
		assertEquals("rejected", wf.findHisProcessInstByInstId(pid).getDeleteReason());

		String biz2 = "wf-nocancel-" + RUN;
		start(biz2);
		// At step b, checkCanCancel answers false for the current user.
		assertFalse(wf.checkCanCancel(completeUpTo(biz2, "b").getId()));
	}

	@Test
	public void diagramHighlightsTheCurrentTask() throws Exception {
		String biz = "wf-pic-" + RUN;
		start(biz);
		Task a = current(biz);
		Map<String, Object> location = wf.findLocationByTaskId(a.getId());
		// The position and size of task a's shape, as the diagram draws it.
		assertEquals(100, location.get("x"));
		assertEquals(60, location.get("height"));

		// A running instance's diagram highlights its open task, which shows up as red pixels.
		BufferedImage running = ImageIO.read(wf.findProcessPicByBizKey(biz, KEY, Collections.singletonMap("dept", "East")));
		assertTrue(redPixels(running) > 0);
		String definitionId = a.getProcessDefinitionId();
		// Given the definition id, the diagram highlights nothing, while dept is still substituted
		// into the drawn names.
		BufferedImage plain = ImageIO.read(wf.findProcessPicByInstId(definitionId, Collections.singletonMap("dept", "West")));
		assertEquals(0, redPixels(plain));
		// The replaced names are drawn, not kept in the engine's model of the definition.
		assertEquals("Draft ${dept}", wf.getRepositoryService().getBpmnModel(definitionId).getFlowElement("a").getName());

		// ended, then asked in a transaction as an action asks: the end activity is highlighted
		for (Task t = current(biz); t != null; t = current(biz)) {
			// Completes the remaining tasks until current returns null.
			wf.completeTask(t.getId(), "done", new HashMap());
		}
		// A one-element array lets the lambda hand the stream back out of the transaction.
		InputStream[] ended = new InputStream[1];
		inTrans(() -> ended[0] = wf.findProcessPicByBizKey(biz, KEY, Collections.singletonMap("dept", "East")));
		assertTrue(redPixels(ImageIO.read(ended[0])) > 0);
	}

	private static int redPixels(BufferedImage image) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
				// Counts strongly red pixels: red channel above 200, green and blue below 60, each
				// unpacked from the packed RGB int.
				if (((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 60 && (rgb & 0xff) < 60) {
					count++;
				}
			}
		}
		return count;
	}
}
