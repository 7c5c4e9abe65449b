package com.cybozu.common.directory.entity;

/**
 * 部署とユーザーの関連のEntity
 *
 */
public class OrganizationUserRelation {
    /**
     * Every field is boxed and starts as null. Unlike IUserOrganizationRelation, which returns
     * int, sortOrder here may stay null.
     */
    private Long organizationId;
    private Long userId;
    /**
     * titleId may be null when no title is linked.
     */
    private Long titleId;
    /**
     * Callers that unbox sortOrder must handle a null value first.
     */
    private Integer sortOrder;

    /**
     * @return organizationIdを取得します。
     */
    public Long getOrganizationId() {
        return organizationId;
    }

    /**
     * @return userIdを取得します。
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @return titleIdを取得します。
     */
    public Long getTitleId() {
        return titleId;
    }

    /**
     * @return sortOrderを取得します。
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * @param organizationId セットする organizationId
     */
    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * @param userId セットする userId
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @param titleId セットする titleId
     */
    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    /**
     * @param sortOrder セットする sortOrder
     */
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
