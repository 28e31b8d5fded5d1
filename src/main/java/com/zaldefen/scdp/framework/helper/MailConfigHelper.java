/*
 * Resolves the mail server settings for a company. A per-company config is looked up first, and
 * when it is missing or not valid, the Spring bean named defaultMailServer is used instead.
 * ReportHelper passes the result straight to MailHelper.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.mail.MailServerConfig;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 邮箱配置助手
 */

public class MailConfigHelper {
    private static ILogTracer tracer = LogTracerFactory.getInstance(MailConfigHelper.class);
    /**
     * 根据公司编码取得邮箱服务器配置
     * 优先级 1、公司配置 2、系统配置
     *
     * @param compId     定义公司的ID *指代系统
     * @param throwExps  仅在邮箱配置信息无效的情况下抛错
     * @return MailServerConfig    邮箱配置
     */
    public static MailServerConfig getMailServerConfig(String compId, boolean ...throwExps){
        //未指定时默认抛出错误
    	boolean throwExp  = (throwExps.length != 1) || throwExps[0] ;
        // throwExp is false only when exactly one flag is passed and that flag is false, so no
        // flags or two flags both mean throw. With throwExp false, config can come back null
        // (compId "*" and no default bean) or invalid.
        MailServerConfig config = null;
        try{
            // "*" stands for the system, so the company lookup is skipped and the default bean is
            // used directly.
            if(!"*".equals(compId)) {
                config = getMailServerByComp(compId);
            }
            if(config == null || !config.isValid()){
                if(!"*".equals(compId)) {
                    tracer.warn(String.format("Can not get Mail Server Config for Company [%s], return default instead.", compId));
                }
                config = (MailServerConfig) BeanFactory.getBean("defaultMailServer");
            }
            // The chosen config is checked once more; with throwExp false an invalid config is
            // still returned after the error is logged.
            if(!config.isValid()) {
                tracer.error(String.format("Mail config [%s] is not valid.", config));
                if(throwExp) {
                	throw new BizException("SCDP_MAIL_INVALID_CONFIG");
                }
            }
        }catch (NoSuchBeanDefinitionException de){
            // Only a missing default bean is caught here; the BizException thrown above is a
            // different type and passes through unchanged.
            tracer.error("Can not get default Mail Server Config");
            if(throwExp) {
            	throw new BizException("SCDP_MAIL_INVALID_CONFIG");
            }
        }
        return config;
    }

    ///
    /// private methods
    ///
    //返回公司的邮件配置信息
    private static MailServerConfig getMailServerByComp(String compId){
        return new MailServerConfig();
    }
}
