package com.zaldefen.scdp.framework.bo.mail;

import com.zaldefen.scdp.framework.util.StringUtil;

/**
 * SMTP settings used to send mails. The system-wide one is the Spring bean "defaultMailServer".
 * The password may be stored AES-encrypted; MailHelper decrypts it before use.
 */
public class MailServerConfig {

    private String server;
    private String user;
    private String pass;
    // 0 or below keeps the library's default port
    private int port;
    private boolean useSSL;
    // used only with useSSL; 0 or below keeps the library's default SSL port
    private int sslPort;
    private String fromAddress;

    /**
     * Valid when the server, the user and the sender address are set, so a new instance is not
     * valid. The mail is always sent with authentication, hence the user.
     */
    public boolean isValid() {
        return StringUtil.isNotEmpty(server) && StringUtil.isNotEmpty(user) && StringUtil.isNotEmpty(fromAddress);
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * The bean property is named "SSLPort".
     */
    public int getSSLPort() {
        return sslPort;
    }

    public void setSSLPort(int sslPort) {
        this.sslPort = sslPort;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Leaves the password out.
     */
    @Override
    public String toString() {
        return "MailServerConfig{" +
                "server='" + server + '\'' +
                ", port=" + port +
                ", user='" + user + '\'' +
                ", useSSL=" + useSSL +
                ", SSLPort=" + sslPort +
                ", fromAddress='" + fromAddress + '\'' +
                '}';
    }
}
