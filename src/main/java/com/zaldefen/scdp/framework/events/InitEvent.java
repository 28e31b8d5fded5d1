/*
 * Spring application event that carries only its source object.
 */
package com.zaldefen.scdp.framework.events;

import org.springframework.context.ApplicationEvent;

public class InitEvent extends ApplicationEvent {
    public InitEvent(Object source) {
        super(source);
    }
}
