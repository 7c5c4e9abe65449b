/*
 * Prefix-search fields, each holding the camel-case field name it stands for, which toString and
 * getName both return.
 */
package com.cybozu.common.directory;

public enum PrefixSearchKey {

    NAME ("name"),
    LOCALNAME ("localName"),
    SURNAME ("surName"),
    MIDDLENAME ("middleName"),
    GIVENNAME ("givenName"),
    SURNAMEREADING ("surNameReading"),
    GIVENNAMEREADING ("givenNameReading"),
    INITIALS ("initials");

    String name;

    PrefixSearchKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

}
