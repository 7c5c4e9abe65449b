/*
 * Read-only view of mail server connection settings, including timeouts and POP-before-SMTP
 * options.
 */
package com.cybozu.common.mail;

public interface IMailServer {

    String getHost();

    int getPort();

    String getUsername();

    String getPassword();

    boolean isSsl();

    boolean isTls();

    int getConnectionTimeout();

    int getSocketTimeout();

    PopBeforeSmtp getPopBeforeSmtp();

}
