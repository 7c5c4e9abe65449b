/*
 * Helpers for mail work, chiefly building an InternetAddress from an address string with an
 * optional display name and charset. Every failure is reported as IllegalArgumentException: an
 * empty address, a parse error, or an unsupported charset.
 */
package com.cybozu.common.mail;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;

/**
 * メール関連業務を補助する.
 */
public class MailUtil {

    /**
     * メールのサービス名.
     */
    public static final String SERVICE_NAME = "mail";

    /**
     * プライベートコンストラクタ.
     */
    private MailUtil() {
    }

    /**
     * メールアドレスを生成する.
     *
     * @param address メールアドレス
     * @return メールアドレス
     */
    public static InternetAddress buildAddress(String address) {
        // Builds an address with no display name, so the personal part is skipped.
        return buildAddress(address, null, null);
    }

    /**
     * メールアドレスを生成する.
     *
     * @param address  メールアドレス
     * @param personal 表示名
     * @param charset  <code>personal</code> の文字セット
     * @return メールアドレス
     */
    public static InternetAddress buildAddress(String address, String personal, String charset) {
        // Null and "" are both rejected here before any parsing.
        if (StringUtils.isEmpty(address)) {
            throw new IllegalArgumentException("empty address");
        }

        InternetAddress iaddr = null;
        try {
            // Parses the string; an AddressException is wrapped so callers deal with only one
            // unchecked exception type.
            iaddr = new InternetAddress(address);
        } catch (AddressException e) {
            throw new IllegalArgumentException(e);
        }

        // The display name is applied only when it is non-empty; otherwise the address is returned
        // exactly as parsed.
        if (StringUtils.isNotEmpty(personal)) {
            try {
                if (StringUtils.isEmpty(charset)) {
                    iaddr.setPersonal(personal);
                } else {
                    iaddr.setPersonal(personal, charset);
                }
            } catch (UnsupportedEncodingException e) {
                // Only the charset form can raise this exception, for an unknown charset name.
                throw new IllegalArgumentException(e);
            }
        }

        return iaddr;
    }

}
