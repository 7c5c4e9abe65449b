package com.cybozu.common.directory.entity;

/**
 * ユーザーと部署の関連のEntity
 *
 */
public interface IUserOrganizationRelation {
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
     * @return organizationIdを取得します。
     */
    Long getOrganizationId();

    /**
     * @return titleIdを取得します。
     */
    Long getTitleId();
}
