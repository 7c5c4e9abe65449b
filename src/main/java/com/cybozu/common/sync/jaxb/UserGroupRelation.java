/*
 * Binds the user-to-group relation section: a list of Relation entries, each naming one user by a
 * required userId attribute and listing that user's groups as repeated groupId child elements.
 * Both lists are created lazily and filled in place by callers.
 */
package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userGroupRelation", propOrder = {
        "relation"
})
public class UserGroupRelation {

    protected List<Relation> relation;

    // Returns the live relation list, creating it on first call. There is no setter.
    public List<Relation> getRelation() {
        if (relation == null) {
            relation = new ArrayList<Relation>();
        }
        return this.relation;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "groupId"
    })
    public static class Relation {

        // Each string is written as one groupId element inside its relation. An empty list writes
        // a relation with only the userId attribute.
        protected List<String> groupId;
        @XmlAttribute(name = "userId", required = true)
        protected String userId;

        public List<String> getGroupId() {
            if (groupId == null) {
                groupId = new ArrayList<String>();
            }
            return this.groupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String value) {
            this.userId = value;
        }
    }
}
