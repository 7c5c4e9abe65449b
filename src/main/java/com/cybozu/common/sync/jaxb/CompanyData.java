package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 会社情報
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "companyData", propOrder = {
    "logo",
    "name",
    "description",
    "url"
})
public class CompanyData {

    // Child elements, written in propOrder; a null one is left out.
    protected ImageData logo;
    // FIELD access binds these fields directly, so JAXB bypasses the setters. Renaming a field
    // renames its element, and propOrder must list it or JAXB rejects the class.
    protected String name;
    protected String description;
    protected String url;

    /**
     * logo プロパティの値を取得します。
     */
    public ImageData getLogo() {
        return logo;
    }

    /**
     * logo プロパティの値を設定します。
     */
    public void setLogo(ImageData value) {
        this.logo = value;
    }

    /**
     * name プロパティの値を取得します。
     */
    public String getName() {
        return name;
    }

    /**
     * name プロパティの値を設定します。
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * description プロパティの値を取得します。
     */
    public String getDescription() {
        return description;
    }

    /**
     * description プロパティの値を設定します。
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * url プロパティの値を取得します。
     */
    public String getUrl() {
        return url;
    }

    /**
     * url プロパティの値を設定します。
     */
    public void setUrl(String value) {
        this.url = value;
    }

}
