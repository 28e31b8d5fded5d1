/*
 * Sends text messages and reads the account balance through the cn.emay.sdk Client. The client is
 * built once, on first use, from the Spring bean smsServer. It is kept in a static field together
 * with the message prefix and priority, which every send reuses.
 */
package com.zaldefen.scdp.framework.helper;

import cn.emay.sdk.client.api.Client;

import com.zaldefen.scdp.framework.bo.SMSConfig;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.SecurityUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 手机信息服务
 */

public class SMSHelper {

    // 日志记录器
    private static ILogTracer tracer = LogTracerFactory.getInstance(SMSHelper.class);
    /**
     * volatile lets the unsynchronized null checks in the public methods see a client published by
     * initSMSServer; the field is set only after registration succeeds.
     */
    private static volatile Client smsClient;
    private static int priority;
    private static String msg_prefix  ="";

    /**
     * init SMS Server from BeanFactory
     */
    private static synchronized void initSMSServer(){
        // The null check is repeated under the lock so that threads which raced past the outer
        // check do not build a second client.
        if (smsClient != null){
            return;
        }
        SMSConfig config;
        try {
            config =(SMSConfig) BeanFactory.getBean("smsServer");
            // An invalid config is turned into the same exception as a missing bean, so both cases
            // are logged once and rethrown as SysException.
            if(!config.isValid()){
                throw new NoSuchBeanDefinitionException("SMSServer is not valid.");
            }
        }catch (NoSuchBeanDefinitionException ns){
            tracer.error("SMS Server not defined or is not valid.");
            throw new SysException(ns);
        }
        try {
            // prefix and priority are set before the client is created. If creation or
            // registration fails, smsClient stays null and the next call retries init.
            msg_prefix = config.getPrefix();
            priority = config.getPriority();
            Client client = new Client(SecurityUtil.tryDecryptAESStr(config.getKey()), SecurityUtil.tryDecryptAESStr(config.getPassword()));
            int registResult = client.registEx(SecurityUtil.tryDecryptAESStr(config.getPassword()));
            // A nonzero registration result counts as failure; the SysException thrown here is
            // caught just below and wrapped again.
            if (registResult != 0) {
                throw new SysException("SMS registration failed: " + registResult);
            }
            smsClient = client;
        }catch(Exception e){
            tracer.error("Error initing SMS Server", e);
            throw new SysException(e);
        }
    }

    /**
     * 利用短信发送消息
     * @param receivers   接收手机号码
     * @param msg       短信内容
     * @return          0: 短信发送成功，其他请参考sdk手册
     */
    public static int sendMessage(String[] receivers, String msg){
        // If initialization fails, the SysException propagates from here rather than becoming a
        // return code.
        if(smsClient == null){
            initSMSServer();
        }
        if(smsClient == null) {
            return -999;    //短信服务器未设定
        }
        // Receivers must number from 1 to 200 and the message must be non-empty; otherwise -998 is
        // returned without contacting the server.
        if(receivers == null || StringUtil.isEmpty(msg) || receivers.length == 0 || receivers.length > 200){
            return -998;    //发收信息不可为空或超过发收数量
        }
        // The configured prefix is prepended to every message, so prefix [A] with msg hi sends
        // [A]hi.
        return smsClient.sendSMS(receivers, msg_prefix + msg, priority);
    }

    /**
     * 获取短信服务余额
     * @return  余额数量  其他请参考sdk手册
     */
    public static double getBalance(){
        if(smsClient == null){
            initSMSServer();
        }
        if(smsClient == null) {
            return -999;    //短信服务器未设定
        }
        try{
            return smsClient.getBalance();
        }catch (Exception e){
            tracer.error("Error get balance of sms server.", e);
            // SDK errors while reading the balance are logged and give -1 instead of an exception.
            return -1;
        }
    }
}
