package com.zaldefen.scdp.framework.core.workflow.intf;

import com.zaldefen.scdp.framework.core.workflow.attribute.WorkflowDeleteReasonEnum;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;

/**
 * 工作流接口
 *
 */
public interface IWorkFlow {

    /********流程定义********/

    /**
     * 部署流程定义
     *
     * @param zipName
     * @param inputStream
     */
    void deployDefinition(String zipName, InputStream inputStream);

    /**
     * 查询部署对象信息
     *
     * @return
     */
    List<Deployment> findDeploymentList();

    /**
     * 查询流程定义列表
     *
     * @return
     */
    List<ProcessDefinition> findProcessDefinitionList();

    /**
     * 由部署id删除流程部署对象和流程定义对象
     * 如果流程已经部署了实例，就不能删除 否则报错
     *
     * @param deploymentId
     */
    void deleteDeploymentAndProcessDefinitionByDeploymentId(String deploymentId);


    /********流程启动********/

    /**
     * 通过流程定义的key启动流程实例并且绑定业务id
     *
     * @param processKey
     * @param bizKey
     * @param variables
     * @return
     */
    String startProcess(String processKey, String bizKey, Map variables);

    /********任务查询********/

    /**
     * 根据用户名查询任务列表
     *
     * @param userId
     * @return
     */
    List<Task> findTaskListByAssignee(String userId);

    /********任务批注********/

    /**
     * 查询当前任务的批注列表
     *
     * @param taskId
     * @return
     */
    List<Comment> findCommentListByTaskId(String taskId);

    /********推进任务********/

    /**
     * 完成任务
     *
     * @param taskId
     * @param userId
     * @param variables
     */
    void completeTask(String taskId, String userId, Map variables);


    /********用于页面回显********/

    /**
     * 通过taskId查询流程定义对象
     *
     * @param taskId
     * @return
     */
    ProcessDefinition findProcessDefinitionByTaskId(String taskId);

    /**
     * 根据任务ID查询当前任务节点坐标
     *
     * @param taskId
     * @return
     */
    Map<String, Object> findLocationByTaskId(String taskId);


    /********组任务认领和开始任务********/

    /**
     * 查询组任务
     *
     * @param userId
     * @return
     */
    List<Task> findTaskListByGroup(List userId);


    /**
     * 领取组任务
     *
     * @param taskId
     * @param userId
     */
    void claimTask(String taskId, String userId);


    /********页面赋值********/

    /**
     * 根据taskId获取task
     *
     * @param taskId
     * @return
     */
    Task findTaskByTaskId(String taskId);

    /**
     * 查询历史任务
     *
     * @param taskId
     * @return
     */
    HistoricTaskInstance findHisTaskByTaskId(String taskId);

    /**
     * 查询候选人的任务
     *
     * @param userId
     * @return
     */
    List findTaskByCandidateUser(String userId);

    /********任务委派********/

    /**
     * 变更任务处理人
     *
     * @param taskId
     * @param userId
     */
    void transferAssignee(String taskId, List<String> userId);


    /********获取流程图********/

    /**
     * 流程图实时监控 根据条件在classpath下查找图片
     *
     * @param processKey
     * @param bizKey
     * @param variables
     * @return
     */
    InputStream findProcessPicByBizKey(String processKey, String bizKey, Map variables);

    /**
     * 根据流程实例id查找流程定义图片,并将高亮活动节点标识出来
     *
     * @param instanceId
     * @return
     */
    InputStream findProcessPicByInstId(String instanceId, Map variables);


    /**********其他业务常用方法************/

    /**
     * 根据流程idtaskKey找到关联的真实的任务Task
     *
     * @param processKey
     * @param bizKey
     * @return
     */
    Task findSingleTaskByBizKey(String processKey, String bizKey);

    /**
     * 根据流程idtaskKey找到关联的所有任务列表
     *
     * @param processKey
     * @param bizKey
     * @return
     */
    List findTasksByBizKey(String processKey, String bizKey);

    /**
     * 根据taskId找到相关的所有信息
     *
     * @param taskId
     * @return List<Object>
     * 0.ProcInstId 1.BizKey 2.CandidateUserId 3.ProcessName 4.ProcessNumber 5.ProcessDefinitionKey
     */
    List loadPropertiesByTaskId(String taskId);

    /**
     * 根据流程实例id判断是否可以取消
     *
     * @param procInstId
     * @return
     */
    boolean checkCanCancel(String procInstId);

    /**
     * 根据任务实例Id查询改任务启动人
     *
     * @param procInstId
     * @return
     */
    String loadCreateByInstantId(String procInstId);

    /********任务批注********/

    /**
     * 保存一条评论
     *
     * @param taskId
     * @param message
     */
    void saveComment(String taskId, String message);

    /**
     * Overload that takes the task object instead of its id.
     */
    void saveComment(Task task, String message);

