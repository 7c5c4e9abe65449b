/*
 * Binds the user section of a sync XML document: repeated user elements, each a User object,
 * followed by repeated removeUserId elements holding id strings. Each User carries most of its
 * data as attributes, with an optional photo, a list of localName entries and optional custom item
 * values as child elements, in that order. JAXB fills and reads the fields directly, so list
 * content is added through the lazily created lists the getters return. Scalar attributes use
 * plain setters with no checks or conversion.
 */
package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access, propOrder names the fields user and removeUserId, which become the element
 * names. The lists may still be null after unmarshalling if no such elements appeared.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userData", propOrder = {
        "user",
        "removeUserId"
})
public class UserData {

    protected List<User> user;
    protected List<String> removeUserId;

    // Creates the list on first call and returns the live instance. Callers append User objects to
    // it, since there is no setter.
    public List<User> getUser() {
        if (user == null) {
            user = new ArrayList<User>();
        }
        return this.user;
    }

    // Uses the same lazy pattern. Each string becomes one removeUserId element, and an empty list
    // writes nothing.
    public List<String> getRemoveUserId() {
        if (removeUserId == null) {
            removeUserId = new ArrayList<String>();
        }
        return this.removeUserId;
    }

    // Anonymous type. Only photo, localName and customItemValues are child elements, written in
    // that order; all other fields are attributes.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "photo",
            "localName",
            "customItemValues"
    })
    public static class User {

        // An optional child element; a null photo is omitted when marshalled.
        protected ImageData photo;
        protected List<LocalName> localName;
        protected CustomItemValues customItemValues;
        // The attributes marked required are checked only under schema validation. Otherwise a
        // missing String attribute stays null, and a null attribute is skipped on output.
        @XmlAttribute(name = "id", required = true)
        protected String id;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "reading", required = true)
        protected String reading;
        @XmlAttribute(name = "code", required = true)
        protected String code;
        // A primitive, so it defaults to false when the user object is built in code without
        // calling setValid, and it is always written as an attribute.
        @XmlAttribute(name = "valid", required = true)
        protected boolean valid;
        // The creation and modification times are dateTime attributes held as
        // XMLGregorianCalendar, which keeps the timezone given in the document.
        @XmlAttribute(name = "ctime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar ctime;
        @XmlAttribute(name = "mtime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar mtime;
        // Optional, unlike ctime and mtime, so this is null when the document carries no
        // passwordMtime attribute.
        @XmlAttribute(name = "passwordMtime")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar passwordMtime;
        // The password and salt are separate optional strings, stored and written exactly as
        // given. Nothing in this class derives one from the other or changes either.
        @XmlAttribute(name = "password")
        protected String password;
        @XmlAttribute(name = "salt")
        protected String salt;
        @XmlAttribute(name = "description")
        protected String description;
        @XmlAttribute(name = "email")
        protected String email;
        @XmlAttribute(name = "url")
        protected String url;
        @XmlAttribute(name = "phone")
        protected String phone;
        @XmlAttribute(name = "timezone")
        protected String timezone;
        @XmlAttribute(name = "locale")
        protected String locale;
        @XmlAttribute(name = "employeeNumber")
        protected String employeeNumber;
        @XmlAttribute(name = "primaryOrganization")
        protected String primaryOrganization;
        // Kept as text, so ordering by this value compares strings: "10" comes before "9".
        @XmlAttribute(name = "sortOrder")
        protected String sortOrder;
        @XmlAttribute(name = "surName")
        protected String surName;
        @XmlAttribute(name = "givenName")
        protected String givenName;
        @XmlAttribute(name = "mobilePhone")
        protected String mobilePhone;
        @XmlAttribute(name = "extensionNumber")
        protected String extensionNumber;
        @XmlAttribute(name = "callto")
        protected String callto;
        // The join and birth dates are plain strings rather than dateTime, so any text passes
        // through unparsed and unvalidated, even though the attributes are required.
        @XmlAttribute(name = "joinDate", required = true)
        protected String joinDate;
        @XmlAttribute(name = "birthDate", required = true)
        protected String birthDate;
        // A primitive like valid: it defaults to false and is always emitted, so an absent
        // attribute reads the same as an explicit false.
        @XmlAttribute(name = "ignorePasswordExpire", required = true)
        protected boolean ignorePasswordExpire;

        public ImageData getPhoto() {
            return photo;
        }

        public void setPhoto(ImageData value) {
            this.photo = value;
        }

        // Returns the live localName list, creating it on first use, so entries are added in
        // place.
        public List<LocalName> getLocalName() {
            if (localName == null) {
                localName = new ArrayList<LocalName>();
            }
            return this.localName;
        }

        // Returns null when the element was absent. Unlike the list getters, this does not create
        // an object on demand.
        public CustomItemValues getCustomItemValues() {
            return customItemValues;
        }

        public void setCustomItemValues(CustomItemValues value) {
            this.customItemValues = value;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getReading() {
            return reading;
        }

        public void setReading(String value) {
            this.reading = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            this.code = value;
        }

        // The is-prefix getter follows the bean convention for primitive booleans. JAXB itself
        // uses the field, not this method.
        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean value) {
            this.valid = value;
        }

        public XMLGregorianCalendar getCtime() {
            return ctime;
        }

        public void setCtime(XMLGregorianCalendar value) {
            this.ctime = value;
        }

        public XMLGregorianCalendar getMtime() {
            return mtime;
        }

        public void setMtime(XMLGregorianCalendar value) {
            this.mtime = value;
        }

        public XMLGregorianCalendar getPasswordMtime() {
            return passwordMtime;
        }

        public void setPasswordMtime(XMLGregorianCalendar value) {
            this.passwordMtime = value;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            this.password = value;
        }

        public String getSalt() {
            return salt;
        }

        public void setSalt(String value) {
            this.salt = value;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String value) {
            this.email = value;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String value) {
            this.url = value;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String value) {
            this.phone = value;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setTimezone(String value) {
            this.timezone = value;
        }

        public String getLocale() {
            return locale;
        }

        public void setLocale(String value) {
            this.locale = value;
        }

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public void setEmployeeNumber(String value) {
            this.employeeNumber = value;
        }

        public String getPrimaryOrganization() {
            return primaryOrganization;
        }

        public void setPrimaryOrganization(String value) {
            this.primaryOrganization = value;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String value) {
            this.sortOrder = value;
        }

        public String getSurName() {
            return surName;
        }

        public void setSurName(String value) {
            this.surName = value;
        }

        public String getGivenName() {
            return givenName;
        }

        public void setGivenName(String value) {
            this.givenName = value;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String value) {
            this.mobilePhone = value;
        }

        public String getExtensionNumber() {
            return extensionNumber;
        }

        public void setExtensionNumber(String value) {
            this.extensionNumber = value;
        }

        public String getCallto() {
            return callto;
        }

        public void setCallto(String value) {
            this.callto = value;
        }

        public String getJoinDate() {
            return joinDate;
        }

        public void setJoinDate(String value) {
            this.joinDate = value;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String value) {
            this.birthDate = value;
        }

        public boolean isIgnorePasswordExpire() {
            return ignorePasswordExpire;
        }

        public void setIgnorePasswordExpire(boolean value) {
            this.ignorePasswordExpire = value;
        }
    }
}
