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
     * @param resourceName
     * @param inputStream
     */
    void deployDefinition(String resourceName, InputStream inputStream);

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
     * @param comment
     * @param variables
     */
    void completeTask(String taskId, String comment, Map variables);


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
     * @param lstGroupId
     * @return
     */
    List<Task> findTaskListByGroup(List lstGroupId);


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
     * @param bizKey
     * @param definitionKey
     * @param variables
     * @return
     */
    InputStream findProcessPicByBizKey(String bizKey, String definitionKey, Map variables);

    /**
     * 根据流程实例id查找流程定义图片,并将高亮活动节点标识出来
     *
     * @param definitionId
     * @return
     */
    InputStream findProcessPicByInstId(String definitionId, Map variables);


    /**********其他业务常用方法************/

    /**
     * 根据流程idtaskKey找到关联的真实的任务Task
     *
     * @param bizKey
     * @param definitionKey
     * @return
     */
    Task findSingleTaskByBizKey(String bizKey, String definitionKey);

    /**
     * 根据流程idtaskKey找到关联的所有任务列表
     *
     * @param bizKey
     * @param definitionKey
     * @return
     */
    List findTasksByBizKey(String bizKey, String definitionKey);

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
     * @param taskId
     * @return
     */
    boolean checkCanCancel(String taskId);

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
     * @param processDefinitionKey
     */
    List findStartFormData(String processDefinitionKey);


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
     * @param bizKey
     * @param definitionKey
     * @return
     */
    ProcessInstance findProcessInstByBizKey(String bizKey, String definitionKey);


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
     * @param bizKey
     * @param definitionKey
     * @return
     */
    List<HistoricProcessInstance> findHisProcessInstByBizKey(String bizKey, String definitionKey);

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
     * @param historicProcessInstance
     * @return
     */
    String getStartUserId(HistoricProcessInstance historicProcessInstance);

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
     * Takes the id of a running process instance. The result is boxed, so the return type allows
     * null.
     */
    Integer loadDefinitionVersion(String processInstId);

    String loadExecutionParentId(String instId, String taskKey);

    /********设置任务优先级********/

    /**
     * 启动流程之前调用该方法
     *
     * @param taskId
     * @param priority
     */
    public void setPriority(String taskId, Object priority);

    /********根据流程实例ID查询流程定义名称********/

    public String loadProcessDefinitionName(String definitionKey);

    /********更新指定删除原因********/

    public void updateHisTaskDeleteReason(String taskId, WorkflowDeleteReasonEnum reasonEnum);

    public List getIdentityLinksForTask(String taskId);

    public List loadProcessUserOfPreviousTask(String businessKey, String taskId);

    public List loadPreviousExecutedTask(String businessKey, String taskId);

    public String loadVariable(String variableName, String taskId);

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

    public void removeNotExecuteTask(String taskId, List<Task> taskList);

    /**
     * 查询任务名称
     *
     * @param processDefinitionKey
     * @param taskDefinitionKey
     * @return
     */
    public String loadTaskName(String processDefinitionKey, String taskDefinitionKey);

    /**
     * 任务回滚
     *
     * @param taskId
     * @param comments
     * @param variableMap
     * @param isCancel
     * @param lstNeedDoConsignRecord
     */
    public void rollback(String taskId, String comments, Map variableMap, boolean isCancel, List lstNeedDoConsignRecord);

    /**
     * Same as the five-argument overload minus the trailing lstNeedDoConsignRecord list.
     */
    public void rollbackToUpstep(String taskId, String comments, Map variableMap, boolean isCancel);

    public void rollbackToUpstep(String taskId, String comments, Map variableMap, boolean isCancel, List lstNeedDoConsignRecord);

    /**
     * Unlike rollbackToUpstep, the step is named by rollbackToTaskId and there is no isCancel flag.
     */
    public void rollbackToAnyStep(String taskId, String comments, Map variableMap, String rollbackToTaskId);

    /**
     * Same as the four-argument overload plus the lstNeedDoConsignRecord list.
     */
    public void rollbackToAnyStep(String taskId, String comments, Map variableMap, String rollbackToTaskId, List lstNeedDoConsignRecord);
}
