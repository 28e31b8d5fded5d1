/*
 * Reasons for deleting workflow tasks, each printing as its lowercase action code.
 */
package com.zaldefen.scdp.framework.core.workflow.attribute;

public enum WorkflowDeleteReasonEnum {	
	ROLLBACK("rollback"), 
	CANCELLED("cancelled"),
	COMPLETED("completed"),	
	REJECTED("rejected"),
	ASSIGNED("assigned");	
	//流程标识
	private String actionCode;
	
	private WorkflowDeleteReasonEnum(String actionCode) {	
		this.actionCode = actionCode;
	}

	@Override
	public String toString() {
		return actionCode;
	}	
	
}