    /**
     * 根据任务Id获取表单数据
     *
     * @param taskId
     */
    List findFormData(String taskId);

    /**
     * 根据流程定义id获取表单数据
     *
     * @param processDefId
     */
    List findStartFormData(String processDefId);


    /********实体数据查询********/

    /**
     * 根据流实例id查找流程
     *
     * @param procInstId
     * @return
     */
    HistoricProcessInstance findHisProcessInstByInstId(String procInstId);


    /**
     * 根据key和businessKey找到正在执行的任务
     *
     * @param processKey
     * @param bizKey
     * @return
     */
    ProcessInstance findProcessInstByBizKey(String processKey, String bizKey);


    /**
     * 根据taskId找到正在执行的任务
     *
     * @param taskId
     * @return
     */
    ProcessInstance findProcessInstByTaskId(String taskId);

    /**
     * 根据key和businessKey找到已结束的任务
     *
     * @param processKey
     * @param bizKey
     * @return
     */
    List<HistoricProcessInstance> findHisProcessInstByBizKey(String processKey, String bizKey);

    /**
     * 根据TaskId 找到已结束的任务
     *
     * @param taskId
     * @return
     */
    HistoricProcessInstance findHisProcessInstByTaskId(String taskId);

    /**
     * 根据流程实例ID获取流程变量
     *
     * @param procInstId
     * @param variables
     * @return
     */
    Map getVariableByInstanceId(String procInstId, List variables);

    /**
     * 根据流程实例ID获取所有流程变量
     *
     * @param procInstId
     * @return
     */
    Map getAllVariablesByInstanceId(String procInstId);

    /**
     * 根据任务实例ID获取所有流程变量
     *
     * @param taskId
     * @return
     */
    Map getAllVariablesByTaskId(String taskId);

    /**
     * 根据任务实例ID获取指定流程变量
     *
     * @param taskId
     * @param variables
     * @return
     */
    Map getVariablesByTaskId(String taskId, List variables);

    /**
     * 获取流程实例启动人
     *
     * @param id
     * @return
     */
    String getStartUserId(HistoricProcessInstance id);

    /**
     * Overload that takes an id string instead of a HistoricProcessInstance.
     */
    String getStartUserId(String id);

    /**
     * 获取最新的流程定义版本
     *
     * @param defKey
     * @return
     */
    ProcessDefinitionEntity loadLatestDefinitionInfo(String defKey);

    /**
     * Takes the same definition key as loadLatestDefinitionInfo. The result is boxed, so the
     * return type allows null.
     */
    Integer loadDefinitionVersion(String defKey);

    String loadExecutionParentId(String taskId, String execId);

    /********设置任务优先级********/

    /**
     * 启动流程之前调用该方法
     *
     * @param key
     * @param value
     */
    public void setPriority(String key, Object value);

    /********根据流程实例ID查询流程定义名称********/

    public String loadProcessDefinitionName(String procInstId);

    /********更新指定删除原因********/

    public void updateHisTaskDeleteReason(String taskId, WorkflowDeleteReasonEnum reasonEnum);

    /**
     * The argument is a process instance id, not a task id.
     */
    public List getIdentityLinksForTask(String procInstId);

    public List loadProcessUserOfPreviousTask(String procInstId, String defKey);

    public List loadPreviousExecutedTask(String procInstId, String defKey);

    public String loadVariable(String procInstId, String defKey);

    /**
     * The getters below expose the Activiti engine services directly. Work done through them does
     * not pass through the methods of this interface.
     */
    RepositoryService getRepositoryService();

    RuntimeService getRuntimeService();

    TaskService getTaskService();

    FormService getFormService();

    HistoryService getHistoryService();

    IdentityService getIdentityService();

    public void removeNotExecuteTask(String procInstId, List<Task> taskList);

    /**
     * 查询任务名称
     *
     * @param procInstId
     * @param defKey
     * @return
     */
    public String loadTaskName(String procInstId, String defKey);

    /**
     * 任务回滚
     *
     * @param procInstId
     * @param defKey
     * @param variableMap
     * @param isCompleted
     * @param whitelist
     */
    public void rollback(String procInstId, String defKey, Map variableMap, boolean isCompleted, List whitelist);

    /**
     * Same as the five-argument overload minus the trailing isFir list.
     */
    public void rollbackToUpstep(String procInstId, String defKey, Map variableMap, boolean isCompleted);

    public void rollbackToUpstep(String procInstId, String defKey, Map variableMap, boolean isCompleted, List isFir);

    /**
     * Unlike rollbackToUpstep, the step is named by toDefKey and there is no isCompleted flag.
     */
    public void rollbackToAnyStep(String procInstId, String defKey, Map variableMap, String toDefKey);

    /**
     * Same as the four-argument overload plus the isFir list.
     */
    public void rollbackToAnyStep(String procInstId, String defKey, Map variableMap, String toDefKey, List isFir);
}
