/*
 * Binds the organization section of a sync XML document through JAXB. An OrganizationData holds
 * repeated organization elements, each an Organization object, followed by repeated
 * removeOrganizationId elements holding plain id strings. JAXB reads and writes the fields
 * directly, so callers build a document by adding to the lists returned by the getters. Each
 * Organization carries its data as XML attributes, plus a list of localName child elements.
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
 * Field access means JAXB fills the protected fields itself and never calls the getters, so a list
 * can still be null after unmarshalling if its elements were absent. propOrder writes every
 * organization element before any removeOrganizationId element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "organizationData", propOrder = {
        "organization",
        "removeOrganizationId"
})
public class OrganizationData {

    protected List<Organization> organization;
    protected List<String> removeOrganizationId;

    // Returns the live list and creates it on the first call, so callers never get null. There is
    // no setter: add or remove entries by changing the returned list in place.
    public List<Organization> getOrganization() {
        if (organization == null) {
            organization = new ArrayList<Organization>();
        }
        return this.organization;
    }

    // Follows the same lazy pattern as getOrganization. Each string becomes one
    // removeOrganizationId element, so an empty list writes none.
    public List<String> getRemoveOrganizationId() {
        if (removeOrganizationId == null) {
            removeOrganizationId = new ArrayList<String>();
        }
        return this.removeOrganizationId;
    }


    // The empty type name makes this an anonymous type nested in its parent. Its only child
    // elements are localName entries; every other field is an XML attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "localName"
    })
    public static class Organization {

        protected List<LocalName> localName;
        // required=true is enforced only when the unmarshaller or marshaller validates against a
        // schema. Without a schema, a missing attribute just leaves the field null.
        @XmlAttribute(name = "id", required = true)
        protected String id;
        @XmlAttribute(name = "parentOrg", required = true)
        protected String parentOrg;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "code", required = true)
        protected String code;
        // The dateTime attributes map to XMLGregorianCalendar, which keeps the timezone field as
        // parsed rather than converting to local time.
        @XmlAttribute(name = "ctime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar ctime;
        @XmlAttribute(name = "mtime", required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar mtime;
        @XmlAttribute(name = "description")
        protected String description;
        // The sort order is optional and kept as a String, so nothing checks that it is numeric.
        // Compared as strings, "10" sorts before "9".
        @XmlAttribute(name = "sortOrder")
        protected String sortOrder;

        public List<LocalName> getLocalName() {
            if (localName == null) {
                localName = new ArrayList<LocalName>();
            }
            return this.localName;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public String getParentOrg() {
            return parentOrg;
        }

        public void setParentOrg(String value) {
            this.parentOrg = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            this.code = value;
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String value) {
            this.sortOrder = value;
        }
    }
}
