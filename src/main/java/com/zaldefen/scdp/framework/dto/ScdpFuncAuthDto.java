package com.zaldefen.scdp.framework.dto;

import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.util.stream.Collector;

public class ScdpFuncAuthDto {

    private String actionName = "";

    private Boolean authorized = null;

    /**
     * Read once for each instance, when it is constructed.
     */
    private boolean reverseLogic = SysconfigHelper.reverseLogicInFuncAuth();

    public ScdpFuncAuthDto() {
    }

    public ScdpFuncAuthDto(String actionName, boolean authorized) {
        this.actionName = actionName;
        this.authorized = authorized;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isAuthorized() {
        return authorized != null && authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * Folds many entries into one. The first flag is taken as is. After that, flags are ANDed when
     * reverseLogic is set, else ORed: true then false gives false with AND, true with OR.
     * actionName ends as the last entry's. On empty input authorized stays null (isAuthorized: false).
     */
    public static Collector<ScdpFuncAuthDto, ?, ScdpFuncAuthDto> summary() {
        return Collector.of(ScdpFuncAuthDto::new,
                ScdpFuncAuthDto::accept,
                ScdpFuncAuthDto::combine);
    }

    private void accept(ScdpFuncAuthDto auth) {
        actionName = auth.actionName;
        if (authorized == null) {
            authorized = auth.authorized;
        } else {
            if (reverseLogic)
                authorized = authorized && auth.authorized;
            else
                authorized = authorized || auth.authorized;
        }
    }

    /**
     * Treats the other partial result as one more entry, so parallel merging matches sequential
     * accept. An empty partial result (authorized null) adds nothing.
     */
    private ScdpFuncAuthDto combine(ScdpFuncAuthDto auth) {
        if (auth.authorized != null)
            accept(auth);
        return this;
    }
}
