/*
 * Spring application event that carries only its source object.
 */
package com.zaldefen.scdp.framework.events;

import org.springframework.context.ApplicationEvent;

public class ShutdownEvent extends ApplicationEvent {
    public ShutdownEvent(Object source) {
        super(source);
    }
}
