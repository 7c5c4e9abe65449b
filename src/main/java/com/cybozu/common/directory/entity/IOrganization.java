package com.cybozu.common.directory.entity;

/**
 * [organizations]Entity情報
 *
 * {@link IEntity} を参照
 */
public interface IOrganization extends IEntity {
    /**
     * @param parentOrg 親部署Id
     */
    void setParentOrg(Long parentOrg);

    /**
     * @return 親部署Id
     */
    Long getParentOrg();

    /**
     * @param hierarchyPath セットする 部署名の階層構造
     */
    void setHierarchyPath(String hierarchyPath);

    /**
     * @return 部署名の階層構造
     */
    String getHierarchyPath();

    /**
     * @param depth セットする depth
     */
    void setDepth(Integer depth);

    /**
     * @return depth
     */
    Integer getDepth();
}
