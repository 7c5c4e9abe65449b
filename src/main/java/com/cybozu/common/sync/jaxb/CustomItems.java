/*
 * JAXB binding for the customItems type: an ordered list of customItem elements. Each element
 * carries its id, code, name, published and editable values only as attributes. Field access lets
 * JAXB read and write the protected fields directly, without the accessors.
 */
package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 動的拡張項目一覧情報
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customItems", propOrder = {
    "customItem"
})
public class CustomItems {

    // Stays null until getCustomItem is first called or JAXB fills it during unmarshalling.
    protected List<CustomItem> customItem;

    // Creates the list lazily and then returns the same live instance each time. Because there is
    // no setter, callers add or remove items through the returned list.
    public List<CustomItem> getCustomItem() {
        if (customItem == null) {
            customItem = new ArrayList<CustomItem>();
        }
        return this.customItem;
    }

    // When an attribute is absent on unmarshalling, the primitive fields keep the Java defaults 0
    // and false, while code and name stay null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CustomItem {

        @XmlAttribute(name = "id", required = true)
        protected long id;
        @XmlAttribute(name = "code", required = true)
        protected String code;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "published", required = true)
        protected boolean published;
        @XmlAttribute(name = "editable", required = true)
        protected boolean editable;

        /**
         * id プロパティの値を取得します。
         */
        public long getId() {
            return id;
        }

        /**
         * id プロパティの値を設定します。
         */
        public void setId(long value) {
            this.id = value;
        }

        /**
         * code プロパティの値を取得します。
         */
        public String getCode() {
            return code;
        }

        /**
         * code プロパティの値を設定します。
         */
        public void setCode(String value) {
            this.code = value;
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

        /**
         * published プロパティの値を取得します。
         */
        public boolean isPublished() {
            return published;
        }

        /**
         * published プロパティの値を設定します。
         */
        public void setPublished(boolean value) {
            this.published = value;
        }

        /**
         * editable プロパティの値を取得します。
         */
        public boolean isEditable() {
            return editable;
        }

        /**
         * editable プロパティの値を設定します。
         */
        public void setEditable(boolean value) {
            this.editable = value;
        }

    }


}
