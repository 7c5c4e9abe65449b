/*
 * Binds the system configuration section: one optional passwordPolicy child element carrying
 * required length, expireTime and editable attributes. The section and its policy are both
 * assigned through plain setters, and a null policy is simply left out of the output.
 */
package com.cybozu.common.sync.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "systemConfigData", propOrder = {
        "passwordPolicy"
})
public class SystemConfigData {

    protected PasswordPolicy passwordPolicy;

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public void setPasswordPolicy(PasswordPolicy value) {
        this.passwordPolicy = value;
    }


    // Anonymous nested type whose fields are all attributes, so the passwordPolicy element has no
    // child content.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PasswordPolicy {

        /**
         * unsignedInt ranges up to 4294967295, beyond Integer.MAX_VALUE (2147483647), so a long
         * holds any legal value. A negative value set here falls outside that range.
         */
        @XmlAttribute(name = "length", required = true)
        @XmlSchemaType(name = "unsignedInt")
        protected long length;
        @XmlAttribute(name = "expireTime", required = true)
        @XmlSchemaType(name = "unsignedInt")
        protected long expireTime;
        /**
         * Primitive fields default to 0 and false and are always written. An unset policy
         * therefore looks exactly like one explicitly set to those values.
         */
        @XmlAttribute(name = "editable", required = true)
        protected boolean editable;

        public long getLength() {
            return length;
        }

        public void setLength(long value) {
            this.length = value;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long value) {
            this.expireTime = value;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean value) {
            this.editable = value;
        }
    }
}
