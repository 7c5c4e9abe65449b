/*
 * Plain bean for the POP server host and the account name and password used for POP before SMTP;
 * every field starts as null and each setter stores its argument unchanged.
 */
package com.cybozu.common.mail;

/**
 * POP before SMTP の設定 (POP サーバのホストとアカウント)
 */
public class PopBeforeSmtp {

    /** POP サーバ */
    private String host;

    /**
     * Account name for the POP login.
     */
    private String username;

    private String password;

    public String getHost() {
        return this.host;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
