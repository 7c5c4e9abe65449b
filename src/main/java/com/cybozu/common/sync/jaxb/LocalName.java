/*
 * Maps one localName XML element through its fields, with locale and name read from and written to
 * attributes of the same names.
 */
package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * ロケールごとの表示名
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localName")
public class LocalName {

    /**
     * required = true marks the attribute as required in a generated schema; plain unmarshalling
     * does not check it, so a missing attribute leaves the field null.
     */
    @XmlAttribute(name = "locale", required = true)
    protected String locale;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * locale プロパティの値を取得します。
     */
    public String getLocale() {
        return locale;
    }

    /**
     * locale プロパティの値を設定します。
     */
    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * name プロパティの値を取得します。
     */
    public String getName() {
        return name;
    }

    /**
     * name プロパティの値を設定します。
     */
    public void setName(String value) {
        this.name = value;
    }

}
