package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupUserRelation", propOrder = {
    "relation"
})
public class GroupUserRelation {

    // Has no setter; callers fill the list through getRelation.
    protected List<Relation> relation;

    /**
     * Gets the value of the relation property.
     *
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the relation property.
     *
     *
     *
     */
    public List<Relation> getRelation() {
        // Created on first access; modifying the result changes this object.
        if (relation == null) {
            relation = new ArrayList<Relation>();
        }
        return this.relation;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "userId"
    })
    public static class Relation {

        // Each user id becomes its own child element under the relation, while groupId is an
        // attribute.
        protected List<String> userId;
        @XmlAttribute(name = "groupId", required = true)
        protected String groupId;

        /**
         * Gets the value of the userId property.
         *
         *
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the userId property.
         *
         *
         *
         */
        public List<String> getUserId() {
            // Created on first access and returned live.
            if (userId == null) {
                userId = new ArrayList<String>();
            }
            return this.userId;
        }

        /**
         * Gets the value of the groupId property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * Sets the value of the groupId property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setGroupId(String value) {
            this.groupId = value;
        }

    }

}
