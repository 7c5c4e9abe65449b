/*
 * User entity holding, on top of AbstractEntity's shared fields, password data, locale settings,
 * name parts and readings, contact and employment details, photo metadata and several flags. Every
 * accessor is a plain field read or write with no validation, conversion or defensive copying, so
 * callers get back exactly what was last set, null included. Equality compares ids against any
 * IUser, and hashCode comes from AbstractEntity's id hash, so the two stay consistent.
 */
package com.cybozu.common.directory.entity.impl;

import com.cybozu.common.directory.entity.IUser;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.joda.time.DateTime;

/**
 * 個人
 */
public class SimpleUserImpl extends AbstractEntity implements IUser {

    /**
     * Starts true, so a user built without an explicit setValid counts as valid.
     */
    private boolean isValid = true;
    /**
     * Current password and its salt are kept apart from legacyPassword and legacySalt below;
     * setting one pair never touches the other.
     */
    private String password;
    private String salt;
    /**
     * Timezone and the four locale strings are independent fields; none falls back to another here
     * when null.
     */
    private String timezone;
    private String locale;
    private String langLocale;
    private String dateTimeLocale;
    private String numberLocale;
    /**
     * Changed only through setPasswordMtime. setPassword leaves it as it was, so a caller that
     * changes the password must update this separately for it to reflect the change.
     */
    private DateTime passwordMtime;
    /**
     * Name parts and their readings are stored separately; nothing here joins them or keeps them
     * in step with the inherited name field.
     */
    private String surName;
    private String middleName;
    private String givenName;
    private String surNameReading;
    private String givenNameReading;
    private String initials;
    /**
     * Joda DateTime values are immutable, so keeping the caller's reference shares no mutable
     * state with it.
     */
    private DateTime birthDate;
    private String photo;
    private String email;
    private String phone;
    private String mobilePhone;
    private String url;
    private String employeeNumber;
    private String employeeType;
    private String extensionNumber;
    private String office;
    private DateTime joinDate;
    /**
     * A single organization id; nothing here checks it against the user's organization relations.
     */
    private Long primaryOrganization;
    /**
     * Kept as an opaque string; this class never parses it.
     */
    private String extendedData;
    /**
     * photo, photoMime and photoMd5 are three independent strings; setting the photo does not
     * recompute the other two.
     */
    private String photoMime;
    private String photoMd5;
    private String callto;
    /**
     * Both flags default to false until set.
     */
    private boolean temporaryPassword;
    private boolean ignorePasswordExpire;
    private String legacyPassword;
    private String legacySalt;

    @Override
    public boolean equals(Object o) {
        // Any IUser with the same id is equal, even one from another implementation. Two users
        // with null ids also compare equal.
        if (o instanceof IUser) {
            IUser target = (IUser) o;
            return new EqualsBuilder().append(this.getId(), target.getId()).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getSalt() {
        return salt;
    }

    @Override
    public String getTimezone() {
        return timezone;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public String getLangLocale() {
        return langLocale;
    }

    @Override
    public String getDateTimeLocale() {
        return dateTimeLocale;
    }

    @Override
    public String getNumberLocale() {
        return numberLocale;
    }

    @Override
    public DateTime getPasswordMtime() {
        return passwordMtime;
    }

    @Override
    public String getSurName() {
        return surName;
    }

    @Override
    public String getMiddleName() {
        return middleName;
    }

    @Override
    public String getGivenName() {
        return givenName;
    }

    @Override
    public String getSurNameReading() {
        return surNameReading;
    }

    @Override
    public String getGivenNameReading() {
        return givenNameReading;
    }

    @Override
    public String getInitials() {
        return initials;
    }

    @Override
    public DateTime getBirthDate() {
        return birthDate;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getEmployeeNumber() {
        return employeeNumber;
    }

    @Override
    public String getEmployeeType() {
        return employeeType;
    }

    @Override
    public String getExtensionNumber() {
        return extensionNumber;
    }

    @Override
    public String getOffice() {
        return office;
    }

    @Override
    public DateTime getJoinDate() {
        return joinDate;
    }

    @Override
    public Long getPrimaryOrganization() {
        return primaryOrganization;
    }

    @Override
    public String getExtendedData() {
        return extendedData;
    }

    @Override
    public String getPhotoMime() {
        return photoMime;
    }

    @Override
    public String getPhotoMd5() {
        return photoMd5;
    }

    @Override
    public String getCallto() {
        return callto;
    }

    @Override
    public boolean isTemporaryPassword() {
        return temporaryPassword;
    }

    @Override
    public boolean isIgnorePasswordExpire() {
        return ignorePasswordExpire;
    }

    @Override
    public String getLegacyPassword() {
        return this.legacyPassword;
    }

    @Override
    public String getLegacySalt() {
        return this.legacySalt;
    }

    /**
     * This setter and those below assign directly, so passing null to a String or DateTime setter
     * simply clears that field.
     */
    @Override
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setSalt(String salt) {
        this.salt = salt;
    }

    @Override
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void setLangLocale(String langLocale) {
        this.langLocale = langLocale;
    }

    @Override
    public void setDateTimeLocale(String dateTimeLocale) {
        this.dateTimeLocale = dateTimeLocale;
    }

    @Override
    public void setNumberLocale(String numberLocale) {
        this.numberLocale = numberLocale;
    }

    @Override
    public void setPasswordMtime(DateTime passwordMtime) {
        this.passwordMtime = passwordMtime;
    }

    @Override
    public void setSurName(String surName) {
        this.surName = surName;
    }

    @Override
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    @Override
    public void setSurNameReading(String surNameReading) {
        this.surNameReading = surNameReading;
    }

    @Override
    public void setGivenNameReading(String givenNameReading) {
        this.givenNameReading = givenNameReading;
    }

    @Override
    public void setInitials(String initials) {
        this.initials = initials;
    }

    @Override
    public void setBirthDate(DateTime birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    @Override
    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    @Override
    public void setExtensionNumber(String extensionNumber) {
        this.extensionNumber = extensionNumber;
    }

    @Override
    public void setOffice(String office) {
        this.office = office;
    }

    @Override
    public void setJoinDate(DateTime joinDate) {
        this.joinDate = joinDate;
    }

    @Override
    public void setPrimaryOrganization(Long primaryOrganization) {
        this.primaryOrganization = primaryOrganization;
    }

    @Override
    public void setExtendedData(String extendedData) {
        this.extendedData = extendedData;
    }

    @Override
    public void setPhotoMime(String photoMime) {
        this.photoMime = photoMime;
    }

    @Override
    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }

    @Override
    public void setCallto(String callto) {
        this.callto = callto;
    }

    /**
     * Only records the flag; no password is generated or changed here.
     */
    @Override
    public void setTemporaryPassword(boolean temporaryPassword) {
        this.temporaryPassword = temporaryPassword;
    }

    @Override
    public void setIgnorePasswordExpire(boolean ignorePasswordExpire) {
        this.ignorePasswordExpire = ignorePasswordExpire;
    }

    /**
     * Touches only the legacy value; password and salt stay as they were.
     */
    @Override
    public void setLegacyPassword(String legacyPassword) {
        this.legacyPassword = legacyPassword;
    }

    /**
     * Like setLegacyPassword, this leaves the current salt field unchanged.
     */
    @Override
    public void setLegacySalt(String legacySalt) {
        this.legacySalt = legacySalt;
    }
}
