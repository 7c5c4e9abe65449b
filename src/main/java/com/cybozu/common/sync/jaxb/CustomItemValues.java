package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * customItemValues complex typeの Java クラス。
 *
 * <p>
 * 次のスキーマ・フラグメントは、このクラス内に含まれる予期されるコンテンツを指定します。
 *
 * <pre>
 * &lt;complexType name="customItemValues">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="customItemValue" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customItemValues", propOrder = {
    "customItemValue"
})
public class CustomItemValues {

    // Absent on unmarshal when the element has no children; the getter hides that null.
    protected List<CustomItemValue> customItemValue;

    /**
     * Gets the value of the customItemValue property.
     *
     * <p>
     * 返されるリストは実体への参照であり、リストへの変更はこのオブジェクトに反映されます。例えば、次のように要素を追加します。
     *
     * <pre>
     * getCustomItemValue().add(newItem);
     * </pre>
     *
     *
     * <p>
     * このクラスのオブジェクトは、次のリスト・タイプ: {@link CustomItemValues.CustomItemValue } のインスタンスです。
     *
     *
     */
    public List<CustomItemValue> getCustomItemValue() {
        // Created on first access; the returned list is live, not a copy.
        if (customItemValue == null) {
            customItemValue = new ArrayList<CustomItemValue>();
        }
        return this.customItemValue;
    }

    /**
     * <p>
     * anonymous complex typeの Java クラス。
     *
     * <p>
     * 次のスキーマ・フラグメントは、このクラス内に含まれる予期されるコンテンツを指定します。
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="itemId" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
     *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CustomItemValue {

        /**
         * As a primitive, an unset itemId reads as 0 and is still written out, so it cannot be
         * told apart from a real 0.
         */
        @XmlAttribute(name = "itemId", required = true)
        protected long itemId;
        @XmlAttribute(name = "value", required = true)
        protected String value;

        /**
         * itemId プロパティの値を取得します。
         *
         */
        public long getItemId() {
            return itemId;
        }

        /**
         * itemId プロパティの値を設定します。
         *
         */
        public void setItemId(long value) {
            this.itemId = value;
        }

        /**
         * value プロパティの値を取得します。
         *
         * @return possible object is {@link String }
         *
         */
        public String getValue() {
            return value;
        }

        /**
         * value プロパティの値を設定します。
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

}
