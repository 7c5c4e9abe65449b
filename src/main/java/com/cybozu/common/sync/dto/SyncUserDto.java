/*
 * User record for synchronization, extending SyncEntityDto with photo, reading, usable app codes,
 * custom attribute values, password data and contact and profile fields. Most contact and name
 * strings start as empty strings, so their getters give "" rather than null until a setter passes
 * something else. Dates, password data, collections and primaryOrganization have no initializer
 * and start null. The two booleans start false. Getters and setters store and return references
 * directly.
 */
package com.cybozu.common.sync.dto;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The block of fields marked for empty-string initialization also holds joinDate and birthDate,
 * which are DateTime and start null like other fields without an initializer.
 */
public class SyncUserDto extends SyncEntityDto {

    // 写真の Blob ID
    private String photoBlobId;

    // 読み方
    private String reading;

    // 利用可能なアプリコード
    private Set<String> availableAppCodes;

    // カスタム属性値
    private List<SyncCustomItemValue> customItemValues;

    // パスワード
    private String password;

    // パスワード更新時刻
    private DateTime passwordMtime;

    // ソルト
    private String salt;

    // ---------------------------------------------------------------------------

    // 以下の文字列属性は空文字で初期化する。

    // メール
    private String email = "";
    // URL
    private String url = "";
    // 電話
    private String phone = "";
    // タイムゾーン
    private String timezone = "";
    // ロケール
    private String locale = "";
    // 社員番号
    private String employeeNumber = "";
    // 姓
    private String surName = "";
    // 名
    private String givenName = "";
    // 入社日
    private DateTime joinDate;
    // 誕生日
    private DateTime birthDate;
    // 内線
    private String extensionNumber = "";
    // 携帯電話
    private String mobilePhone = "";
    // Callto
    private String callto = "";

    // ---------------------------------------------------------------------------

    private Long primaryOrganization;

    /**
     * Starts false, so a user built without setValid(true) is marked not valid.
     */
    private boolean valid;

    /**
     * Starts false, so password expiry applies unless set otherwise.
     */
    private boolean ignorePasswordExpire;

    public String getPhotoBlobId() {
        return photoBlobId;
    }

    public String getReading() {
        return reading;
    }

    /**
     * Returns the stored Set itself, null until setAvailableAppCodes is called.
     */
    public Set<String> getAvailableAppCodes() {
        return availableAppCodes;
    }

    /**
     * Each entry is a SyncCustomItemValue of item ID and value; null until set.
     */
    public List<SyncCustomItemValue> getCustomItemValues() {
        return customItemValues;
    }

    /**
     * Read together with getSalt and getPasswordMtime, which are set separately; all three start
     * null.
     */
    public String getPassword() {
        return password;
    }

    public DateTime getPasswordMtime() {
        return passwordMtime;
    }

    public String getSalt() {
        return salt;
    }

    /**
     * Returns "" for a new instance, or whatever setEmail last stored, null included.
     */
    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocale() {
        return locale;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getSurName() {
        return surName;
    }

    public String getGivenName() {
        return givenName;
    }

    /**
     * Null for a new instance, unlike the string fields around it.
     */
    public DateTime getJoinDate() {
        return joinDate;
    }

    public DateTime getBirthDate() {
        return birthDate;
    }

    public String getExtensionNumber() {
        return extensionNumber;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getCallto() {
        return callto;
    }

    /**
     * Boxed Long, so null means no primary organization has been set.
     */
    public Long getPrimaryOrganization() {
        return primaryOrganization;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isIgnorePasswordExpire() {
        return ignorePasswordExpire;
    }

    public void setPhotoBlobId(String photoBlobId) {
        this.photoBlobId = photoBlobId;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public void setAvailableAppCodes(Set<String> availableAppCodes) {
        this.availableAppCodes = availableAppCodes;
    }

    public void setCustomItemValues(List<SyncCustomItemValue> customItemValues) {
        this.customItemValues = customItemValues;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordMtime(DateTime passwordMtime) {
        this.passwordMtime = passwordMtime;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Accepts null, which replaces the empty-string default; the same holds for every string
     * setter below.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setJoinDate(DateTime joinDate) {
        this.joinDate = joinDate;
    }

    public void setBirthDate(DateTime birthDate) {
        this.birthDate = birthDate;
    }

    public void setExtensionNumber(String extensionNumber) {
        this.extensionNumber = extensionNumber;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setCallto(String callto) {
        this.callto = callto;
    }

    /**
     * Passing null clears the primary organization.
     */
    public void setPrimaryOrganization(Long primaryOrganization) {
        this.primaryOrganization = primaryOrganization;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setIgnorePasswordExpire(boolean ignorePasswordExpire) {
        this.ignorePasswordExpire = ignorePasswordExpire;
    }
}
