/*
 * Wraps the Activiti engine services behind one facade: deploying definitions, starting instances,
 * querying running and historic tasks, instances, comments, variables and form fields, completing
 * or reassigning tasks, and rendering PNG diagrams with the current node highlighted. The services
 * arrive through setters and are used without null checks, so all of them must be injected first.
 * The larger part reads the parsed, cached definition graph of activities and transitions. It uses
 * that graph to find a task's previous node, to decide whether the current user may withdraw a
 * task, and to route a task back to an earlier node or end the instance with a rejection.
 * Rollbacks temporarily rewire that shared graph, complete the task, reassign the recreated tasks
 * to their former assignees and restore the graph in a finally block. Results meant for
 * notification flow back to callers through the variables map and a list of consign-record maps.
 */
package com.zaldefen.scdp.framework.core.workflow.impl;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.core.workflow.attribute.WorkflowDeleteReasonEnum;
import com.zaldefen.scdp.framework.core.workflow.intf.IWorkFlow;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.form.FormProperty;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.impl.util.io.InputStreamSource;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.activiti.spring.SpringProcessEngineConfiguration;

/**
 * 工作流实现类
 * 所有ID，KEY如果没有特殊说明，均会当做String传入
 */
public class WorkFlowImpl implements IWorkFlow {
	/**
	 * Logs lookup failures and priority parse errors, and dumps the diagram generator's inputs
	 * when the configured database type is mysql.
	 */
	private static final ILogTracer tracer = LogTracerFactory.getInstance(WorkFlowImpl.class);
	/**
	 * 利用仓库服务管理所有部署流程
	 */
	private RepositoryService repositoryService;

	/**
	 * 利用运行时服务管理所有流程实例
	 */
	private RuntimeService runtimeService;

	/**
	 * 利用任务服务管理所有任务
	 */
	private TaskService taskService;

	/**
	 * 利用表达服务管理所有表单
	 */
	private FormService formService;

	/**
	 * 利用历史服务查询历史数据
	 */
	private HistoryService historyService;


	/**
	 * Among the methods here only startProcess calls it, to register the current user as the start
	 * user that getStartUserId, loadCreateByInstantId, rollback and checkCanCancel read back
	 * later.
	 */
	private IdentityService identityService;
	/**
	 * 管理服务
	 */
	private ManagementService managementService;


	/**
	 * The setters inject the engine services; nothing checks them for null, so a method that
	 * reaches an unset service throws NullPointerException.
	 */
	public void setHistoryService(HistoryService historyService) {
		this.historyService = historyService;
	}

	public void setFormService(FormService formService) {
		this.formService = formService;
	}

	public void setRuntimeService(RuntimeService runtimeService) {
		this.runtimeService = runtimeService;
	}

	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

	public void setManagementService(ManagementService managementService) {
		this.managementService = managementService;
	}

	/**
	 * The getters hand out the same service instances, so callers can run engine operations this
	 * class does not wrap.
	 */
	@Override
	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	@Override
	public RuntimeService getRuntimeService() {
		return runtimeService;
	}

	@Override
	public TaskService getTaskService() {
		return taskService;
	}

	@Override
	public FormService getFormService() {
		return formService;
	}

	@Override
	public HistoryService getHistoryService() {
		return historyService;
	}

	@Override
	public IdentityService getIdentityService() {
		return identityService;
	}

	/**
	 * 部署流程定义
	 *
	 * @param resourceName bpmn文件
	 */
	public void deployDefinition(String resourceName, InputStream inputStream) {
		//得到部署器生成器
		repositoryService.createDeployment().addInputStream(resourceName, inputStream).deploy();//得到部署器并且布置
	}

