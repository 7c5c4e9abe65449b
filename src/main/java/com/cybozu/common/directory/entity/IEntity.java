package com.cybozu.common.directory.entity;

import org.joda.time.DateTime;

/**
 * エンティティ抽象インターフェイス
 *
 */
public interface IEntity {
    /**
     * @return Id を返す
     */
    Long getId();

    /**
     * @return Revision Id を返す
     */
    Long getRevisionId();

    /**
     * @return Domainを返す
     */
    Long getDomainId();

    /**
     * @param id セットする Id
     */
    void setId(Long id);

    /**
     * @param revisionId セットする Revision Id
     */
    void setRevisionId(Long revisionId);

    /**
     * @param domainId ドメインID
     */
    void setDomainId(Long domainId);

    /**
     * @return Code を返す
     */
    String getCode();

    /**
     * @param code セットする Code
     */
    void setCode(String code);

    /**
     * @return name を返す
     */
    String getName();

    /**
     * @param name セットする name
     */
    void setName(String name);

    /**
     * @return description を返す
     */
    String getDescription();

    /**
     * @param description セットする description
     */
    void setDescription(String description);

    /**
     * @return ctime を返す
     */
    DateTime getCtime();

    /**
     * @param ctime セットする ctime
     */
    void setCtime(DateTime ctime);

    /**
     * @return mtime を返す
     */
    DateTime getMtime();

    /**
     * @param mtime セットする mtime
     */
    void setMtime(DateTime mtime);

    /**
     * @return removed を返す
     */
    boolean isRemoved();

    /**
     * @param removed セットする removed
     */
    void setRemoved(boolean removed);

    /**
     * @return localNameLocale を返す
     */
    String getLocalNameLocale();

    /**
     * @param localNameLocale セットする localNameLocale
     */
    void setLocalNameLocale(String localNameLocale);

    /**
     * @return localName を返す
     */
    String getLocalName();

    /**
     * @param localName セットする localName
     */
    void setLocalName(String localName);

    /**
     * @return sortOrder を返す
     */
    Integer getSortOrder();

    /**
     * @param sortOrder セットする sortOrder
     */
    void setSortOrder(Integer sortOrder);
}
