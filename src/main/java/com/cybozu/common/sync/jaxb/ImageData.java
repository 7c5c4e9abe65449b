/*
 * JAXB binding for imageData: a blobId element followed by a content element, plus an optional
 * remove attribute.
 */
package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 画像データ
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "imageData", propOrder = {
    "blobId",
    "content"
})
public class ImageData {

    @XmlElement(required = true)
    protected String blobId;
    // JAXB maps a byte array to base64 text in the XML by default.
    @XmlElement(required = true)
    protected byte[] content;
    // The Boolean wrapper lets an absent attribute stay null, which differs from an explicit
    // false.
    @XmlAttribute(name = "remove")
    protected Boolean remove;

    /**
     * blobId プロパティの値を取得します。
     */
    public String getBlobId() {
        return blobId;
    }

    /**
     * blobId プロパティの値を設定します。
     */
    public void setBlobId(String value) {
        this.blobId = value;
    }

    /**
     * content プロパティの値を取得します。
     *
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * content プロパティの値を設定します。
     *
     */
    public void setContent(byte[] value) {
        this.content = value;
    }

    /**
     * remove プロパティの値を取得します。
     */
    public Boolean isRemove() {
        // May return null; unboxing the result directly in a condition then throws a
        // NullPointerException.
        return remove;
    }

    /**
     * remove プロパティの値を設定します。
     */
    public void setRemove(Boolean value) {
        this.remove = value;
    }

}
