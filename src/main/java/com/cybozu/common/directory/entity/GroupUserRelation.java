package com.cybozu.common.directory.entity;

/**
 * グループとユーザーの関連のEntity
 *
 */
public class GroupUserRelation {
    /**
     * All fields start as null. sortOrder is an Integer, so an unset order stays null, and
     * unboxing it to int throws a NullPointerException.
     */
    private Long groupId;
    private Long userId;
    private Integer sortOrder;

    /**
     * @return groupIdを取得します。
     */
    public Long getGroupId() {
        return groupId;
    }

    /**
     * @return userIdを取得します。
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @return sortOrderを取得します。
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * @param groupId セットする groupId
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * @param userId セットする userId
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @param sortOrder セットする sortOrder
     */
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
