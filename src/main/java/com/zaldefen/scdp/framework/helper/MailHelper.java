/*
 * Sends one message through Apache Commons Email, using a MailServerConfig and a MailObject.
 * SendMail picks a plain-text multipart mail or an HTML mail from the MailObject's sendAsText
 * flag. Both paths build the sender in the same order: server, credentials, ports, SSL, sender and
 * recipients first, then attachments, then the body. send() then returns the message ID reported
 * by the library. An invalid config or an empty To list ends the call with a BizException before
 * send() is reached.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.mail.Attachment;
import com.zaldefen.scdp.framework.bo.mail.MailObject;
import com.zaldefen.scdp.framework.bo.mail.MailServerConfig;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.SecurityUtil;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;

/**
 * 邮箱服务助手，实际处理邮箱信息发送
 */

public class MailHelper {

    private static ILogTracer tracer = LogTracerFactory.getInstance(MailHelper.class);

    /**
     * 根据邮箱发送信息数据，判断是发送文本还是HTML邮箱发送邮箱
     * @param config  邮箱服务器配置 请先使用MailConfigHelper进行获取
     * @param mail    邮箱发送信息
     * @return        邮件发送返回代码
     */
    public static String SendMail(MailServerConfig config, MailObject mail) throws EmailException {
        if(mail.isSendAsText()){
            return SendTextMail(config, mail);
        }else{
            return SendHtmlMail(config, mail);
        }
    }

    /**
     * 进行文本邮箱发送
     * @param config  邮箱服务器配置 请先使用MailConfigHelper进行获取
     * @param mail    邮箱发送信息
     * @return        邮件发送返回代码
     */
    public static String SendTextMail(MailServerConfig config, MailObject mail) throws EmailException{
        // MultiPartEmail is used even for text-only mail so that attachments can still be added.
        MultiPartEmail mailSender = new MultiPartEmail();
        preperEmailSender(mailSender, config, mail);
        attachEmail(mailSender, mail);
        mailSender.setMsg(mail.getMsg());
        return mailSender.send();
    }
    /**
     * 进行HTML邮箱发送，同时设定HTML文本和对应的纯文本内容
     * @param config  邮箱服务器配置 请先使用MailConfigHelper进行获取
     * @param mail    邮箱发送信息
     * @return        邮件发送返回代码
     */
    public static String SendHtmlMail(MailServerConfig config, MailObject mail) throws EmailException{
        HtmlEmail mailSender = new HtmlEmail();
        preperEmailSender(mailSender, config, mail);
        attachEmail(mailSender, mail);
        // The HTML body and the plain-text alternative come from two separate MailObject fields;
        // the text part is what clients without HTML support show.
        mailSender.setHtmlMsg( mail.getMsg());
        mailSender.setTextMsg( mail.getTextMsg());
        return mailSender.send();
    }

    ///
    /// private methods
    ///
    //进行邮箱基本信息设定
    private static void preperEmailSender(Email email, MailServerConfig config, MailObject mail) throws EmailException{
        // A null config is rejected here as well, so this check must stay ahead of every getter
        // call on config.
        if(config != null  && config.isValid()) {
            email.setHostName(config.getServer());
        } else {
        	tracer.warn("Invalid mail server config.\n" + config);
        	throw new BizException("SCDP_MAIL_INVALID_CONFIG");
        }
        // The stored password is passed through SecurityUtil.tryDecryptAESStr before it is handed
        // to the authenticator.
        email.setAuthenticator(new DefaultAuthenticator(config.getUser(),
                SecurityUtil.tryDecryptAESStr(config.getPass())));
        // A port of zero or less leaves the library's default SMTP port in place.
        if(config.getPort() > 0) {
            email.setSmtpPort(config.getPort());
        }
        // SSL-on-connect and server identity checking both follow the single useSSL flag; the SSL
        // port is overridden only when SSL is on and the configured port is positive.
        email.setSSLOnConnect(config.isUseSSL());
        email.setSSLCheckServerIdentity(config.isUseSSL());
        if(config.isUseSSL() && config.getSSLPort() > 0) {
            email.setSslSmtpPort(Integer.toString(config.getSSLPort()));
        }
        email.setFrom(config.getFromAddress());
        email.setSubject(mail.getSubject());
        // An empty To list is an error, while Cc, Bcc and Reply-To are set only when they are
        // non-empty.
        if(mail.getToAddresses().isEmpty()){
        	throw new BizException("SCDP_MAIL_TO_ADDRESSES_IS_EMPTY");
        }
        email.setTo(mail.getToAddresses());
        if(!mail.getCcAddresses().isEmpty()){
            email.setCc(mail.getCcAddresses());
        }
        if(!mail.getBccAddresses().isEmpty()){
            email.setBcc(mail.getBccAddresses());
        }
        if(!mail.getReplyToAddresses().isEmpty()){
            email.setReplyTo(mail.getReplyToAddresses());
        }
        email.setCharset(mail.getCharset());
    }

    //邮箱附件增加
    private static void attachEmail(MultiPartEmail email, MailObject mail) {
        // A failed attach stops the send, so no mail goes out without that file.
        if(mail.getAttachments().size() == 0) {
            return;
        }
        // Each Attachment is converted with getAsEmailAttach and attached in list order.
        mail.getAttachments().stream()
                .map(Attachment::getAsEmailAttach)
                .forEach(attachment -> {
                    try {
                        email.attach(attachment);
                    } catch (EmailException e) {
                        // forEach cannot throw the checked EmailException, so it is wrapped in the
                        // unchecked SysException, which stops the stream and propagates out of the
                        // send method.
                        throw new SysException(String.format("Fail to attach %s", attachment), e);
                    }
                });
    }
}
