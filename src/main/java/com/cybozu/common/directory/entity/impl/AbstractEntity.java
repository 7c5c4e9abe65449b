/*
 * Base for the group, organization, title and user entities here: it stores the shared id, code,
 * name, timestamps, removal flag, local name and sort order, hashes on the id alone, and reports
 * fixed domain and revision ids instead of storing them. Each subclass shown supplies an id-only
 * equals to match this hashCode.
 */
package com.cybozu.common.directory.entity.impl;

import com.cybozu.common.directory.entity.IEntity;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * エンティティ抽象クラス
 *
 */
public abstract class AbstractEntity implements IEntity {
    /** ドメインID */
    private static final long DOMAIN_ID = 1L;

    /** リビジョンID */
    private static final long REVISION_ID = 1L;

    /**
     * Null until setId is called; hashCode keys on it, so changing it while the entity sits in a
     * hash set or map strands it under its old hash.
     */
    private Long id;
    private String code;
    private String name;
    private DateTime ctime;
    private DateTime mtime;
    private boolean removed = false;
    private String localNameLocale;
    private String localName;
    private String description;
    /**
     * Integer.MAX_VALUE puts entities with no explicit order last in an ascending sort; a null set
     * here would fail when EntityOrder's constructor unboxes it to int.
     */
    private Integer sortOrder = Integer.MAX_VALUE;

    @Override
    public int hashCode() {
        // With the builder's defaults, an id of 5 hashes to 17 * 37 + 5 = 634; a null id appends 0
        // instead, giving 629, the same as an id of 0.
        if (getId() != null) {
            return new HashCodeBuilder().append(getId().longValue()).toHashCode();
        } else {
            return new HashCodeBuilder().append(0).toHashCode();
        }
    }

    @Override
    public Long getDomainId() {
        // Always 1; setDomainId stores nothing.
        return DOMAIN_ID;
    }

    @Override
    public void setDomainId(Long domainId) {
    }

    @Override
    public Long getRevisionId() {
        // Always 1 as well; setRevisionId stores nothing.
        return REVISION_ID;
    }

    @Override
    public void setRevisionId(Long revisionId) {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DateTime getCtime() {
        return ctime;
    }

    @Override
    public DateTime getMtime() {
        return mtime;
    }

    @Override
    public boolean isRemoved() {
        return removed;
    }

    @Override
    public String getLocalNameLocale() {
        return localNameLocale;
    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * @param id セットする id
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setCtime(DateTime ctime) {
        this.ctime = ctime;
    }

    @Override
    public void setMtime(DateTime mtime) {
        this.mtime = mtime;
    }

    @Override
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    @Override
    public void setLocalNameLocale(String localNameLocale) {
        this.localNameLocale = localNameLocale;
    }

    @Override
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
