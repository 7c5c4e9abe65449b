package com.cybozu.common.directory.entity;

/**
 * 企業情報のEntity
 *
 */
public class Company {
    /**
     * Every field starts as null, so logoBlobId is null, not empty, until a setter runs. Setters
     * store values as given, with no check or trimming.
     */
    private String name;
    private String url;
    private String description;
    /**
     * The blob id of the logo image; empty when no logo is set.
     */
    private String logoBlobId;

    /** @return nameを取得します */
    public String getName() {
        return name;
    }

    /** @return urlを取得します */
    public String getUrl() {
        return url;
    }

    /** @return descriptionを取得します */
    public String getDescription() {
        return description;
    }

    /** @return logoBlobIdを取得します */
    public String getLogoBlobId() {
        return logoBlobId;
    }

    /** @param name セットする name */
    public void setName(String name) {
        this.name = name;
    }

    /** @param url セットする url */
    public void setUrl(String url) {
        this.url = url;
    }

    /** @param description セットする description */
    public void setDescription(String description) {
        this.description = description;
    }

    /** @param logoBlobId セットする logoBlobId */
    public void setLogoBlobId(String logoBlobId) {
        this.logoBlobId = logoBlobId;
    }
}
