/*
 * A JAXB registry whose methods each build a new, default-constructed instance of one sync binding
 * class or one of its nested classes. The factory keeps no state, so one instance can be shared;
 * UORelationStrategy holds a static one to create relation objects. None of the created objects
 * has any field set, and list properties start empty or lazily created.
 */
package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * 同期用JAXBクラスのインスタンスを生成するファクトリ。
 *
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * ObjectFactory を作成します。
     *
     */
    public ObjectFactory() {
    }

    /**
     * {@link CodeIdMap }
     *
     */
    public CodeIdMap createCodeIdMap() {
        // The codeIdMap root element; its entity list is declared required, but a new instance
        // starts with no entries.
        return new CodeIdMap();
    }

    /**
     * {@link CustomItemValues }
     *
     */
    public CustomItemValues createCustomItemValues() {
        return new CustomItemValues();
    }

    /**
     * {@link SortOrderList }
     *
     */
    public SortOrderList createSortOrderList() {
        // SortOrderList, like its nested SortOrder, is created here with defaults only; any
        // required attributes have to be set before marshalling.
        return new SortOrderList();
    }

    /**
     * {@link UserGroupRelation }
     *
     */
    public UserGroupRelation createUserGroupRelation() {
        return new UserGroupRelation();
    }

    /**
     * {@link GroupUserRelation }
     *
     */
    public GroupUserRelation createGroupUserRelation() {
        return new GroupUserRelation();
    }

    /**
     * {@link GroupData }
     *
     */
    public GroupData createGroupData() {
        return new GroupData();
    }

    /**
     * {@link UserOrganizationRelation }
     *
     */
    public UserOrganizationRelation createUserOrganizationRelation() {
        // Used by UORelationStrategy to build the wrapper that collects all relations of one
        // message.
        return new UserOrganizationRelation();
    }

    /**
     * {@link UserOrganizationRelation.Relation }
     *
     */
    public UserOrganizationRelation.Relation createUserOrganizationRelationRelation() {
        // Used by UORelationStrategy for each converted relation, before its user id and
        // organization titles are filled in.
        return new UserOrganizationRelation.Relation();
    }

    /**
     * {@link OrganizationData }
     *
     */
    public OrganizationData createOrganizationData() {
        return new OrganizationData();
    }

    /**
     * {@link SystemConfigData }
     *
     */
    public SystemConfigData createSystemConfigData() {
        return new SystemConfigData();
    }

    /**
     * {@link UserData }
     *
     */
    public UserData createUserData() {
        return new UserData();
    }

    /**
     * {@link CustomItems }
     *
     */
    public CustomItems createCustomItems() {
        return new CustomItems();
    }

    /**
     * {@link GaroonCodeIdMap }
     *
     */
    public GaroonCodeIdMap createGaroonCodeIdMap() {
        // Unlike CodeIdMap, GaroonCodeIdMap is a named type that is not a root element, and its
        // entity list may be empty.
        return new GaroonCodeIdMap();
    }

    /**
     * {@link GaroonCodeIdMapData }
     *
     */
    public GaroonCodeIdMapData createGaroonCodeIdMapData() {
        // All four code-id maps in the new object start null and are filled through their setters.
        return new GaroonCodeIdMapData();
    }

    /**
     * {@link SyncData }
     *
     */
    public SyncData createSyncData() {
        return new SyncData();
    }

    /**
     * {@link CompanyData }
     *
     */
    public CompanyData createCompanyData() {
        return new CompanyData();
    }

    /**
     * {@link CodeIdMap.Entity }
     *
     */
    public CodeIdMap.Entity createCodeIdMapEntity() {
        return new CodeIdMap.Entity();
    }

    /**
     * {@link ImageData }
     *
     */
    public ImageData createImageData() {
        // The new ImageData has a null remove flag, so isRemove returns null until it is set.
        return new ImageData();
    }

    /**
     * {@link LocalName }
     *
     */
    public LocalName createLocalName() {
        return new LocalName();
    }

    /**
     * {@link CustomItemValues.CustomItemValue }
     *
     */
    public CustomItemValues.CustomItemValue createCustomItemValuesCustomItemValue() {
        // The new value has an itemId of 0 until setItemId is called.
        return new CustomItemValues.CustomItemValue();
    }

    /**
     * {@link SortOrderList.SortOrder }
     *
     */
    public SortOrderList.SortOrder createSortOrderListSortOrder() {
        return new SortOrderList.SortOrder();
    }

    /**
     * {@link UserGroupRelation.Relation }
     *
     */
    public UserGroupRelation.Relation createUserGroupRelationRelation() {
        return new UserGroupRelation.Relation();
    }

    /**
     * {@link GroupUserRelation.Relation }
     *
     */
    public GroupUserRelation.Relation createGroupUserRelationRelation() {
        return new GroupUserRelation.Relation();
    }

    /**
     * {@link GroupData.Group }
     *
     */
    public GroupData.Group createGroupDataGroup() {
        // Every attribute of a new group, including its ctime and mtime, starts null.
        return new GroupData.Group();
    }

    /**
     * {@link UserOrganizationRelation.Relation.OrganizationTitle }
     *
     */
    public UserOrganizationRelation.Relation.OrganizationTitle createUserOrganizationRelationRelationOrganizationTitle() {
        // Used by UORelationStrategy once per organization-and-title entry of a relation.
        return new UserOrganizationRelation.Relation.OrganizationTitle();
    }

    /**
     * {@link OrganizationData.Organization }
     *
     */
    public OrganizationData.Organization createOrganizationDataOrganization() {
        return new OrganizationData.Organization();
    }

    /**
     * {@link SystemConfigData.PasswordPolicy }
     *
     */
    public SystemConfigData.PasswordPolicy createSystemConfigDataPasswordPolicy() {
        return new SystemConfigData.PasswordPolicy();
    }

    /**
     * {@link UserData.User }
     *
     */
    public UserData.User createUserDataUser() {
        return new UserData.User();
    }

    /**
     * {@link CustomItems.CustomItem }
     *
     */
    public CustomItems.CustomItem createCustomItemsCustomItem() {
        // A new item has an id of 0, both flags set to false, and a null code and name.
        return new CustomItems.CustomItem();
    }

    /**
     * {@link GaroonCodeIdMap.Entity }
     *
     */
    public GaroonCodeIdMap.Entity createGaroonCodeIdMapEntity() {
        // The id of a new entry is a null BigInteger, and the code is null.
        return new GaroonCodeIdMap.Entity();
    }

}
