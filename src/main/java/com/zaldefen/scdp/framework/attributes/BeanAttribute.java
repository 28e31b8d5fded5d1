/*
 * Holds the bean name "transactionManager" as a single string constant.
 */
package com.zaldefen.scdp.framework.attributes;

public class BeanAttribute {
    // 事务管理器
    public static final String TRANSACTION_MANAGER = "transactionManager";
}
