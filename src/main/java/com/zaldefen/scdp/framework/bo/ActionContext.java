/*
 * Carries the metadata of a single user action: action code, menu code, a timestamp and a
 * generated identifier. It also holds a flag that can turn off audit logging for that action. The
 * constructor fills every field, and each field can be replaced afterwards through its setter.
 */
package com.zaldefen.scdp.framework.bo;

import com.zaldefen.scdp.framework.util.UUIDUtil;

public class ActionContext {

    private String actionCode;
    private String actionID;
    private Long actionTime;
    private String menuCode;
    // 控制记录日志
    private boolean skipAudit;


    /**
     * Each new instance gets a fresh identifier from UUIDUtil, and skipAudit starts as false so
     * the action is audited by default. setActionID can later overwrite the generated identifier.
     */
    public ActionContext(String actionCode, String menuCode, Long actionTime) {
        this.actionCode = actionCode;
        this.menuCode = menuCode;
        this.actionTime = actionTime;
        this.actionID = UUIDUtil.getUUID();
        this.skipAudit = false;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public Long getActionTime() {
        return actionTime;
    }

    public void setActionTime(Long actionTime) {
        this.actionTime = actionTime;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public boolean isSkipAudit() {
        return skipAudit;
    }

    public void setSkipAudit(boolean skipAudit) {
        this.skipAudit = skipAudit;
    }

    @Override
    public String toString() {
        return "ActionContext{" +
                "actionCode='" + actionCode + '\'' +
                ", actionID='" + actionID + '\'' +
                ", actionTime=" + actionTime +
                ", menuCode='" + menuCode + '\'' +
                ", skipAudit=" + skipAudit +
                '}';
    }
}
