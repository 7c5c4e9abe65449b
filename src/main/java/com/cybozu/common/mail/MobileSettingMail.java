package com.cybozu.common.mail;

/**
 * 携帯電話向けの設定通知メールの情報を表す.
 */
public class MobileSettingMail extends Mail {
}
