/*
 * Mutable bean with no checks: each setter stores its argument as given and each getter returns
 * it, so a null means the value was never set.
 */
package com.cybozu.common.sync.dto;

import org.joda.time.DateTime;

/**
 * Fields shared by the user, organization and group entities for sync. Every field starts as
 * null.
 */
public class SyncEntityDto {

    // ID
    private Long id;

    // コード
    private String code;

    // 名前
    private String name;

    // 作成日時
    private DateTime ctime;

    // 更新日時
    private DateTime mtime;

    // 表示名のロケール
    private String localNameLocale;

    // 表示名
    private String localName;

    // 説明
    private String description;

    // 表示順
    private Integer sortOrder;

    /**
     * Boxed Long, so it is null until set; unboxing it to a long then throws NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Joda DateTime values; ctime and mtime are set separately, and nothing checks that mtime is
     * not before ctime.
     */
    public DateTime getCtime() {
        return ctime;
    }

    public DateTime getMtime() {
        return mtime;
    }

    /**
     * Meant to pair with getLocalName, but the two are set separately and nothing keeps them in
     * step.
     */
    public String getLocalNameLocale() {
        return localNameLocale;
    }

    public String getLocalName() {
        return localName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Boxed Integer that may be null, so compare or unbox it only after a null check.
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCtime(DateTime ctime) {
        this.ctime = ctime;
    }

    public void setMtime(DateTime mtime) {
        this.mtime = mtime;
    }

    public void setLocalNameLocale(String localNameLocale) {
        this.localNameLocale = localNameLocale;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
