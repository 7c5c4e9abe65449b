package com.cybozu.common.sync.jaxb;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * anonymous complex type について
 *
 * <p>
 * 次のスキーマ・フラグメントは、クラス内に含まれるべき予期されるコンテンツを指定しています。
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="entity" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "entity"
})
@XmlRootElement(name = "codeIdMap")
public class CodeIdMap {

    // The schema requires at least one entity, but this is not enforced when the object is built,
    // so a list that is empty or never touched is still accepted here.
    @XmlElement(required = true)
    protected List<Entity> entity;

    /**
     * Gets the value of the entity property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the entity property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEntity().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Entity }
     *
     *
     */
    public List<Entity> getEntity() {
        // Created on first access, so callers never get null, and adding to the returned list
        // changes this object.
        if (entity == null) {
            entity = new ArrayList<Entity>();
        }
        return this.entity;
    }

    /**
     * <p>
     * anonymous complex type について
     *
     * <p>
     * 次のスキーマ・フラグメントは、クラス内に含まれるべき予期されるコンテンツを指定しています。
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Entity {

        /**
         * Marking the attribute required affects only schema generation and validation; an object
         * left unset still has a null code.
         */
        @XmlAttribute(name = "code", required = true)
        protected String code;
        /**
         * Maps xs:unsignedLong, whose range goes past Long.MAX_VALUE, which is why the field is a
         * BigInteger.
         */
        @XmlAttribute(name = "id", required = true)
        @XmlSchemaType(name = "unsignedLong")
        protected BigInteger id;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setCode(String value) {
            this.code = value;
        }

        /**
         * Gets the value of the id property.
         *
         * @return possible object is {@link BigInteger }
         *
         */
        public BigInteger getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         *
         * @param value
         *            allowed object is {@link BigInteger }
         *
         */
        public void setId(BigInteger value) {
            this.id = value;
        }

    }

}
