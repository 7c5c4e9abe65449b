/*
 * Binds the user-to-organization relation section. Each Relation names one user by a required
 * userId attribute and holds a list of OrganizationTitle entries, each pairing an organizationId
 * with a titleName, both attributes. Lists are created lazily by their getters and filled in
 * place. A user with entries for two organizations carries two organizationTitle elements under
 * one relation.
 */
package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userOrganizationRelation", propOrder = {
        "relation"
})
public class UserOrganizationRelation {

    protected List<Relation> relation;

    // Creates the relation list on first access and returns the same instance afterwards, so
    // changes to it are what gets marshalled.
    public List<Relation> getRelation() {
        if (relation == null) {
            relation = new ArrayList<Relation>();
        }
        return this.relation;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "organizationTitle"
    })
    public static class Relation {

        // A child element list with no setter; use getOrganizationTitle to add entries. A relation
        // with an empty list still writes its userId.
        protected List<OrganizationTitle> organizationTitle;
        @XmlAttribute(name = "userId", required = true)
        protected String userId;

        public List<OrganizationTitle> getOrganizationTitle() {
            if (organizationTitle == null) {
                organizationTitle = new ArrayList<OrganizationTitle>();
            }
            return this.organizationTitle;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String value) {
            this.userId = value;
        }


        // Anonymous nested type made only of attributes, so each organizationTitle element is
        // empty apart from its two attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class OrganizationTitle {

            @XmlAttribute(name = "organizationId", required = true)
            protected String organizationId;
            /**
             * Both attributes are required only under schema validation. Built in code, either can
             * be null, and a null attribute is then left out of the output.
             */
            @XmlAttribute(name = "titleName", required = true)
            protected String titleName;

            public String getOrganizationId() {
                return organizationId;
            }

            public void setOrganizationId(String value) {
                this.organizationId = value;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String value) {
                this.titleName = value;
            }
        }
    }
}
