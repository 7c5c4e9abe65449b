package com.cybozu.common.directory.dto;

/**
 * 企業情報のDto
 *
 */
public class CompanyInfoDto {
    private String name;
    private String url;
    private String description;
    /**
     * Left null when no logo is set.
     */
    private Logo logo;

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return logo
     */
    public Logo getLogo() {
        // Null when no logo is set, so check it before calling getBlobKey.
        return logo;
    }

    /**
     * @param name セットする name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param url セットする url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param description セットする description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param logo セットする logo
     */
    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    /**
     * ロゴ。システム設定に JSON ({"blobKey": ...}) で格納されている。
     */
    public static class Logo {
        /**
         * Logo is static, so a JSON binder can create it without an outer CompanyInfoDto.
         */
        private String blobKey;

        /**
         * @return blobKey
         */
        public String getBlobKey() {
            return blobKey;
        }

        /**
         * @param blobKey セットする blobKey
         */
        public void setBlobKey(String blobKey) {
            this.blobKey = blobKey;
        }
    }
}
