/*
 * Abstract holder for one mail attachment: a name, description, MIME type and an untyped body
 * whose meaning each subclass fixes. Subclasses also report, through getLoaderClass, which
 * IAttachmentLoader implementation handles their body.
 */
package com.cybozu.common.mail;

import com.cybozu.common.mail.logic.IAttachmentLoader;

public abstract class Attachment {

    private String name;
    private String description;
    /**
     * Holds whatever the subclass stores; for example, a blob id string or a base64 string,
     * depending on the subclass.
     */
    private Object body;
    private String mimeType;

    public abstract Class<? extends IAttachmentLoader> getLoaderClass();

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Object getBody() {
        return body;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
