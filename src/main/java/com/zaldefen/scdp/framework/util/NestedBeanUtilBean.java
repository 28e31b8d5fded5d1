package com.zaldefen.scdp.framework.util;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Property access on beans by nested names such as "a.b.c"; BeanUtil uses its
 * setNestedProperty(bean, name, value).
 */
public class NestedBeanUtilBean extends PropertyUtilsBean {
}
