package com.zaldefen.scdp.framework.bo;

import com.zaldefen.scdp.framework.util.StringUtil;

/**
 * Settings of the SMS gateway, defined as the Spring bean "smsServer". The key and the password
 * may be stored AES-encrypted; SMSHelper decrypts them before use.
 */
public class SMSConfig {

    private String key;
    private String password;
    // Text put in front of every message.
    private String prefix = "";
    // Priority handed to the gateway with every message.
    private int priority = 1;

    /**
     * The config can be used only when both the key and the password are set.
     */
    public boolean isValid() {
        return StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(password);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
