package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the XML order of the four maps; changing it changes the output and breaks
 * agreement with the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userCodeIdMap",
        "organizationCodeIdMap",
        "groupCodeIdMap",
        "customItemCodeIdMap"
})
@XmlRootElement(name = "garoonCodeIdMapData")
public class GaroonCodeIdMapData {

    // None of the four maps is created lazily, so each getter returns null until it is set or
    // unmarshalled.
    @XmlElement(required = true)
    protected GaroonCodeIdMap userCodeIdMap;
    @XmlElement(required = true)
    protected GaroonCodeIdMap organizationCodeIdMap;
    @XmlElement(required = true)
    protected GaroonCodeIdMap groupCodeIdMap;
    @XmlElement(required = true)
    protected GaroonCodeIdMap customItemCodeIdMap;

    /**
     * userCodeIdMap プロパティの値を取得します。
     *
     * @return possible object is {@link GaroonCodeIdMap }
     *
     */
    public GaroonCodeIdMap getUserCodeIdMap() {
        return userCodeIdMap;
    }

    /**
     * userCodeIdMap プロパティの値を設定します。
     *
     * @param value
     *            allowed object is {@link GaroonCodeIdMap }
     *
     */
    public void setUserCodeIdMap(GaroonCodeIdMap value) {
        this.userCodeIdMap = value;
    }

    /**
     * organizationCodeIdMap プロパティの値を取得します。
     *
     * @return possible object is {@link GaroonCodeIdMap }
     *
     */
    public GaroonCodeIdMap getOrganizationCodeIdMap() {
        return organizationCodeIdMap;
    }

    /**
     * organizationCodeIdMap プロパティの値を設定します。
     *
     * @param value
     *            allowed object is {@link GaroonCodeIdMap }
     *
     */
    public void setOrganizationCodeIdMap(GaroonCodeIdMap value) {
        this.organizationCodeIdMap = value;
    }

    /**
     * groupCodeIdMap プロパティの値を取得します。
     *
     * @return possible object is {@link GaroonCodeIdMap }
     *
     */
    public GaroonCodeIdMap getGroupCodeIdMap() {
        return groupCodeIdMap;
    }

    /**
     * groupCodeIdMap プロパティの値を設定します。
     *
     * @param value
     *            allowed object is {@link GaroonCodeIdMap }
     *
     */
    public void setGroupCodeIdMap(GaroonCodeIdMap value) {
        this.groupCodeIdMap = value;
    }

    /**
     * customItemCodeIdMap プロパティの値を取得します。
     *
     * @return possible object is {@link GaroonCodeIdMap }
     *
     */
    public GaroonCodeIdMap getCustomItemCodeIdMap() {
        return customItemCodeIdMap;
    }

    /**
     * customItemCodeIdMap プロパティの値を設定します。
     *
     * @param value
     *            allowed object is {@link GaroonCodeIdMap }
     *
     */
    public void setCustomItemCodeIdMap(GaroonCodeIdMap value) {
        this.customItemCodeIdMap = value;
    }

}
