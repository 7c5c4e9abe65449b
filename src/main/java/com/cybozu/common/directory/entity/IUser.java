package com.cybozu.common.directory.entity;

import org.joda.time.DateTime;

/**
 * ユーザ抽象インターフェイス
 *
 */
public interface IUser extends IEntity {
    /**
     * @return 内部有効/無効フラグを返す
     */
    boolean isValid();

    /**
     * @return パスワードを返す
     */
    String getPassword();

    /**
     * @param isValid セットする 内部有効/無効フラグ
     */
    void setValid(boolean isValid);

    /**
     * @param password セットする パスワード
     */
    void setPassword(String password);

    /**
     * @return Password Saltを返す
     */
    String getSalt();

    /**
     * @param salt セットする Password Salt
     */
    void setSalt(String salt);

    /**
     * @return timezoneを返す
     */
    String getTimezone();

    /**
     * @param timezone セットする timezone
     */
    void setTimezone(String timezone);

    /**
     * @return localeを返す
     */
    String getLocale();

    /**
     * @param locale セットする locale
     */
    void setLocale(String locale);

    /**
     * @return langLocaleを返す
     */
    String getLangLocale();

    /**
     * @param langLocale セットする langLocale
     */
    void setLangLocale(String langLocale);

    /**
     * @return dateTimeLocaleを返す
     */
    String getDateTimeLocale();

    /**
     * @param dateTimeLocale セットする dateTimeLocale
     */
    void setDateTimeLocale(String dateTimeLocale);

    /**
     * @return numberLocaleを返す
     */
    String getNumberLocale();

    /**
     * @param numberLocale セットする  numberLocale
     */
    void setNumberLocale(String numberLocale);

    /**
     * @return passwordMtimeを返す
     */
    DateTime getPasswordMtime();

    /**
     * @param passwordMtime セットする passwordMtime
     */
    void setPasswordMtime(DateTime passwordMtime);

    /**
     * @return surNameを返す
     */
    String getSurName();

    /**
     * @param surName セットする surName
     */
    void setSurName(String surName);

    /**
     * @return middleNameを返す
     */
    String getMiddleName();

    /**
     * @param middleName セットする middleName
     */
    void setMiddleName(String middleName);

    /**
     * @return givenNameを返す
     */
    String getGivenName();

    /**
     * @param givenName セットする givenName
     */
    void setGivenName(String givenName);

    /**
     * @return surNameReadingを返す
     */
    String getSurNameReading();

    /**
     * @param surNameReading セットする surNameReading
     */
    void setSurNameReading(String surNameReading);

    /**
     * @return givenNameReadingを返す
     */
    String getGivenNameReading();

    /**
     * @param givenNameReading セットする givenNameReading
     */
    void setGivenNameReading(String givenNameReading);

    /**
     * @return initialsを返す
     */
    String getInitials();

    /**
     * @param initials セットする initials
     */
    void setInitials(String initials);

    /**
     * @return birthDateを返す
     */
    DateTime getBirthDate();

    /**
     * @param dt セットする birthDate
     */
    void setBirthDate(DateTime dt);

    /**
     * @return photoを返す
     */
    String getPhoto();

    /**
     * @param photo セットする photo
     */
    void setPhoto(String photo);

    /**
     * @return email を返す
     */
    String getEmail();

    /**
     * @param email セットする email
     */
    void setEmail(String email);

    /**
     * @return phoneを返す
     */
    String getPhone();

    /**
     * @param phone セットする phone
     */
    void setPhone(String phone);

    /**
     * @return mobilePhone を返す
     */
    String getMobilePhone();

    /**
     * @param mobilePhone セットする mobilePhone
     */
    void setMobilePhone(String mobilePhone);

    /**
     * @return url を返す
     */
    String getUrl();

    /**
     * @param url セットする url
     */
    void setUrl(String url);

    /**
     * @return employeeNumberを返す
     */
    String getEmployeeNumber();

    /**
     * @param employeeNumber セットする employeeNumber
     */
    void setEmployeeNumber(String employeeNumber);

    /**
     * @return employeeTypeを返す
     */
    String getEmployeeType();

    /**
     * @param employeeType セットする employeeType
     */
     void setEmployeeType(String employeeType);

    /**
     * @return extensionNumberを返す
     */
    String getExtensionNumber();

    /**
     * @param extensionNumber セットする extensionNumber
     */
    void setExtensionNumber(String extensionNumber);

    /**
     * @return officeを返す
     */
    String getOffice();

    /**
     * @param office セットする office
     */
    void setOffice(String office);

    /**
     * @return joinDate を返す
     */
    DateTime getJoinDate();

    /**
     * @param joinDate セットする joinDate
     */
    void setJoinDate(DateTime joinDate);

    /**
     * @return primaryOrganization を返す
     */
    Long getPrimaryOrganization();

    /**
     * @param primaryOrganization セットする primaryOrganization
     */
    void setPrimaryOrganization(Long primaryOrganization);

    /**
     * @return extendedData を返す
     */
    String getExtendedData();

    /**
     * @param extendedData セットする extendedData
     */
    void setExtendedData(String extendedData);

    /**
     * @return photoMime を返す
     */
    String getPhotoMime();

    /**
     * @param photoMime セットする photoMime
     */
    void setPhotoMime(String photoMime);

    /**
     * @return photoMd5 を返す
     */
    String getPhotoMd5();

    /**
     * @param photoMd5 セットする photoMd5
     */
    void setPhotoMd5(String photoMd5);

    /**
     * @param password セットする 旧アルゴリズムのパスワードデータ
     */
    void setLegacyPassword(String password);

    /** @return 旧アルゴリズムの legacyPassword を返す */
    String getLegacyPassword();

    /**
     * @param salt セットする 旧アルゴリズムのSaltデータ
     */
    void setLegacySalt(String salt);

    /** @return 旧アルゴリズムの legacySalt を返す */
    String getLegacySalt();

    /** @param callto セットする callto */
    void setCallto(String callto);

    /**  @return calltoを返す */
    String getCallto();
    
    /**
     * パスワード自動発行済みフラグを設定
     * @param temporaryPassword パスワード自動発行済みか設定する
     */
    void setTemporaryPassword(boolean temporaryPassword);

    /**
     * @return パスワードが自動発行されたかどうかフラグを返す
     */
    boolean isTemporaryPassword();
    
    
    /**
     * ポリシーでのパスワードExpireを無視するフラグを設定
     * @param ignorePasswordExpire パスワードExpireを無視するかどうか
     */
    void setIgnorePasswordExpire(boolean ignorePasswordExpire);

    /**
     * @return ポリシーでのパスワードExpireを無視するフラグを返す
     */
    boolean isIgnorePasswordExpire();
}
