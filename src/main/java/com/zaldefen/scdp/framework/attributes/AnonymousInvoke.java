package com.zaldefen.scdp.framework.attributes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 匿名调用注解
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AnonymousInvoke {
    // Service 方法匿名调用注解
}
