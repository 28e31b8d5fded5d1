package com.zaldefen.scdp.framework.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One logged action: which action ran, its request data, who called it, when it started (UTC
 * wall clock) and how long it took in milliseconds.
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_ACTION_HISTORY")
public class ScdpActionHistory extends BaseEntity {

	@Column(name = "action", length = 1024)
	private String action;

	@Column(name = "action_id", length = 64)
	private String actionId;

	@Lob
	@Column(name = "action_param")
	private String actionParam;

	@Column(name = "caller", length = 100)
	private String caller;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_time")
	private Date startTime;

	@Column(name = "duration")
	private Long duration;

	// host name and address of the server, "host/ip"
	@Column(name = "node_id", length = 255)
	private String nodeId;

	// "MENU" for menu calls, null for other actions
	@Column(name = "action_type", length = 32)
	private String actionType;

	@Column(name = "is_void")
	private Integer isVoid;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionParam() {
		return actionParam;
	}

	public void setActionParam(String actionParam) {
		this.actionParam = actionParam;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