	/**
	 *startProcess
	 *@description 根据流程Definition Key启动流程实例
	 *@method startProcess
	 *@param processDefinitionKey
	 *@param businessKey
	 *@param variables
	 *@return
	 */
	public String startProcess(String processDefinitionKey, String businessKey, Map variables) {
		// The engine keeps the authenticated user per thread and records it as the new instance's
		// start user, so this call must come before startProcessInstanceByKey.
		identityService.setAuthenticatedUserId(UserHelper.getUserId());
		// The latest deployed version for the key is started; the business key is what the bizKey
		// lookups below search on, and the returned value is the engine's instance ID, not that
		// key.
		ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey, variables);
		return processInstance.getId();
	}

	/**
	 * 查询所有部署,根据部署时间降序排序
	 *
	 * @return 返回部署列表
	 */
	public List<Deployment> findDeploymentList() {
		// Newest deployments come first; the method name is spelled as it is in the Activiti query
		// API.
		return repositoryService.createDeploymentQuery().orderByDeploymenTime().desc().list();
	}

	/**
	 * 查询流程定义列表,根据版本降序排序
	 *
	 * @return List<ProcessDefinition>
	 */
	public List<ProcessDefinition> findProcessDefinitionList() {
		// All versions of every key are returned with the highest version numbers first, so one
		// key can appear several times.
		return repositoryService.createProcessDefinitionQuery().orderByProcessDefinitionVersion().desc().list();
	}


	/**
	 * 根据部署ID删详情部署流程和流程definition
	 *
	 * @param deploymentId
	 */
	public void deleteDeploymentAndProcessDefinitionByDeploymentId(String deploymentId) {
		// The true flag cascades, so running instances, their history and jobs of this deployment
		// are deleted along with it instead of the call failing while instances exist.
		repositoryService.deleteDeployment(deploymentId,true);
	}

	/**
	 * 根据任务ID查找任务
	 *
	 * @param taskId
	 * @return Task
	 */
	public Task findTaskByTaskId(String taskId) {
		// Only active tasks are found; singleResult yields null for an unknown ID.
		return taskService.createTaskQuery().taskId(taskId).singleResult();
	}

	/**
	 * 根据taskId 查找历史任务
	 *
	 * @param taskId
	 * @return
	 */
	public HistoricTaskInstance findHisTaskByTaskId(String taskId) {
		// The history query also finds tasks that are already completed.
		return historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
	}

	/**
	 * 根据业务编号查询任务，如果返回多条任务，那么优先返回匹配definitionKey且属于当前用户的任务
	 *
	 * @param bizKey
	 * @return
	 */
	public Task findSingleTaskByBizKey(String bizKey, String definitionKey) {
		// Only running tasks are queried; with none the method returns null.
		List lstTask = taskService.createTaskQuery().processInstanceBusinessKey(bizKey).list();
		Task task = null;
		if (ListUtil.isNotEmpty(lstTask)) {
			// The default is the last task of the query result, used when there is only one task
			// or no definitionKey is given.
			task = (Task) lstTask.get(lstTask.size() - 1);

			// With several tasks, each one whose definition ID contains definitionKey replaces the
			// choice, and the scan stops at the first such task assigned to the current user.
			// Example: A(def leave:1:5, assignee u2), B(def exp:1:9), C(def leave:1:5, assignee
			// u1), user u1, key leave: start at C, A replaces it, B is skipped, C replaces it and
			// ends the scan.
			if (lstTask.size() > 1 && StringUtil.isNotEmpty(definitionKey)) {
				for (Iterator it = lstTask.iterator(); it.hasNext(); ) {
					Task tempTask = (Task) it.next();
					// A substring test against the definition ID, so a key that is part of another
					// key matches both.
					if (tempTask.getProcessDefinitionId().indexOf(definitionKey) != -1) {
						task = tempTask;

						if (UserHelper.getUserId().equals(tempTask.getAssignee())) {
							break;
						}
					}
				}
			}
		}
		return task;
	}

	/**
	 * 根据业务编号查询所有任务
	 *
	 * @param bizKey
	 * @return
	 */
	public List findTasksByBizKey(String bizKey, String definitionKey) {
		// Returns every running task of instances with this business key, whatever their
		// definition.
		return taskService.createTaskQuery().processInstanceBusinessKey(bizKey).list();
	}


	/**
	 * 根据候选用户查询任务
	 *
	 * @param candidateUser
	 * @return
	 */
	public List findTaskByCandidateUser(String candidateUser) {
		return taskService.createTaskQuery().taskCandidateUser(candidateUser).list();
	}

	/**
	 * 查询当前个人任务
	 *
	 * @param name 任务负责人
	 * @return
	 */
	public List<Task> findTaskListByAssignee(String name) {
		return taskService.createTaskQuery().taskAssignee(name).list();
	}

	/**
	 * 查询当前组任务
	 *
	 * @param lstGroupId 候选组ID
	 * @return
	 */
	public List<Task> findTaskListByGroup(List lstGroupId) {
		return taskService.createTaskQuery().taskCandidateGroupIn(lstGroupId).list();
	}


	/**
	 * 完成任务
	 *
	 * @param taskId    任务id
	 * @param comment
	 * @param variables 流程变量
	 */
	public void completeTask(String taskId, String comment, Map variables) {
		// The task is read first because addComment needs its process instance ID; an unknown or
		// finished task ID yields null here and the next line throws before anything is written.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		String processInstanceId = task.getProcessInstanceId();
		// An empty comment skips addComment; the task is completed either way.
		if (StringUtil.isNotEmpty(comment)) {
			taskService.addComment(taskId, processInstanceId, comment);
		}
		// The variables are stored on the instance as the task completes, so conditions on the
		// following transitions can read them.
		taskService.complete(taskId, variables);
	}

	/**
	 * 利用taskID 查找流程的所有Comment
	 *
	 * @param taskId
	 * @return List<Comment>
	 */
	public List<Comment> findCommentListByTaskId(String taskId) {
		// Uses the history query so comments can still be listed after the task is completed; the
		// result covers the whole instance, not only this task.
		HistoricTaskInstance historyTask = historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
		String processInstanceId = historyTask.getProcessInstanceId();
		return taskService.getProcessInstanceComments(processInstanceId);
	}

	/**
	 * 根据任务id找到对应的definition
	 *
	 * @param taskId
	 * @return ProcessDefinition
	 */
	public ProcessDefinition findProcessDefinitionByTaskId(String taskId) {
		// Works only for running tasks; a completed task ID gives a null task and the next line
		// throws.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		String processDefinitionId = task.getProcessDefinitionId();
		return repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
	}

	/**
	 * 查询当前活动节点坐标
	 *
	 * @param taskId
	 * @return Map<String,Object>
	 */
	public Map<String, Object> findLocationByTaskId(String taskId) {
		Map<String, Object> map = new HashMap<String, Object>();
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		String processDefinitionId = task.getProcessDefinitionId();
		// getProcessDefinition returns the deployed definition, which carries the parsed
		// activities together with their diagram bounds.
		ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) repositoryService.getProcessDefinition(processDefinitionId);
		String processInstanceId = task.getProcessInstanceId();
		ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
		//利用流程实例的ActivityId找到对应的activity,也就是找到当前所处的位置
		String activityId = pi.getActivityId();
		// The activity is the one where the instance's own execution currently sits; its x, y,
		// width and height are the node's diagram bounds, stored under those four keys.
		ActivityImpl activityImpl = processDefinitionEntity.findActivity(activityId);
		map.put("x", activityImpl.getX());
		map.put("y", activityImpl.getY());
		map.put("width", activityImpl.getWidth());
		map.put("height", activityImpl.getHeight());
		return map;

	}

	/**
	 * 显示流程图片(高亮当前节点)
	 * 找不到历史流程实例时，显示最新版本流程定义的图片
	 *
	 * @param bizKey        流程bussinessKey
	 * @param definitionKey 流程Definition key
	 * @param mapParam      节点名称中需要替换的变量
	 * @return 返回流程图片
	 */

	public InputStream findProcessPicByBizKey(String bizKey, String definitionKey, Map mapParam) {
		// hisInst stays null when bizKey is empty or no historic instance of a matching definition
		// exists, which selects the plain diagram of the latest definition below.
		HistoricProcessInstance hisInst = null;
		if (StringUtil.isNotEmpty(bizKey)) {
			List<HistoricProcessInstance> lstHisInst = findHisProcessInstByBizKey(bizKey, definitionKey);

			if (lstHisInst.size() > 0) {
				// findHisProcessInstByBizKey sorts by start time ascending, so the last entry is
				// the most recently started instance.
				hisInst = lstHisInst.get(lstHisInst.size() - 1);
			}
		}
		if (hisInst != null) {
			// The model comes from the definition the instance actually ran, which may be an older
			// version than the latest one for the key.
			BpmnModel bpmnModel = this.loadBpmnModel(hisInst.getProcessDefinitionId());
			this.replateVariableOnTheImg(bpmnModel, mapParam);
			DefaultProcessDiagramGenerator generator = new DefaultProcessDiagramGenerator();
			ProcessEngineConfigurationImpl sp = (ProcessEngineConfigurationImpl) BeanFactory.getBean("processEngineConfiguration");

			// No sequence flows are highlighted; only the current activities are.
			List lstFlow = new ArrayList();
			List currentActivy = new ArrayList();
			// An instance that is no longer running has no active activities (asking the engine
			// would mark the caller's transaction rollback-only), so its end activity is highlighted.
			if (hisInst.getEndTime() != null) {
				currentActivy.add(hisInst.getEndActivityId());
			} else {
				// A running instance can sit in several activities at once, such as parallel
				// branches, and all of them are highlighted.
				currentActivy = runtimeService.getActiveActivityIds(hisInst.getId());
			}

			// Logging here depends on the configured database type; getDBType must not return
			// null, since toLowerCase is called on it.
			if ("mysql".equals(SysconfigHelper.getDBType().toLowerCase())) {
				tracer.info(bpmnModel);
				tracer.info(currentActivy);
				tracer.info(lstFlow);
				tracer.info(sp.getActivityFontName());
				tracer.info(sp.getLabelFontName());
			}

			// The image type is png, the font names come from the engine configuration, and the
			// scale factor 1.0 draws the diagram at its modelled size.
			return generator.generateDiagram(bpmnModel, "png", currentActivy, lstFlow,
					sp.getActivityFontName(),
					sp.getLabelFontName(),
					null,
					1.0);

		} else {
			// Without an instance, the highest version of definitionKey is drawn with no node
			// highlighted.
			ProcessDefinition processDefinition =
					repositoryService.createProcessDefinitionQuery().processDefinitionKey(definitionKey).latestVersion().singleResult();
			if (processDefinition != null) {
				String definitionId = processDefinition.getId();
				return findProcessPicByInstId(definitionId, mapParam);
			}

			// Null means neither an instance nor a deployed definition exists for the inputs.
			return null;
		}
	}

	/**
	 * 根据流程定义id显示流程定义图片
	 *
	 * @param definitionId
	 * @param mapParam     节点名称中需要替换的变量
	 * @return 返回流程图片
	 */

	public InputStream findProcessPicByInstId(String definitionId, Map mapParam) {
		// The argument is a process definition ID, resolved to its deployed BPMN resource.
		BpmnModel bpmnModel = this.loadBpmnModel(definitionId);
		this.replateVariableOnTheImg(bpmnModel, mapParam);
		DefaultProcessDiagramGenerator generator = new DefaultProcessDiagramGenerator();
		// Here the configuration bean must be the Spring subclass, while findProcessPicByBizKey
		// casts it to ProcessEngineConfigurationImpl; both expose the same font getters.
		SpringProcessEngineConfiguration sp = (SpringProcessEngineConfiguration) BeanFactory.getBean("processEngineConfiguration");

		// Both lists stay empty, so the diagram has no highlighted node or flow.
		List lstFlow = new ArrayList();
		List currentActivy = new ArrayList();

		if ("mysql".equals(SysconfigHelper.getDBType().toLowerCase())) {
			tracer.info(bpmnModel);
			tracer.info(currentActivy);
			tracer.info(lstFlow);
			tracer.info(sp.getActivityFontName());
			tracer.info(sp.getLabelFontName());
		}

		return generator.generateDiagram(bpmnModel, "png", currentActivy, lstFlow,
				sp.getActivityFontName(),
				sp.getLabelFontName(),
				null,
				1.0);
	}

	/**
	 * Parses the definition's deployed XML anew. replateVariableOnTheImg renames the nodes of the
	 * model it gets, and the engine's cached model from getBpmnModel would keep the first names.
	 */
	private BpmnModel loadBpmnModel(String definitionId) {
		// The XML is read from the deployment under the definition's resource name, so every call
		// parses it again and gets a model no other caller shares.
		ProcessDefinition pd = repositoryService.getProcessDefinition(definitionId);
		InputStream xml = repositoryService.getResourceAsStream(pd.getDeploymentId(), pd.getResourceName());
		return new BpmnXMLConverter().convertToBpmnModel(new InputStreamSource(xml), false, false);
	}

	/**
	 * Only the first process of the model is renamed, and every flow element name, sequence flows
	 * included, goes through replaceVariable. A null mapParam is reached only when some name
	 * contains ${, where containsKey then throws.
	 */
	private void replateVariableOnTheImg(BpmnModel bpmnModel, Map mapParam) {
		//替换节点名称中的${变量}表达式
		org.activiti.bpmn.model.Process pro = bpmnModel.getProcesses().get(0);
		List lst = (List) pro.getFlowElements();
		if (lst != null && lst.size() > 0) {
			for (Iterator it = lst.iterator(); it.hasNext(); ) {
				FlowElement flowElement = (FlowElement) it.next();
				String name = replaceVariable(mapParam, flowElement.getName());
				flowElement.setName(name);
			}
		}

	}

	/**
	 * 递归替换名称中的${参数名}，只处理map中存在的参数
	 */
	private String replaceVariable(Map map, String name) {
		// Only the first ${ in the name is examined each round. Example with map {dept: HR}:
		// 'Approve by ${dept} for ${amt}' finds dept, replace swaps every '${dept}', and the
		// recursive call meets ${amt}, which is absent, and stops. So '${amt} ${dept}' stays
		// unchanged even though dept is present.
		if (name != null && name.indexOf("${") != -1) {
			int index = name.indexOf("${");
			String tempName = name.substring(index, name.length());
			int endIndex = tempName.indexOf("}");
			// substring(2, endIndex) cuts off the '${' prefix; a name with '${' but no closing
			// brace gives endIndex -1 and substring throws.
			String paramName = tempName.substring(2, endIndex);
			if (map.containsKey(paramName)) {
				// The map value must be non-null, since toString is called on it.
				name = name.replace("${" + paramName + "}", map.get(paramName).toString());
				name = this.replaceVariable(map, name);
			}
		}

		return name;
	}

	/**
	 * 拾取任务TaskID，
	 * 将连接到user 组上的任务转接到User上
	 *
	 * @param taskId
	 * @param assignee
	 */
	public void claimTask(String taskId, String assignee) {
		// The engine refuses the claim with an exception when another user already holds the task.
		taskService.claim(taskId, assignee);
	}

	/**
	 * 移交任务，将任务移交给指定的人
	 *
	 * @param taskId
	 * @param assignees
	 */
	public void transferAssignee(String taskId, List<String> assignees) {
		// Nothing happens for an empty list or an empty task ID.
		if (ListUtil.isNotEmpty(assignees) && StringUtil.isNotEmpty(taskId)) {
			// Several users become candidates and the current assignee is left as it is; a single
			// user becomes the assignee directly.
			if (assignees.size() > 1) {
				for (String userId : assignees) {
					taskService.addCandidateUser(taskId, userId);
				}
			} else {
				taskService.setAssignee(taskId, assignees.get(0));
			}
		}
	}

	/**
	 * Writes straight to the engine's history table, bypassing its services, and replaces the
	 * delete reason the engine wrote when the task ended, so the history shows the rollback action
	 * instead.
	 */
	public void updateHisTaskDeleteReason(String taskId, WorkflowDeleteReasonEnum action) {
		String sql = "update act_hi_taskinst set delete_reason_=? where id_=?";
		List lstParam = new ArrayList();
		// The placeholders bind in list order: the enum text for delete_reason_, then the task ID.
		lstParam.add(action.toString());
		lstParam.add(taskId);

		DAOMeta daoMeta = new DAOMeta(sql, lstParam);
		PersistenceFactory.getInstance().updateByNativeSQL(daoMeta);
	}

	/**
	 * 根据TaskDefinitionKey加载taskId
	 *
	 * @param runTasks
	 * @param taskDefinitionnKey
	 * @return
	 */
	private String loadTaskId(List runTasks, String taskDefinitionnKey) {
		// Returns the ID of the first running task on the given node, or null when the list, the
		// key or a match is missing.
		if (ListUtil.isNotEmpty(runTasks) && StringUtil.isNotEmpty(taskDefinitionnKey)) {
			for (Iterator it = runTasks.iterator(); it.hasNext(); ) {
				Task task = (Task) it.next();
				if (taskDefinitionnKey.equals(task.getTaskDefinitionKey())) {
					return task.getId();
				}
			}
		}

		return null;
	}

	/**
	 * Clears the way for a rollback by completing every other running task of the instance and
	 * erasing it from history, so only the task being rolled back moves on and none of the others
	 * leaves a trace.
	 */
	private void removeRunningTask(String taskId, String instId, ProcessDefinitionEntity definition, List counterSignTasks) {
		List<Task> lstTask = taskService.createTaskQuery().processInstanceId(instId).list();
		if (lstTask != null) {
			for (Task task : lstTask) {
				if (!task.getId().equals(taskId)) {
					// A counter-sign branch task is completed normally: it only reaches the join
					// gateway, whose outgoing transitions the caller has already replaced, and the
					// join waits for its remaining branches.
					if (counterSignTasks.contains(task.getTaskDefinitionKey())) {
						taskService.complete(task.getId());
						historyService.deleteHistoricTaskInstance(task.getId());
					} else {
						List temList = new ArrayList();
						// Any other task's node is stripped of its outgoing transitions for the
						// moment, so completing it ends that path instead of starting the next
						// node; the list edited belongs to the shared cached definition.
						List taskList = definition.findActivity(task.getTaskDefinitionKey()).getOutgoingTransitions();
						temList.addAll(taskList);
						taskList.clear();
						try {
							taskService.complete(task.getId());
							historyService.deleteHistoricTaskInstance(task.getId());
						} finally {
							// The finally block puts the saved transitions back even when
							// completion fails, so the shared definition is not left stripped.
							taskList.addAll(temList);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取中文taskName
	 *
	 * @param processDefinitionKey
	 * @param taskDefinitionKey
	 * @return
	 */
	public String loadTaskName(String processDefinitionKey, String taskDefinitionKey) {
		// this method will find at the deployed process cache

		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).latestVersion().singleResult();
		if (processDefinition != null) {
			// The cast to RepositoryServiceImpl is needed because getDeployedProcessDefinition,
			// which returns the parsed definition with its activities, is not on the
			// RepositoryService interface.
			ProcessDefinitionEntity entity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(processDefinition.getId());
			// Only the latest version of the key is consulted; an unknown taskDefinitionKey gives
			// a null activity, and the next line then throws.
			ActivityImpl activity = entity.findActivity(taskDefinitionKey);
			return (String) activity.getProperty("name");
		}

		return null;
	}

	/**
	 * 删除除taskId外其他任务的历史记录
	 *
	 * @param taskId
	 * @param lstTask
	 */
	public void removeNotExecuteTask(String taskId, List<Task> lstTask) {
		// rollback passes the tasks it captured before deleting the instance, since no running
		// tasks remain afterwards; only the history rows of the other tasks are removed and taskId
		// keeps its own.
		if (lstTask != null) {
			for (Task task : lstTask) {
				if (!task.getId().equals(taskId)) {
					historyService.deleteHistoricTaskInstance(task.getId());
				}
			}
		}
	}

	/**
	 * 检查当前用户是否能够撤回
	 *
	 * @param taskId
	 * @return
	 */
	public boolean checkCanCancel(String taskId) {
		// Withdrawal needs the task to exist in history and still be open; a finished or unknown
		// task returns false at the end.
		HistoricTaskInstance currTask =
				historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();

		if (currTask != null && currTask.getEndTime() == null) {
			String instId = currTask.getProcessInstanceId();
			HistoricProcessInstance hisInst = historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).singleResult();
			ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(currTask.getProcessDefinitionId());
			ActivityImpl currActivity = definition.findActivity(currTask.getTaskDefinitionKey());
			// A null incoming list makes the starter the only user who may withdraw.
			List incommingTransaction = currActivity.getIncomingTransitions();
			if (incommingTransaction == null) {
				if (UserHelper.getUserId().equals(hisInst.getStartUserId())) {
					return true;
				} else {
					return false;
				}
			}

			// All tasks of the instance, ordered by end time descending, feed both the
			// previous-node lookup and the checks below.
			List lstExecutedTasks = historyService.createHistoricTaskInstanceQuery().processInstanceId(instId).orderByHistoricTaskInstanceEndTime().desc().list();

			// false selects the normal lookup, which picks the predecessor node with the largest
			// history task ID; null means no task node precedes this one.
			ActivityImpl activity = this.loadPreviouseTask(lstExecutedTasks, currActivity, false);
			if (activity == null) {//开始节点
				if (UserHelper.getUserId().equals(hisInst.getStartUserId())) {
					return true;
				} else {
					return false;
				}
			} else {//如果只有一条履历，而且是提交节点，那么提交节点不能为结束，才可以撤回
				// With exactly one task in history and the current user as starter, withdrawal is
				// allowed while that single task is still open.
				if (lstExecutedTasks.size() == 1 && UserHelper.getUserId().equals(hisInst.getStartUserId())) {
					HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity) lstExecutedTasks.get(0);
					if (task.getEndTime() != null) {
						return false;
					} else {
						return true;
					}
				}


				List counterSignNodesDefKey = new ArrayList();
				// Fills counterSignNodesDefKey with the branch nodes that join with this one at a
				// parallel gateway, when this node is such a branch.
				boolean isCounterSign = this.checkIsCounterSign(currActivity, counterSignNodesDefKey);
				//检查是否是多实例
				if (!isCounterSign) {
					// For a parallel multi-instance node that is not a counter-sign branch, an
					// inactive sibling execution forbids withdrawal.
					if (this.checkMultiInstanceCase(currActivity, lstExecutedTasks)) {
						return false;
					}
				}

				//如果是发件节点，那么需要检查发件之间的收件人结束时间都为空，
				//且当前用户为发件人
				boolean isCurrentUserExcuted = false;
				// Walks the history in end-time order, deciding per case below.
				for (Iterator it = lstExecutedTasks.iterator(); it.hasNext(); ) {
					HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity) it.next();
					if (isCounterSign) {
						// An open task on a branch node removes that key, so later entries with
						// the same key fall through to the assignee check instead of the refusal.
						if (counterSignNodesDefKey.contains(task.getTaskDefinitionKey()) && task.getEndTime() == null) {
							counterSignNodesDefKey.remove(task.getTaskDefinitionKey());
						} else if (task.getEndTime() != null && counterSignNodesDefKey.contains(task.getTaskDefinitionKey())) {
							return false;
						} else {
							// Remembers whether the current user handled the previous node; the
							// answer comes only after the whole walk.
							if (task.getTaskDefinitionKey().equals(activity.getId())) {
								if (UserHelper.getUserId().equals(task.getAssignee())) {
									isCurrentUserExcuted = true;
								}
							}
						}
					} else {
						if (task.getEndTime() == null) {//如果有接收人没有接收,那么一样行。
							continue;
						} else if (task.getTaskDefinitionKey().equals(activity.getId())) {
							if (UserHelper.getUserId().equals(task.getAssignee())) {
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				}
				// A counter-sign branch can be withdrawn only when the walk met no finished task
				// on a still-listed branch key and the current user handled the previous node.
				if (isCounterSign && isCurrentUserExcuted) {
					return true;
				} else {
					return false;
				}
			}

		} else {
			return false;
		}
	}

	/**
	 * 检查是否为多实例
	 *
	 * @param currActivity
	 * @param lstExecutedTasks
	 * @return
	 */
	private boolean checkMultiInstanceCase(ActivityImpl currActivity, List lstExecutedTasks) {
		// Only nodes whose multiInstance property is parallel are checked; every other node gives
		// false.
		if ("parallel".equals(currActivity.getProperty("multiInstance"))) {//多实例
			String excutionId = null;
			// Finds the execution of the first still-open history task on this node.
			for (Iterator it = lstExecutedTasks.iterator(); it.hasNext(); ) {
				HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity) it.next();

				if (task.getTaskDefinitionKey().equals(currActivity.getId()) && task.getEndTime() == null) {
					excutionId = task.getExecutionId();
					break;
				}
			}

			//如果是发件节点，那么需要检查发件之间的收件人结束时间都为空，多实例不是核签，
			Execution execution = runtimeService.createExecutionQuery().executionId(excutionId).singleResult();
			// Children of the same parent are the sibling instances; any one that is not active
			// makes the method return true, and query results that are not ExecutionEntity are
			// skipped.
			if (execution.getParentId() != null) {
				List lstActRuExcution = runtimeService.createExecutionQuery().parentId(execution.getParentId()).list();
				for (Iterator it = lstActRuExcution.iterator(); it.hasNext(); ) {
					Object excution2 = it.next();
					if (excution2 instanceof ExecutionEntity) {
						ExecutionEntity ee = (ExecutionEntity) excution2;
						if (!ee.isActive()) {
							return true;
						}
					}
				}

			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * 检查是否为核签节点的前节点
	 *
	 * @param currActivity
	 * @param counterSignNodesDefKey
	 * @return
	 */
	private boolean checkIsCounterSign(ActivityImpl currActivity, List counterSignNodesDefKey) {
		boolean isCounterSing = false;
		// Only the first outgoing transition of the node is followed.
		List<PvmTransition> transitions = currActivity.getOutgoingTransitions();
		if (ListUtil.isNotEmpty(transitions)) {//如果最后给了下一节点出口，如果为核签，那么需要从核签的每一条入口出去，找到
			//并联网关,并联网关的所有入口赋予正在运行的任务的vector
			TransitionImpl ts = (TransitionImpl) transitions.get(0);//出口
			ActivityImpl nextNode = ts.getDestination();
			if (nextNode != null) {
				Map properties = nextNode.getProperties();
				List nextNodesIncomingTransactions = nextNode.getIncomingTransitions();
				// A parallel gateway with more than one incoming transition is a join, and the
				// current node then counts as a counter-sign branch.
				if ("parallelGateway".equals(properties.get("type"))) {//如果下个节点为并联网关
					if (ListUtil.isNotEmpty(nextNodesIncomingTransactions) && nextNode.getIncomingTransitions().size() > 1) {
						isCounterSing = true;

						// Example: branches T1 and T2 both lead into join G; for T1 the method
						// returns true and adds T1 and T2, the current node included.
						for (Iterator it = nextNodesIncomingTransactions.iterator(); it.hasNext(); ) {
							TransitionImpl transition = (TransitionImpl) it.next();
							ActivityImpl source = transition.getSource();
							counterSignNodesDefKey.add(source.getId());
						}
					}
				}
			}

		}

		return isCounterSing;
	}

	/**
	 * 加载上级节点
	 *
	 * @param lstExecutedTasks
	 * @param isCancel         是否是撤回,如果为撤回连接点不可能出现在核签的任务完成节点后，撤回时由便是按照执行创建时间降序排列，所以不可能出现，核签两侧的任务
	 * @return
	 */
	private ActivityImpl loadPreviouseTask(List lstExecutedTasks, ActivityImpl currActivity, boolean isCancel) {
		//如果当前节点为核签节点，那么当入口有几个，就循环找几个直到找完为止
		List incommingTransaction = currActivity.getIncomingTransitions();
		// With no incoming transitions or no history the result is null, which the callers treat
		// as the start node.
		if (!ListUtil.isEmpty(incommingTransaction) && !ListUtil.isEmpty(lstExecutedTasks)) {
			if (isCancel) {//如果是撤回，那么传过来的当前节点的入口连接点不可能是非核签节点，因为是执行记录都是按照创建时间降序的
				for (Iterator it = incommingTransaction.iterator(); it.hasNext(); ) {
					TransitionImpl ts = (TransitionImpl) it.next();//出口
					ActivityImpl ai = ts.getSource();
					if (ai != null) {
						Map properties = ai.getProperties();
						// In cancel mode the first parallel gateway feeding this node is returned
						// as the target, with no history lookup.
						if ("parallelGateway".equals(properties.get("type"))) {
							return ai;
						}
					}
				}
			}

			// Candidate predecessor nodes, keyed by the ID of a history task that ran on them.
			Map<String, ActivityImpl> mapIncomingNodes = new HashMap();
			this.loadIncomingNode(incommingTransaction, lstExecutedTasks, mapIncomingNodes);

			//帅选前节点，在不同排他网关的context下，前节点会有多个，如果有多个，那么就帅选新更新的节点
			ActivityImpl result = null;
			// The candidate under the numerically largest task ID wins, so task IDs must be
			// numeric strings, or Long.valueOf throws. Example: {2505: A, 2517: B} gives B.
			Long maxKey = new Long(0);
			for (Iterator it = mapIncomingNodes.keySet().iterator(); it.hasNext(); ) {
				String id = (String) it.next();
				Long tmpKey = Long.valueOf(id);
				if (tmpKey > maxKey) {
					maxKey = tmpKey;
					result = mapIncomingNodes.get(id);
				}
			}

			return result;
		} else {
			return null;
		}

	}

	/**
	 * 加载可能需要检索的定位
	 *
	 * @param incommingTransaction
	 * @param lstExecutedTasks
	 * @param mapIncomingNodes
	 */
	private void loadIncomingNode(List incommingTransaction, List lstExecutedTasks, Map mapIncomingNodes) {
		// Walks backward from the given transitions: parallel and exclusive gateways are passed
		// through recursively, and each other source node is recorded once per history task that
		// ran on it, so the map can hold the same node under several task IDs.
		List lstIncomingNodes = new ArrayList();
		for (Iterator it = incommingTransaction.iterator(); it.hasNext(); ) {
			TransitionImpl ts = (TransitionImpl) it.next();//出口
			ActivityImpl ai = ts.getSource();
			if (ai != null) {
				Map properties = ai.getProperties();
				if ("parallelGateway".equals(properties.get("type")) || "exclusiveGateway".equals(properties.get("type"))) {
					List subIncomingTransaction = ai.getIncomingTransitions();
					this.loadIncomingNode(subIncomingTransaction, lstExecutedTasks, mapIncomingNodes);
				} else {
					if (ListUtil.isNotEmpty(lstExecutedTasks)) {
						for (Iterator it1 = lstExecutedTasks.iterator(); it1.hasNext(); ) {
							HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity) it1.next();
							if (task.getTaskDefinitionKey().equals(ai.getId())) {
								if (!lstIncomingNodes.contains(ai)) {
									mapIncomingNodes.put(task.getId(), ai);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 读取本节点的所有数据
	 *
	 * @param taskId 任务id
	 * @return List<FormProperty>
	 */
	public List loadPropertiesByTaskId(String taskId) {
		// Returns the FormProperty objects of a running task; findFormData below returns only
		// their IDs.
		return formService.getTaskFormData(taskId).getFormProperties();
	}

	/**
	 * 根据流程实例ID，找到流程发起者
	 *
	 * @param instId
	 * @return
	 */
	public String loadCreateByInstantId(String instId) {
		// Returns null when no instance, running or finished, has this ID.
		HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).singleResult();
		if (historicProcessInstance != null) {
			return historicProcessInstance.getStartUserId();
		}
		return null;
	}

	/**
	 * 保存录入的信息
	 *
	 * @param taskid  当前taskid
	 * @param comment 将要录入的信息
	 */
	public void saveComment(String taskId, String comment) {
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();//根据id查任务。
		// An unknown or finished task only logs an error and adds no comment.
		if (task == null) {
			tracer.error("Cannot find the task!");
			return;
		}
		taskService.addComment(taskId, task.getProcessInstanceId(), comment);//添加 调中节点的 taskId和录入信息
	}

	/**
	 * 保存录入的信息
	 *
	 * @param Task    当前
	 * @param comment 将要录入的信息
	 */
	public void saveComment(Task task, String comment) {
		// A null task is ignored without any log entry.
		if (task != null) {
			taskService.addComment(task.getId(), task.getProcessInstanceId(), comment);
		}

	}

	/**
	 * 根据任务id找到对应的formdata
	 *
	 * @param taskId
	 * @return List<FormProperty>
	 */
	public List findFormData(String taskId) {
		// Returns only the property IDs, in the form's order.
		List<FormProperty> formData = formService.getTaskFormData(taskId).getFormProperties();
		List lstResult = new ArrayList();
		if (ListUtil.isNotEmpty(formData)) {
			for (Iterator<FormProperty> it = formData.iterator(); it.hasNext(); ) {
				FormProperty formProperty = it.next();
				lstResult.add(formProperty.getId());
			}
		}

		return lstResult;
	}

	/**
	 * 根据流程定义key找到最新版本开始表单的属性id
	 *
	 * @param processDefinitionKey
	 * @return
	 */
	public List findStartFormData(String processDefinitionKey) {
		List lstResult = new ArrayList();
		if (StringUtil.isNotEmpty(processDefinitionKey)) {
			// Highest version first, so index 0 is the latest definition; an empty key or a
			// missing definition leaves the result empty.
			List lstProdef = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).orderByProcessDefinitionVersion().desc().list();
			if (ListUtil.isNotEmpty(lstProdef)) {
				ProcessDefinitionEntity prodef = (ProcessDefinitionEntity) lstProdef.get(0);
				String defId = prodef.getId();
				// getStartFormData reads the start event's form properties for that definition ID.
				List lstFormData = formService.getStartFormData(defId).getFormProperties();
				if (ListUtil.isNotEmpty(lstFormData)) {
					for (Iterator<FormProperty> it = lstFormData.iterator(); it.hasNext(); ) {
						FormProperty formProperty = it.next();
						lstResult.add(formProperty.getId());
					}
				}
			}
		}

		return lstResult;
	}

	/**
	 * 根据流程实例ID，找到历史流程实例
	 *
	 * @param instId
	 * @return
	 */
	public HistoricProcessInstance findHisProcessInstByInstId(String instId) {
		return historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).singleResult();
	}

	/**
	 * 根据业务key和流程定义key，找到运行中的流程实例
	 *
	 * @param bizKey
	 * @param definitionKey
	 * @return
	 */
	public ProcessInstance findProcessInstByBizKey(String bizKey, String definitionKey) {
		// Both the business key and the definition key must match; of several running instances
		// the first returned is used, and none yields null.
		List lstProcessInst = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(bizKey, definitionKey).list();

		if (ListUtil.isNotEmpty(lstProcessInst) && lstProcessInst.size() >= 1) {
			return (ProcessInstance) lstProcessInst.get(0);
		}

		return null;
	}

	/**
	 * 根据任务id查询流程
	 *
	 * @param taskId 任务id
	 * @return 返回流程实例对象
	 */
	public ProcessInstance findProcessInstByTaskId(String taskId) {
		// Null when the task is not running or its instance has ended.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		ProcessInstance processInstance = null;
		if (task != null) {
			processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
		}
		return processInstance;
	}

	/**
	 * 根据流程实例BUSSINESSKEY，找到历史流程实例数组，如果存在多个definition
	 *
	 * @param bizKey
	 * @return
	 */
	public List<HistoricProcessInstance> findHisProcessInstByBizKey(String bizKey, String definitionKey) {
		// Sorted by start time ascending so callers can take the last entry as the newest
		// instance.
		List<HistoricProcessInstance> hisInst = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(bizKey)
				.orderByProcessInstanceStartTime().asc().list();
		if (ListUtil.isNotEmpty(hisInst)) {
			// Iterates backward so removing an entry never skips the next one; definitionKey must
			// be non-null, since indexOf(null) throws, and the same substring match as in
			// findSingleTaskByBizKey applies.
			for (int i = hisInst.size() - 1; i >= 0; i--) {
				HistoricProcessInstance temp = hisInst.get(i);
				if (temp.getProcessDefinitionId().indexOf(definitionKey) == -1) {
					hisInst.remove(temp);
				}
			}
		}
		return hisInst;
	}

	/**
	 * 根据任务id查询流程
	 *
	 * @param taskId 任务id
	 * @return 返回流程实例对象
	 */
	public HistoricProcessInstance findHisProcessInstByTaskId(String taskId) {
		// The history query lets this work for finished tasks; an unknown task ID gives null and
		// the next line throws.
		HistoricTaskInstance historicTaskInstance = historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();

		return historyService.createHistoricProcessInstanceQuery().processInstanceId(historicTaskInstance.getProcessInstanceId()).singleResult();
	}

	/**
	 * 根据流程实例ID和变量名,获取历史变量值
	 *
	 * @param instId
	 * @param lstVariableName
	 * @return
	 */
	public Map getVariableByInstanceId(String instId, List lstVariableName) {
		Map result = new HashMap();
		// excludeTaskVariables keeps only process-scoped variables; names not found are absent
		// from the map rather than mapped to null, and lstVariableName must be non-null.
		List<HistoricVariableInstance> lstVariable = historyService.createHistoricVariableInstanceQuery().processInstanceId(instId).excludeTaskVariables().list();
		if (ListUtil.isNotEmpty(lstVariable)) {
			for (Iterator<HistoricVariableInstance> it = lstVariable.iterator(); it.hasNext(); ) {
				HistoricVariableInstance tempInst = it.next();
				if (lstVariableName.contains(tempInst.getVariableName())) {
					result.put(tempInst.getVariableName(), tempInst.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * 根据流程实例ID,获取历史全部变量值
	 *
	 * @param instId
	 * @return
	 */
	public Map getAllVariablesByInstanceId(String instId) {
		Map result = new HashMap();
		// Same process-scoped query, keeping every variable by name.
		List<HistoricVariableInstance> lstVariable = historyService.createHistoricVariableInstanceQuery().processInstanceId(instId).excludeTaskVariables().list();
		if (ListUtil.isNotEmpty(lstVariable)) {
			for (Iterator<HistoricVariableInstance> it = lstVariable.iterator(); it.hasNext(); ) {
				HistoricVariableInstance tempInst = it.next();
				result.put(tempInst.getVariableName(), tempInst.getValue());
			}
		}
		return result;
	}

	/**
	 * 根据任务ID,获取历史全部变量值
	 *
	 * @param taskId
	 * @return
	 */
	public Map getAllVariablesByTaskId(String taskId) {
		Map result = new HashMap();
		// The taskId filter returns variables set locally on that task, not the process-level
		// ones.
		List<HistoricVariableInstance> lstVariable = historyService.createHistoricVariableInstanceQuery().taskId(taskId).list();
		if (ListUtil.isNotEmpty(lstVariable)) {
			for (Iterator<HistoricVariableInstance> it = lstVariable.iterator(); it.hasNext(); ) {
				HistoricVariableInstance tempInst = it.next();
				result.put(tempInst.getVariableName(), tempInst.getValue());
			}
		}
		return result;
	}

	/**
	 * 根据任务ID和变量名,获取历史变量值
	 *
	 * @param taskId
	 * @param lstVariableName
	 * @return
	 */
	public Map getVariablesByTaskId(String taskId, List lstVariableName) {
		Map result = new HashMap();
		List<HistoricVariableInstance> lstVariable = historyService.createHistoricVariableInstanceQuery().taskId(taskId).list();
		if (ListUtil.isNotEmpty(lstVariable)) {
			for (Iterator<HistoricVariableInstance> it = lstVariable.iterator(); it.hasNext(); ) {
				HistoricVariableInstance tempInst = it.next();
				if (lstVariableName.contains(tempInst.getVariableName())) {
					result.put(tempInst.getVariableName(), tempInst.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * 根据历史流程实例ID,获取流程发起人
	 *
	 * @param historicInstanceId
	 * @return
	 */
	public String getStartUserId(String historicInstanceId) {
		// Null for an unknown instance; otherwise the user that was authenticated when the
		// instance started.
		HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(historicInstanceId).singleResult();
		if (historicProcessInstance != null) {
			return historicProcessInstance.getStartUserId();
		} else {
			return null;
		}
	}

	/**
	 * 根据历史流程实例,获取流程发起人
	 *
	 * @param historicProcessInstance
	 * @return
	 */
	public String getStartUserId(HistoricProcessInstance historicProcessInstance) {

		if (historicProcessInstance != null) {
			return historicProcessInstance.getStartUserId();
		} else {
			return null;
		}
	}

	/**
	 * 加载最后的版本
	 *
	 * @param processDefinitionKey
	 * @return
	 */
	public ProcessDefinitionEntity loadLatestDefinitionInfo(String processDefinitionKey) {
		// Index 0 is the highest version; null when the key has no definition.
		List lstProdef = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).orderByProcessDefinitionVersion().desc().list();

		ProcessDefinitionEntity definition = null;
		if (ListUtil.isNotEmpty(lstProdef)) {
			definition = (ProcessDefinitionEntity) lstProdef.get(0);
		}

		return definition;
	}

	/**
	 * 加载运行中流程实例的定义版本
	 *
	 * @param processInstId
	 * @return
	 */
	public Integer loadDefinitionVersion(String processInstId) {
		ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(processInstId).singleResult();
		// Only running instances are found; a finished one gives null.
		return pi == null ? null : pi.getProcessDefinitionVersion();
	}

	/**
	 * 加载流程执行节点的ParentId
	 *
	 * @param instId
	 * @return
	 */
	public String loadExecutionParentId(String instId, String taskKey) {
		// Returns the parent of the first execution at taskKey that has one, meaning the node runs
		// in a child execution; the empty string, not null, means none, which rollbackToUpstep
		// tests with isNotEmpty.
		List lst = runtimeService.createExecutionQuery().processInstanceId(instId).list();
		if (ListUtil.isNotEmpty(lst)) {
			for (Iterator it = lst.iterator(); it.hasNext(); ) {
				Execution exe = (Execution) it.next();
				if (taskKey.equals(exe.getActivityId()) && exe.getParentId() != null) {
					return exe.getParentId();
				}
			}
		}

		return "";
	}

	public void setPriority(String taskId, Object priority) {
		if (priority != null) {
			try {
				// Parses the text form of the value; text that is not a whole number is logged and
				// ignored, and zero or negatives are skipped. Example: '50' sets 50, while '1.5'
				// and 'high' only log.
				int _p = Integer.valueOf(priority.toString());
				if (_p > 0) {
					taskService.setPriority(taskId, _p);
				}
			} catch (Exception e) {
				tracer.error(e.getMessage());
			}

		}
	}

	public String loadProcessDefinitionName(String definitionKey) {
		if (StringUtil.isNotEmpty(definitionKey)) {
			// latestVersion leaves at most one entry, the highest version.
			List lstDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(definitionKey).latestVersion().list();
			if (ListUtil.isNotEmpty(lstDefinition)) {
				ProcessDefinitionEntity pd = (ProcessDefinitionEntity) lstDefinition.get(0);
				return pd.getName();
			}
		}

		return null;
	}

	public List getIdentityLinksForTask(String taskId) {
		// An empty task ID gives null, not an empty list.
		if (StringUtil.isNotEmpty(taskId)) {
			return taskService.getIdentityLinksForTask(taskId);
		}

		return null;
	}

	/**
	 * 根据variableName加载值
	 *
	 * @param variableName
	 * @param taskId
	 * @return
	 */
	public String loadVariable(String variableName, String taskId) {
		// getVariable looks in the task's local variables first and then up the execution
		// hierarchy; a missing task makes the engine throw, and a value that is not a String makes
		// the cast throw.
		return (String) taskService.getVariable(taskId, variableName);
	}

	/**
	 * 根据businessKey加载当前流程实例的当前任务，
	 * 根据当前任务拿到上一个context下的任务的当前节点，
	 * 如果属于多个并行节点，那么就需要返回多个watingAssignee,如果为顺序节点那么，就返回上个节点的当前任务Assignee数组，数组中只有一个值
	 *
	 * @param businessKey
	 * @param taskId
	 * @return
	 */
	public List loadProcessUserOfPreviousTask(String businessKey, String taskId) {
		// Returns null for an empty business key and an empty list when no instance has it.
		if (StringUtil.isEmpty(businessKey)) {
			return null;
		}

		// All tasks of every instance with this key, ordered by task ID descending;
		// loadIncomingNodeKey takes the first match in this order.
		List lstHistoryTask = historyService.createHistoricTaskInstanceQuery().processInstanceBusinessKey(businessKey)
				.orderByTaskId().desc().list();

		HistoricProcessInstance hisInst = null;
		List lstEndUsers = new ArrayList();
		List<HistoricProcessInstance> lstHisInst = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(businessKey)
				.orderByProcessInstanceId().asc().list();
		if (lstHisInst.size() > 0) {
			// The last entry in ascending instance-ID order is taken as the current instance.
			hisInst = lstHisInst.get(lstHisInst.size() - 1);
		}
		if (hisInst == null) {
			return lstEndUsers;
		} else {
			ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(hisInst.getProcessDefinitionId());

			HistoricTaskInstance lastTask = null;
			String lastTaskDefinitionKey = "";
			ActivityImpl currTaskNode = null;
			if (StringUtil.isNotEmpty(taskId)) {
				Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
				// With a taskId, the walk starts from that task's node, so the task must be
				// running.
				currTaskNode = definition.findActivity(task.getTaskDefinitionKey());
			} else { //如果为空，那么默认放回上一个人，因为有获取上一组流程执行人的节点不能采用此方法。
				List lstCurrentActivy = new ArrayList();
				// Without one, it starts from the end activity of a finished instance or the first
				// active activity of a running one.
				if (hisInst.getEndTime() != null) {
					lstCurrentActivy.add(hisInst.getEndActivityId());
				} else {
					lstCurrentActivy = runtimeService.getActiveActivityIds(hisInst.getId());
				}
				if (ListUtil.isNotEmpty(lstCurrentActivy)) {
					currTaskNode = definition.findActivity((String) lstCurrentActivy.get(0));
				}
			}

			List lstPreviousTasks = new ArrayList();
			// Finds the nearest task node behind the current one that has history; the matched
			// history task is added to lstPreviousTasks, so index 0 below is that task.
			String tempLastTaskDefinitionKey = this.loadIncomingNodeKey(currTaskNode.getIncomingTransitions(), lstHistoryTask, lstPreviousTasks);
			if (StringUtil.isNotEmpty(tempLastTaskDefinitionKey)) {
				lastTask = (HistoricTaskInstance) lstPreviousTasks.get(0);
				lastTaskDefinitionKey = tempLastTaskDefinitionKey;

				ActivityImpl lastTaskNode = definition.findActivity(lastTaskDefinitionKey);

				//查询下级流程检查是否为核签,如果lastTaskKey不是并行部分的节点，则直接返回一个节点
				List<PvmTransition> transitions = lastTaskNode.getOutgoingTransitions();
				// Only the previous node's first outgoing transition is checked; a parallel
				// gateway with several incoming transitions marks it as a counter-sign branch, and
				// all that gateway's source nodes become branch keys.
				TransitionImpl ts = (TransitionImpl) transitions.get(0);//出口
				ActivityImpl ai = ts.getDestination();
				boolean isCounterSign = false;
				List lstCounterSignTaskKey = new ArrayList();
				if (ai != null) {
					Map properties = ai.getProperties();
					if ("parallelGateway".equals(properties.get("type"))) {
						if (ai.getIncomingTransitions() != null && ai.getIncomingTransitions().size() > 1) {//上一个节点并行节点，而且他的入口有多个那么就认为此节点为核签节点
							isCounterSign = true;

							for (Iterator it1 = ai.getIncomingTransitions().iterator(); it1.hasNext(); ) {
								TransitionImpl tsSub = (TransitionImpl) it1.next();
								ActivityImpl aiSub = tsSub.getSource();
								lstCounterSignTaskKey.add(aiSub.getId());
							}
						}
					}
				}

				if (isCounterSign) {//如果找到核签,收集核签节点的处理人Assignee，遇到非核签节点即返回
					// Collects assignees from the head of the history list while entries belong to
					// branch nodes and returns at the first entry that does not, so only an
					// unbroken run at the top counts.
					for (Iterator it = lstHistoryTask.iterator(); it.hasNext(); ) {
						HistoricTaskInstance hisTask = (HistoricTaskInstance) it.next();
						if (lstCounterSignTaskKey.contains(hisTask.getTaskDefinitionKey())) {
							lstEndUsers.add(hisTask.getAssignee());
						} else {
							return lstEndUsers;
						}
					}
					return lstEndUsers;
				} else {
					// An ordinary previous node gives the single assignee of its matched task.
					lstEndUsers.add(lastTask.getAssignee());
					return lstEndUsers;
				}

			}

			// No earlier task node with history exists, so the starter is returned.
			lstEndUsers.add(hisInst.getStartUserId());
			return lstEndUsers;
		}
	}

	/**
	 * 查询流程实例执行记录中最近的任务
	 *
	 * @param incommingTransaction
	 * @param lstExecutedTasks     流程执行记录
	 * @param lstPreviousTasks
	 * @return 找到的任务的TaskDefinitionKey，找不到返回null
	 */
	private String loadIncomingNodeKey(List incommingTransaction, List lstExecutedTasks, List lstPreviousTasks) {
		// Depth-first walk backward through parallel and exclusive gateways; the first source node
		// with a matching entry in lstExecutedTasks wins, so the order of that list decides which
		// run is taken. Returns null when no source node has a history task.
		for (Iterator it = incommingTransaction.iterator(); it.hasNext(); ) {
			TransitionImpl ts = (TransitionImpl) it.next();//出口
			ActivityImpl ai = ts.getSource();
			if (ai != null) {
				Map properties = ai.getProperties();
				if ("parallelGateway".equals(properties.get("type")) || "exclusiveGateway".equals(properties.get("type"))) {
					List subIncomingTransaction = ai.getIncomingTransitions();
					String temp = this.loadIncomingNodeKey(subIncomingTransaction, lstExecutedTasks, lstPreviousTasks);
					if (StringUtil.isNotEmpty(temp))
						return temp;
				} else {
					if (ListUtil.isNotEmpty(lstExecutedTasks)) {//反向查找第一个
						for (Iterator it1 = lstExecutedTasks.iterator(); it1.hasNext(); ) {
							HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity) it1.next();
							if (task.getTaskDefinitionKey().equals(ai.getId())) {
								lstPreviousTasks.add(task);
								return task.getTaskDefinitionKey();
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 查询流程实例到达本节点之前执行的任务的TaskDefinitionKey
	 *
	 * @param businessKey
	 * @param taskId
	 * @return
	 */
	public List loadPreviousExecutedTask(String businessKey, String taskId) {
		// Same lookup as loadProcessUserOfPreviousTask, but it returns node keys instead of
		// assignees.
		if (StringUtil.isEmpty(businessKey)) {
			return null;
		}

		List lstHistoryTask =
				historyService.createHistoricTaskInstanceQuery().processInstanceBusinessKey(businessKey)
						.orderByTaskId().desc().list();

		HistoricProcessInstance hisInst = null;
		List lstPreviousExecutedTask = new ArrayList();
		List<HistoricProcessInstance> lstHisInst = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(businessKey).orderByProcessInstanceId().asc().list();
		if (lstHisInst.size() > 0) {
			hisInst = lstHisInst.get(lstHisInst.size() - 1);
		}
		if (hisInst == null) {
			return lstPreviousExecutedTask;
		} else {
			ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(hisInst.getProcessDefinitionId());

			HistoricTaskInstance lastTask = null;
			String lastTaskDefinitionKey = "";
			ActivityImpl currTaskNode = null;
			if (StringUtil.isNotEmpty(taskId)) {
				Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
				currTaskNode = definition.findActivity(task.getTaskDefinitionKey());
			} else { //如果为空，那么默认放回上一个人，因为有获取上一组流程执行人的节点不能采用此方法。
				List lstCurrentActivy = new ArrayList();
				if (hisInst.getEndTime() != null) {
					lstCurrentActivy.add(hisInst.getEndActivityId());
				} else {
					lstCurrentActivy = runtimeService.getActiveActivityIds(hisInst.getId());
				}
				if (ListUtil.isNotEmpty(lstCurrentActivy)) {
					currTaskNode = definition.findActivity((String) lstCurrentActivy.get(0));
				}
			}

			List lstPreviousTasks = new ArrayList();
			String tempLastTaskDefinitionKey = this.loadIncomingNodeKey(currTaskNode.getIncomingTransitions(), lstHistoryTask, lstPreviousTasks);
			if (StringUtil.isNotEmpty(tempLastTaskDefinitionKey)) {
				lastTaskDefinitionKey = tempLastTaskDefinitionKey;

				ActivityImpl lastTaskNode = definition.findActivity(lastTaskDefinitionKey);

				//查询下级流程检查是否为核签,如果lastTaskKey不是并行部分的节点，则直接返回一个节点
				List<PvmTransition> transitions = lastTaskNode.getOutgoingTransitions();
				TransitionImpl ts = (TransitionImpl) transitions.get(0);//出口
				ActivityImpl ai = ts.getDestination();
				boolean isCounterSign = false;
				List lstCounterSignTaskKey = new ArrayList();
				if (ai != null) {
					Map properties = ai.getProperties();
					if ("parallelGateway".equals(properties.get("type"))) {
						if (ai.getIncomingTransitions() != null && ai.getIncomingTransitions().size() > 1) {//上一个节点并行节点，而且他的入口有多个那么就认为此节点为核签节点
							isCounterSign = true;

							for (Iterator it1 = ai.getIncomingTransitions().iterator(); it1.hasNext(); ) {
								TransitionImpl tsSub = (TransitionImpl) it1.next();
								ActivityImpl aiSub = tsSub.getSource();
								lstCounterSignTaskKey.add(aiSub.getId());
							}
						}
					}
				}

				if (isCounterSign) {//如果找到核签,收集核签节点的TaskDefinitionKey，遇到非核签节点即返回
					for (Iterator it = lstHistoryTask.iterator(); it.hasNext(); ) {
						HistoricTaskInstance hisTask = (HistoricTaskInstance) it.next();
						if (lstCounterSignTaskKey.contains(hisTask.getTaskDefinitionKey())) {
							// A branch key is added once per history entry, so a node that ran
							// twice in a row appears twice.
							lstPreviousExecutedTask.add(hisTask.getTaskDefinitionKey());
						} else {
							return lstPreviousExecutedTask;
						}
					}
					return lstPreviousExecutedTask;
				} else {
					lstPreviousExecutedTask.add(lastTaskDefinitionKey);
					return lstPreviousExecutedTask;
				}

			}

			// The fallback is the start event's ID, not a task key.
			lstPreviousExecutedTask.add(hisInst.getStartActivityId());
			return lstPreviousExecutedTask;
		}
	}

	/**
	 * 回退流程到发起人，结束流程实例
	 *
	 * @param taskId
	 * @param variables 流程变量，会写入WF_REJECTION_MSG_RECEIVERS 接收消息人员
	 */
	public void rollback(String taskId, String comments, Map variables, boolean isCancel, List lstNeedDoConsignRecord) {
		// Rejection or cancellation to the starter ends the instance outright rather than moving a
		// token.
		HistoricTaskInstance currTask = historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
		ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(currTask.getProcessDefinitionId());

		HistoricProcessInstance his = historyService.createHistoricProcessInstanceQuery().processInstanceId(currTask.getProcessInstanceId()).singleResult();
		// The consign record is prepared first, because it reads the menuCode variable through the
		// running current task, which no longer exists once the instance is deleted.
		this.prepareForConsign(lstNeedDoConsignRecord, currTask, null, definition.getKey(), his.getBusinessKey(), his.getStartUserId());
		String instId = currTask.getProcessInstanceId();

		// The comment is stored against the task and instance before they are deleted.
		if (StringUtil.isNotEmpty(comments)) {
			taskService.addComment(taskId, instId, comments);
		}

		// Running tasks are captured before deletion, since removeNotExecuteTask needs their IDs
		// afterwards.
		List<Task> lstTask = taskService.createTaskQuery().processInstanceId(instId).list();

		// The enum text becomes the deletion reason recorded for the instance and its open tasks.
		String action =
				isCancel
						? WorkflowDeleteReasonEnum.CANCELLED.toString()
						: WorkflowDeleteReasonEnum.REJECTED.toString();
		runtimeService.deleteProcessInstance(instId, action);//删除流程实例
		// Only the current task's history row is kept.
		this.removeNotExecuteTask(taskId, lstTask);

		List lstAssignee = new ArrayList();
		lstAssignee.add(his.getStartUserId());
		// variables must be a mutable map; the starter becomes the receiver of the rejection
		// message.
		variables.put("WF_REJECTION_MSG_RECEIVERS", lstAssignee);
		List lstExecutedTasks = historyService.createHistoricTaskInstanceQuery().processInstanceId(instId).orderByTaskId().desc().list();
		// A null target means every distinct assignee in the history except the current user is
		// listed as well.
		this.extractAssigneesBetweenCurrAndBack2(variables, null, lstExecutedTasks);
	}

	/**
	 * 准备委托移交信息
	 *
	 * @param lstNeedDoConsignRecord
	 * @param currTask
	 * @param backToTask
	 * @param processDeifinitionKey
	 * @param businessKey
	 * @param assignee
	 */
	private void prepareForConsign(List lstNeedDoConsignRecord, TaskInfo currTask, Task backToTask, String processDeifinitionKey, String businessKey, String assignee) {
		// Each record is a map with keys currTask, task, processDefKey, businessKey, assignee and
		// menuCode, appended to the caller's list.
		Map mapWFConsign = new HashMap();
		mapWFConsign.put("currTask", currTask);
		mapWFConsign.put("task", backToTask);
		mapWFConsign.put("processDefKey", processDeifinitionKey);
		mapWFConsign.put("businessKey", businessKey);
		mapWFConsign.put("assignee", assignee);

		if (backToTask != null) {
			// menuCode is read from the task the flow goes back to when one is given, otherwise
			// from the current task; that task must be running, since the read goes through the
			// task service.
			String menuCode = this.loadVariable("menuCode", backToTask.getId());
			mapWFConsign.put("menuCode", menuCode);
		} else {
			String menuCode = this.loadVariable("menuCode", currTask.getId());
			mapWFConsign.put("menuCode", menuCode);
		}

		lstNeedDoConsignRecord.add(mapWFConsign);
	}

	/***
	 * 回退到指定的历史任务节点，未指定时回退到发起人
	 *
	 * @param taskId            传入当前节点
	 * @param comments          评论
	 * @param variables         流程变量
	 * @param rollbackToTaskId 需要回退到的节点
	 */
	public void rollbackToAnyStep(String taskId, String comments, Map variables, String rollbackToTaskId) {
		// Consign records built through this overload go into a list the caller never sees.
		this.rollbackToAnyStep(taskId, comments, variables, rollbackToTaskId, new ArrayList());
	}

	/**
	 * The lock is this object, so the graph edits are serialised only among callers sharing the
	 * same WorkFlowImpl.
	 */
	public synchronized void rollbackToAnyStep(String taskId, String comments, Map variables, String rollbackToTaskId, List lstNeedDoConsignRecord) {
		// An empty rollbackToTaskId ends the instance through rollback and sets wf_status_closed
		// instead.
		if (StringUtil.isNotEmpty(rollbackToTaskId)) {
			HistoricTaskInstance rollbackToTask =
					historyService.createHistoricTaskInstanceQuery().taskId(rollbackToTaskId).singleResult();//调中节点
			ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(rollbackToTask.getProcessDefinitionId());
			String instId = rollbackToTask.getProcessInstanceId();

			if (StringUtil.isNotEmpty(comments)) {
				// The comment is attached to the current task under the target task's instance.
				taskService.addComment(taskId, instId, comments);
			}

			HistoricTaskInstance currTask = historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();//当前节点


			ActivityImpl currActivity = definition.findActivity(currTask.getTaskDefinitionKey());//当前节点
			ActivityImpl toActivityImpl = definition.findActivity(rollbackToTask.getTaskDefinitionKey());//调中节点



			List<PvmTransition> oriPvmTransitionList = new ArrayList<PvmTransition>();
			List<PvmTransition> transitions = currActivity.getOutgoingTransitions();
			// Only the first outgoing transition of the current node decides counter-sign: a
			// parallel gateway with several incoming transitions means the detour leaves from that
			// join.
			TransitionImpl ts = (TransitionImpl) transitions.get(0);//出口
			ActivityImpl ai = ts.getDestination();
			boolean isCounterSign = false;
			if (ai != null) {
				Map properties = ai.getProperties();
				if ("parallelGateway".equals(properties.get("type")) && ai.getIncomingTransitions() != null && ai.getIncomingTransitions().size() > 1) {
					isCounterSign = true;
				}
			}

			// Rerouting works by editing the deployed, cached definition. The real outgoing
			// transitions of the current node, or of the counter-sign join gateway, are saved and
			// cleared. One new transition is then created, so completing the task can only lead to
			// the rollback target. The definition object is shared, so every instance of this
			// definition sees the detour until it is restored further down, in a finally block;
			// the rollbacks are synchronized, so one detour is restored before the next is made.
			TransitionImpl newTransition = null;
			// Keys of every branch feeding the join, passed to removeRunningTask so the other
			// branches are completed into the join instead of being stripped.
			List counterSignTasks = new ArrayList();
			if (isCounterSign) {
				oriPvmTransitionList.addAll(ai.getOutgoingTransitions());
				ai.getOutgoingTransitions().clear();
				newTransition = ai.createOutgoingTransition();
				List<PvmTransition> ints = ai.getIncomingTransitions();
				if (ListUtil.isNotEmpty(ints)) {
					for (Iterator it = ints.iterator(); it.hasNext(); ) {
						TransitionImpl ts1 = (TransitionImpl) it.next();
						ActivityImpl inai = ts1.getSource();
						counterSignTasks.add(inai.getId());
					}
				}
			} else {//非核签只有一个出口
				oriPvmTransitionList.addAll(currActivity.getOutgoingTransitions());
				currActivity.getOutgoingTransitions().clear();
				newTransition = currActivity.createOutgoingTransition();
			}

			String tempTaskDefKey = currActivity.getId();
			ActivityImpl nextActivityImpl = null;
			// If the target sits right after a parallel fork, the fork becomes the destination so
			// every parallel branch is created again; otherwise the target node itself is used.
			nextActivityImpl = this.loadIncomingGatewayNode(toActivityImpl);
			List lstIncomingForNextAct = new ArrayList();
			// The destination's own incoming transitions are saved and cleared for the detour;
			// setDestination then adds newTransition to that list.
			lstIncomingForNextAct.addAll(nextActivityImpl.getIncomingTransitions());
			nextActivityImpl.getIncomingTransitions().clear();
			newTransition.setDestination(nextActivityImpl);

			List lstExecutedTasks;
			List lstAssignee;
			try {
				// Other running tasks go first, so completing taskId is what moves the token along
				// the detour.
				this.removeRunningTask(taskId, instId, definition, counterSignTasks);

				taskService.complete(taskId, variables);
				// Must follow complete, since the engine writes its own reason when the task ends.
				this.updateHisTaskDeleteReason(taskId, WorkflowDeleteReasonEnum.REJECTED);
				// History is read after completion, ordered by task ID descending, so it includes
				// the tasks just created at the target.
				lstExecutedTasks = historyService.createHistoricTaskInstanceQuery().processInstanceId(instId).orderByTaskId().desc().list();
				// Reassigns the recreated tasks to their earlier assignees; false means consign
				// records are built.
				lstAssignee = this.setAssigneeForRollback(instId, lstExecutedTasks, definition.getKey(), false, lstNeedDoConsignRecord);
			} finally {
				//设置回来
				if (isCounterSign) {
					// Each list is refilled in place from the saved transitions, which takes
					// newTransition out of the source's outgoing list.
					ai.getOutgoingTransitions().clear();
					ai.getOutgoingTransitions().addAll(oriPvmTransitionList);
				} else {//非核签只有一个出口
					currActivity.getOutgoingTransitions().clear();
					currActivity.getOutgoingTransitions().addAll(oriPvmTransitionList);
				}
				nextActivityImpl.getIncomingTransitions().clear();
				nextActivityImpl.getIncomingTransitions().addAll(lstIncomingForNextAct);
				// Then removes any incoming transition on the destination whose source ID is the
				// current node's ID.
				this.removeAddedIncoming(nextActivityImpl, tempTaskDefKey);
			}

			// Receivers are set only when some task was reassigned.
			if (ListUtil.isNotEmpty(lstAssignee)) {
				variables.put("WF_REJECTION_MSG_RECEIVERS", lstAssignee);
			}

			// Lists everyone whose task ended after the target task ended.
			this.extractAssigneesBetweenCurrAndBack2(variables, rollbackToTask, lstExecutedTasks);
		} else {
			this.rollback(taskId, comments, variables, false, lstNeedDoConsignRecord);

			// Tells the caller the instance has been closed.
			variables.put("wf_status_closed", true);
		}
	}

	/**
	 * @param variables
	 * @param rollbackToTask
	 * @param lstExecutedTasks
	 * @description 将当前节点到回退到节点之间的assignee，装配到流程实例变量中
	 * @method extractAssigneesBetweenCurrAndBack2(Map variables,HistoricTaskInstance rollbackToTask)
	 */
	private void extractAssigneesBetweenCurrAndBack2(Map variables, HistoricTaskInstance rollbackToTask, List lstExecutedTasks) {
		// Target null: every distinct assignee in the history is collected; otherwise only
		// assignees of tasks that ended strictly after the target ended, so open tasks are left
		// out. The current user is never listed. Example: target ended 10:00, u2's task ended
		// 11:00, u3's task open: the list is [u2].
		List lstAssigneeBetweenCurrAndBack2 = new ArrayList();
		if (ListUtil.isNotEmpty(lstExecutedTasks)) {
			boolean toStart = false;
			Date endTime = null;
			if (rollbackToTask == null) {//如果任务为null就是打回到发起人
				toStart = true;
			} else {
				// The target must have ended; compareTo with a null end time throws.
				endTime = rollbackToTask.getEndTime();
			}


			for (Iterator it = lstExecutedTasks.iterator(); it.hasNext(); ) {
				HistoricTaskInstance hisTask = (HistoricTaskInstance) it.next();

				//endTime能确定最近节点
				Date tmpEndTime = hisTask.getEndTime();
				if ((toStart && !lstAssigneeBetweenCurrAndBack2.contains(hisTask.getAssignee())) ||
						(!toStart && tmpEndTime != null && tmpEndTime.compareTo(endTime) > 0 && !lstAssigneeBetweenCurrAndBack2.contains(hisTask.getAssignee()))) {
					if (!hisTask.getAssignee().equals(UserHelper.getUserId())) {
						lstAssigneeBetweenCurrAndBack2.add(hisTask.getAssignee());
					}
				}
			}

			if (ListUtil.isNotEmpty(lstAssigneeBetweenCurrAndBack2)) {
				// Written only when at least one other user qualifies.
				variables.put("WF_REJECTION_MSG_RECEIVERS_BETWEEN_CURR_AND_BACK2", lstAssigneeBetweenCurrAndBack2);
			}
		}
	}

	/***
	 * 回退到上一步，上一步为开始节点时回退到发起人
	 *
	 * @param taskId      当前任务id
	 * @param comments    评论
	 * @param variables   流程变量
	 * @param isCancel    为true，为撤回，false为回退
	 */
	public void rollbackToUpstep(String taskId, String comments, Map variables, boolean isCancel) {
		this.rollbackToUpstep(taskId, comments, variables, isCancel, new ArrayList());
	}

	public synchronized void rollbackToUpstep(String taskId, String comments, Map variables, boolean isCancel, List lstNeedDoConsignRecord) {
		// The caller's flag is kept because isCancel may be switched off just below for the node
		// lookup, while the deletion reason and consign records still follow the caller's request.
		boolean isCancelOri = isCancel;
		HistoricTaskInstance currTask =
				historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();

		String instId = currTask.getProcessInstanceId();

		HistoricProcessInstance hisInst = historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).singleResult();
		ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(currTask.getProcessDefinitionId());
		ActivityImpl currActivity = definition.findActivity(currTask.getTaskDefinitionKey());
		// History is captured before the task completes, ordered by task ID descending, and
		// setAssigneeForRollback reuses this same list later.
		List lstExecutedTasks = historyService.createHistoricTaskInstanceQuery().processInstanceId(instId).orderByTaskId().desc().list();

		// A non-empty parent ID means the current node runs in a child execution.
		String executionParentId = this.loadExecutionParentId(hisInst.getId(), currActivity.getId());
		if (StringUtil.isNotEmpty(executionParentId)) {//存在父执行时不按撤回查找上级节点
			isCancel = false;
		}
		ActivityImpl previousTask = this.loadPreviouseTask(lstExecutedTasks, currActivity, isCancel);
		// With no previous task node, or when that node is the start event, the whole instance is
		// ended as a rejection or cancellation and the caller is told it is closed.
		if (previousTask == null || hisInst.getStartActivityId().equals(previousTask.getId())) {//开始节点
			this.rollback(taskId, comments, variables, isCancelOri, lstNeedDoConsignRecord);

			variables.put("wf_status_closed", true);
		} else {
			if (StringUtil.isNotEmpty(comments)) {
				taskService.addComment(taskId, instId, comments);
			}


			List<PvmTransition> oriPvmTransitionList = new ArrayList();
			List<PvmTransition> transitions = currActivity.getOutgoingTransitions();
			// The detour below works as in rollbackToAnyStep, with the previous node as target.
			TransitionImpl ts = (TransitionImpl) transitions.get(0);//出口
			ActivityImpl ai = ts.getDestination();
			boolean isCounterSign = false;
			if (ai != null) {
				Map properties = ai.getProperties();
				if ("parallelGateway".equals(properties.get("type")) && ai.getIncomingTransitions() != null && ai.getIncomingTransitions().size() > 1) {
					isCounterSign = true;
				}
			}

			TransitionImpl newTransition = null;
			List counterSignTasks = new ArrayList();
			if (isCounterSign) {
				oriPvmTransitionList.addAll(ai.getOutgoingTransitions());
				ai.getOutgoingTransitions().clear();
				newTransition = ai.createOutgoingTransition();
				List<PvmTransition> ints = ai.getIncomingTransitions();
				if (ListUtil.isNotEmpty(ints)) {
					for (Iterator it = ints.iterator(); it.hasNext(); ) {
						TransitionImpl ts1 = (TransitionImpl) it.next();
						ActivityImpl inai = ts1.getSource();
						counterSignTasks.add(inai.getId());
					}
				}
			} else {//非核签只有一个出口
				oriPvmTransitionList.addAll(currActivity.getOutgoingTransitions());
				currActivity.getOutgoingTransitions().clear();
				newTransition = currActivity.createOutgoingTransition();
			}

			ActivityImpl nextActivityImpl = null;
			String tempTaskDefKey = currActivity.getId();
			nextActivityImpl = this.loadIncomingGatewayNode(previousTask);
			List lstIncomingForNextAct = new ArrayList();
			lstIncomingForNextAct.addAll(nextActivityImpl.getIncomingTransitions());
			nextActivityImpl.getIncomingTransitions().clear();
			newTransition.setDestination(nextActivityImpl);
			List lstAssignee;
			try {
				this.removeRunningTask(taskId, instId, definition, counterSignTasks);
				taskService.complete(taskId, variables);


				// The history row shows CANCELLED for a withdrawal and REJECTED for a rollback.
				if (!isCancelOri) {
					this.updateHisTaskDeleteReason(taskId, WorkflowDeleteReasonEnum.REJECTED);
				} else {
					this.updateHisTaskDeleteReason(taskId, WorkflowDeleteReasonEnum.CANCELLED);
				}
				// A withdrawal reassigns tasks but builds no consign records.
				lstAssignee = this.setAssigneeForRollback(instId, lstExecutedTasks, definition.getKey(), isCancelOri, lstNeedDoConsignRecord);
			} finally {
				//设置回来
				if (isCounterSign) {
					ai.getOutgoingTransitions().clear();
					ai.getOutgoingTransitions().addAll(oriPvmTransitionList);
				} else {//非核签只有一个出口
					currActivity.getOutgoingTransitions().clear();
					currActivity.getOutgoingTransitions().addAll(oriPvmTransitionList);
				}
				nextActivityImpl.getIncomingTransitions().clear();
				nextActivityImpl.getIncomingTransitions().addAll(lstIncomingForNextAct);
				this.removeAddedIncoming(nextActivityImpl, tempTaskDefKey);
			}

			// As in rollbackToAnyStep, receivers are written only when someone was reassigned; no
			// between-nodes list is built here.
			if (ListUtil.isNotEmpty(lstAssignee)) {
				variables.put("WF_REJECTION_MSG_RECEIVERS", lstAssignee);
			}
		}
	}

	/**
	 * 获取next节点的入口节点，如果发现是核签的节点那么，返回核签节点
	 *
	 * @param previousTask
	 * @return
	 */
	private ActivityImpl loadIncomingGatewayNode(ActivityImpl previousTask) {
		// Returns the fork when the node has exactly one incoming transition and its source is a
		// parallel gateway with more than one outgoing transition; otherwise the node itself.
		// Example: fork F splits to B1 and B2; for B1 the result is F, so a rollback re-enters
		// before the split.
		List incomingTransitions = previousTask.getIncomingTransitions();
		if (ListUtil.isNotEmpty(incomingTransitions) && incomingTransitions.size() == 1) {
			ActivityImpl ai = null;
			Object ob = incomingTransitions.get(0);
			// Entries are expected to be TransitionImpl; anything else is cast to ActivityImpl and
			// taken as the source itself.
			if (ob instanceof TransitionImpl) {
				TransitionImpl ts = (TransitionImpl) ob;//出口
				ai = ts.getSource();
			} else {
				ai = (ActivityImpl) ob;
			}
			Map properties = ai.getProperties();
			if ("parallelGateway".equals(properties.get("type"))) {
				List subOutTransaction = ai.getOutgoingTransitions();
				if (subOutTransaction != null && subOutTransaction.size() > 1) {
					return ai;
				}
			}
		}

		return previousTask;
	}

	/**
	 * 从入口中删除由当前节点新增的连线
	 *
	 * @param nextActivityImpl
	 * @param tempTaskDefKey
	 */
	private void removeAddedIncoming(ActivityImpl nextActivityImpl, String tempTaskDefKey) {
		// The list is edited in place; walking from the end keeps removal by index from shifting
		// unvisited entries.
		List lstIncomingForNextAct = nextActivityImpl.getIncomingTransitions();
		if (ListUtil.isNotEmpty(lstIncomingForNextAct)) {
			for (int i = lstIncomingForNextAct.size() - 1; i >= 0; i--) {
				TransitionImpl transition = (TransitionImpl) lstIncomingForNextAct.get(i);
				ActivityImpl activity = transition.getSource();
				if (tempTaskDefKey.equals(activity.getId())) {
					lstIncomingForNextAct.remove(i);
				}
			}
		}

	}

	/**
	 * 回退后，重新恢复assignee
	 *
	 * @param instId
	 * @param lstExecutedTasks
	 */
	private List setAssigneeForRollback(String instId, List lstExecutedTasks, String processDefKey, boolean isCancel, List lstNeedDoConsignRecord) {
		// Runs after the detour, so the running tasks here are the ones recreated at the target.
		List<Task> lstTask = taskService.createTaskQuery().processInstanceId(instId).list();
		List lstAssignee = new ArrayList();
		if (ListUtil.isNotEmpty(lstTask) && ListUtil.isNotEmpty(lstExecutedTasks)) {//利用任务的Assignee
			for (Iterator<Task> it = lstTask.iterator(); it.hasNext(); ) {
				Task task = it.next();
				String taskKey = task.getTaskDefinitionKey();
				String assignee = null;
				for (Iterator it1 = lstExecutedTasks.iterator(); it1.hasNext(); ) {
					HistoricTaskInstance hisTask = (HistoricTaskInstance) it1.next();
					// For each new task, finished history entries of the same node are scanned in
					// the caller's order; the first assignee not yet used ends the scan, and if
					// all are used the last one seen is still assigned. Example: two new tasks on
					// node B, history B by u1 and B by u2: the first gets u1, the second skips u1
					// and gets u2.
					if (taskKey.equals(hisTask.getTaskDefinitionKey())) {//利用原来的Assignee
						if (hisTask.getEndTime() != null) {
							assignee = hisTask.getAssignee();
							if (!lstAssignee.contains(assignee)) {
								lstAssignee.add(assignee);
								break;
							}
						}
					}
				}

				if (StringUtil.isNotEmpty(assignee)) {
					// Reassignment replaces whatever assignee the engine gave the recreated task.
					taskService.setAssignee(task.getId(), assignee);

					// Non-cancel rollbacks record one consign entry per reassigned task, with the
					// business key of its running instance.
					if (!isCancel) {
						ProcessInstance processInstance = this.findProcessInstByTaskId(task.getId());
						String businessKey = processInstance.getBusinessKey();
						this.prepareForConsign(lstNeedDoConsignRecord, null, task, processDefKey, businessKey, assignee);
					}
				}
			}
		}

		// The distinct assignees used, which the rollback methods store as
		// WF_REJECTION_MSG_RECEIVERS.
		return lstAssignee;
	}
}
