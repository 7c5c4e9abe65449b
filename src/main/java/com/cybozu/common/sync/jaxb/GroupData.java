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
 * Every group is written before any removeGroupId, following propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupData", propOrder = {
    "group",
        "removeGroupId"
})
public class GroupData {

    // Groups to add or update, as opposed to the removal ids below.
    protected List<Group> group;
    protected List<String> removeGroupId;

    public List<Group> getGroup() {
        // Created on first access; the getter returns the live list.
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }

    public List<String> getRemoveGroupId() {
        // Created on first access; the ids are strings, matching Group.id.
        if (removeGroupId == null) {
            removeGroupId = new ArrayList<String>();
        }
        return this.removeGroupId;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Group {

        /**
         * The id is a string here, so numeric ids must be converted before they are set.
         */
        @XmlAttribute(name = "id", required = true)
        protected String id;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "code", required = true)
        protected String code;
        /**
         * Mapped to xs:dateTime; ctime and mtime are required in the schema but not checked when
         * the object is built.
         */
        @XmlAttribute(name = "ctime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar ctime;
        @XmlAttribute(name = "mtime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar mtime;
        /**
         * Optional: when null, the attribute is left out of the output entirely.
         */
        @XmlAttribute(name = "description")
        protected String description;
        /**
         * A string, not a number, so any ordering follows the text value unless the caller parses
         * it.
         */
        @XmlAttribute(name = "sortOrder")
        protected String sortOrder;

        /**
         * Gets the value of the id property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setId(String value) {
            this.id = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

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
         * Gets the value of the ctime property.
         *
         * @return possible object is {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getCtime() {
            return ctime;
        }

        /**
         * Sets the value of the ctime property.
         *
         * @param value
         *            allowed object is {@link XMLGregorianCalendar }
         *
         */
        public void setCtime(XMLGregorianCalendar value) {
            this.ctime = value;
        }

        /**
         * Gets the value of the mtime property.
         *
         * @return possible object is {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getMtime() {
            return mtime;
        }

        /**
         * Sets the value of the mtime property.
         *
         * @param value
         *            allowed object is {@link XMLGregorianCalendar }
         *
         */
        public void setMtime(XMLGregorianCalendar value) {
            this.mtime = value;
        }

        /**
         * Gets the value of the description property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the value of the description property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setDescription(String value) {
            this.description = value;
        }

        /**
         * Gets the value of the sortOrder property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getSortOrder() {
            return sortOrder;
        }

        /**
         * Sets the value of the sortOrder property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setSortOrder(String value) {
            this.sortOrder = value;
        }

    }

}
