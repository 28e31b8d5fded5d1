/*
 * Spring application event that carries only its source object.
 */
package com.zaldefen.scdp.framework.events;

import org.springframework.context.ApplicationEvent;

public class CmdEvent extends ApplicationEvent {
    public CmdEvent(Object source) {
        super(source);
    }
}
