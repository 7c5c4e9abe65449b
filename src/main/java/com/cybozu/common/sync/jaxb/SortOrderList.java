/*
 * Binds a reusable list of sort-order entries, each pairing a required entityId attribute with a
 * required order attribute, both stored as strings. SyncData uses this one type for its group
 * ordering and its organization ordering. The list is created on first access, and callers fill it
 * in place.
 */
package com.cybozu.common.sync.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sortOrderList", propOrder = {
        "sortOrder"
})
public class SortOrderList {

    protected List<SortOrder> sortOrder;

    // There is no setter. Add entries to the returned list, which is never null once this has been
    // called.
    public List<SortOrder> getSortOrder() {
        if (sortOrder == null) {
            sortOrder = new ArrayList<SortOrder>();
        }
        return this.sortOrder;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SortOrder {

        /**
         * Both attributes are required only in the schema sense. Nothing in this class checks
         * them, so an entry built in code can hold nulls.
         */
        @XmlAttribute(name = "entityId", required = true)
        protected String entityId;
        @XmlAttribute(name = "order", required = true)
        protected String order;

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String value) {
            this.entityId = value;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String value) {
            this.order = value;
        }
    }
}
