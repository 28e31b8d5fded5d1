/*
 * Placeholder configurer that passes each property value, ignoring its name, through
 * SecurityUtil.tryDecryptAESStr before Spring substitutes it.
 */
package com.zaldefen.scdp.framework.core.spring;

import com.zaldefen.scdp.framework.util.SecurityUtil;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 对于配置文件中的配置项采取解码
 */
public class DecryptPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer
{
    @Override
    protected String convertProperty(String propertyName, String propertyValue)
    {
        return SecurityUtil.tryDecryptAESStr(propertyValue);
    }
}
