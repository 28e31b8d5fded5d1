package com.zaldefen.scdp.framework.bo.mail;

import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Content and receivers of one mail. The lists are never null when built through the no-arg
 * constructor. The list setters keep their generic parameter, because BeanUtil.map2Dto reads the
 * element type from it.
 */
public class MailObject {

    // false sends an HTML mail with a plain-text alternative
    private boolean sendAsText = false;
    private String subject;
    private String msg;
    private String textMsg;
    private String charset = "UTF-8";
    private List<InternetAddress> toAddresses = new ArrayList<InternetAddress>();
    private List<InternetAddress> ccAddresses = new ArrayList<InternetAddress>();
    private List<InternetAddress> bccAddresses = new ArrayList<InternetAddress>();
    private List<InternetAddress> replyToAddresses = new ArrayList<InternetAddress>();
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public boolean isSendAsText() {
        return sendAsText;
    }

    public void setSendAsText(boolean sendAsText) {
        this.sendAsText = sendAsText;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The plain-text alternative of an HTML mail. When none was set, it is the message with its
     * tags removed.
     */
    public String getTextMsg() {
        if (StringUtil.isEmpty(textMsg) && msg != null) {
            return msg.replaceAll("<[^>]*>", "");
        }
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    /**
     * "UTF-8" unless another charset is set.
     */
    public String getCharset() {
        return StringUtil.isEmpty(charset) ? "UTF-8" : charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public List<InternetAddress> getToAddresses() {
        return toAddresses;
    }

    public void setToAddresses(List<InternetAddress> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public List<InternetAddress> getCcAddresses() {
        return ccAddresses;
    }

    public void setCcAddresses(List<InternetAddress> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public List<InternetAddress> getBccAddresses() {
        return bccAddresses;
    }

    public void setBccAddresses(List<InternetAddress> bccAddresses) {
        this.bccAddresses = bccAddresses;
    }

    public List<InternetAddress> getReplyToAddresses() {
        return replyToAddresses;
    }

    public void setReplyToAddresses(List<InternetAddress> replyToAddresses) {
        this.replyToAddresses = replyToAddresses;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Adds one file to the attachments.
     */
    public void attach(Attachment attachment) {
        attachments.add(attachment);
    }

    @Override
    public String toString() {
        return "MailObject{" +
                "sendAsText=" + sendAsText +
                ", subject='" + subject + '\'' +
                ", charset='" + charset + '\'' +
                ", toAddresses=" + toAddresses +
                ", ccAddresses=" + ccAddresses +
                ", bccAddresses=" + bccAddresses +
                ", replyToAddresses=" + replyToAddresses +
                ", attachments=" + attachments +
                '}';
    }
}
