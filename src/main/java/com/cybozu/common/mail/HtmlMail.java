/*
 * Mail carrying an HTML body and a plain-text body alongside the common fields. Validation first
 * runs every common check in Mail, then limits each of the two bodies to MAX_MESSAGE_LENGTH
 * characters.
 */
package com.cybozu.common.mail;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * HTML形式、および、プレインテキスト形式のメール.
 * <p>
 * {@link #validate} で検査するサイズの上限は10MBとする。
 * </p>
 */
public class HtmlMail extends Mail {

    /**
     * HTML形式のメッセージ.
     */
    private String htmlMsg;

    /**
     * プレインテキスト形式のメッセージ.
     */
    private String textMsg;

    /**
     * {@inheritDoc}
     * <p>
     * この実装では、サイズの検査上限として10MBを指定する。
     * </p>
     */
    @Override
    public void validate() {
        // The common checks run first, so a recipient or sender error is reported before any
        // body-size error.
        super.validate();

        // The limit counts characters, not bytes, and a null body counts as 0. Example: a
        // 10,485,761-character HTML body fails with "mail.htmlMsg=10485761".
        int htmlMsgSize = StringUtils.length(getHtmlMsg());
        Validate.isTrue(htmlMsgSize <= IMailService.MAX_MESSAGE_LENGTH, "mail.htmlMsg=" + htmlMsgSize);
        // The text body is checked on its own, so each body may reach the limit separately.
        int textMsgSize = StringUtils.length(getTextMsg());
        Validate.isTrue(textMsgSize <= IMailService.MAX_MESSAGE_LENGTH, "mail.textMsg=" + textMsgSize);
    }

    /**
     * HTML形式のメッセージを取得する.
     *
     * @return HTML形式のメッセージ
     */
    public String getHtmlMsg() {
        return htmlMsg;
    }

    /**
     * プレインテキスト形式のメッセージを取得する.
     *
     * @return プレインテキスト形式のメッセージ
     */
    public String getTextMsg() {
        return textMsg;
    }

    /**
     * HTML形式のメッセージを設定する.
     *
     * @param htmlMsg HTML形式のメッセージ
     */
    public void setHtmlMsg(String htmlMsg) {
        this.htmlMsg = htmlMsg;
    }

    /**
     * プレインテキスト形式のメッセージを設定する.
     *
     * @param textMsg プレインテキスト形式のメッセージ
     */
    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

}
