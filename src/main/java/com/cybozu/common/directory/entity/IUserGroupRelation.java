package com.cybozu.common.directory.entity;

/**
 * ユーザーとグループの関連のEntity
 *
 */
public interface IUserGroupRelation {
    /**
     * @return 文字列表現
     */
    @Override
    String toString();

    /**
     * @return sortOrderを取得します。
     */
    int getSortOrder();

    /**
     * @param sortOrder セットする sortOrder
     */
    void setSortOrder(int sortOrder);

    /**
     * @return userIdを取得します。
     */
    Long getUserId();

    /**
     * @return groupIdを取得します。
     */
    Long getGroupId();
}
