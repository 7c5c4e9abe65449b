/*
 * Defines the root syncData element of the synchronization XML document. It holds optional
 * sections for custom items, company, users, system configuration, organizations,
 * user–organization relations, groups, group–user and user–group relations, and two sort-order
 * lists, plus id and fullsync attributes. Each section is a separately bound type attached through
 * a plain setter. Unmarshalling a document fills these fields; marshalling writes them back in
 * propOrder sequence.
 */
package com.cybozu.common.sync.jaxb;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must name every element field exactly once, by field name. If a section field is added
 * without listing it here, JAXB rejects the class when the context is created. This is the only
 * class in the package marked as a root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "customItems",
        "companyData",
        "userData",
        "systemConfigData",
        "organizationData",
        "userOrganizationRelation",
        "groupData",
        "groupUserRelation",
        "userGroupRelation",
        "groupSortOrder",
        "organizationSortOrder"
})
@XmlRootElement(name = "syncData")
public class SyncData {

    // A section left null is omitted on output, and a section absent from the input stays null, so
    // readers must null-check each getter.
    protected CustomItems customItems;
    protected CompanyData companyData;
    protected UserData userData;
    protected SystemConfigData systemConfigData;
    protected OrganizationData organizationData;
    protected UserOrganizationRelation userOrganizationRelation;
    protected GroupData groupData;
    protected GroupUserRelation groupUserRelation;
    protected UserGroupRelation userGroupRelation;
    // The same SortOrderList type backs two separate elements. They are told apart only by the
    // element names groupSortOrder and organizationSortOrder.
    protected SortOrderList groupSortOrder;
    protected SortOrderList organizationSortOrder;
    // unsignedLong reaches 18446744073709551615, above Long.MAX_VALUE (9223372036854775807), so
    // BigInteger is used to hold every legal value.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger id;
    // A Boolean object rather than a primitive, so an absent attribute stays null and is not
    // written on output.
    @XmlAttribute(name = "fullsync")
    protected Boolean fullsync;

    public CustomItems getCustomItems() {
        return customItems;
    }

    public void setCustomItems(CustomItems value) {
        this.customItems = value;
    }

    public CompanyData getCompanyData() {
        return companyData;
    }

    public void setCompanyData(CompanyData value) {
        this.companyData = value;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData value) {
        this.userData = value;
    }

    public SystemConfigData getSystemConfigData() {
        return systemConfigData;
    }

    public void setSystemConfigData(SystemConfigData value) {
        this.systemConfigData = value;
    }

    public OrganizationData getOrganizationData() {
        return organizationData;
    }

    public void setOrganizationData(OrganizationData value) {
        this.organizationData = value;
    }

    public UserOrganizationRelation getUserOrganizationRelation() {
        return userOrganizationRelation;
    }

    public void setUserOrganizationRelation(UserOrganizationRelation value) {
        this.userOrganizationRelation = value;
    }

    public GroupData getGroupData() {
        return groupData;
    }

    public void setGroupData(GroupData value) {
        this.groupData = value;
    }

    public GroupUserRelation getGroupUserRelation() {
        return groupUserRelation;
    }

    public void setGroupUserRelation(GroupUserRelation value) {
        this.groupUserRelation = value;
    }

    public UserGroupRelation getUserGroupRelation() {
        return userGroupRelation;
    }

    public void setUserGroupRelation(UserGroupRelation value) {
        this.userGroupRelation = value;
    }

    public SortOrderList getGroupSortOrder() {
        return groupSortOrder;
    }

    public void setGroupSortOrder(SortOrderList value) {
        this.groupSortOrder = value;
    }

    public SortOrderList getOrganizationSortOrder() {
        return organizationSortOrder;
    }

    public void setOrganizationSortOrder(SortOrderList value) {
        this.organizationSortOrder = value;
    }

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger value) {
        this.id = value;
    }

    // Treats an absent attribute as false: null yields false, otherwise the stored value is
    // returned. For example, after setFullsync(null) this returns false, while the field and the
    // marshalled output still show no attribute.
    public boolean isFullsync() {
        if (fullsync == null) {
            return false;
        } else {
            return fullsync.booleanValue();
        }
    }

    public void setFullsync(Boolean value) {
        this.fullsync = value;
    }
}
