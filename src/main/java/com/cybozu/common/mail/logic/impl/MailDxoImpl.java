/*
 * Converts a mail and its server settings into the transfer DTOs that the mail logic serializes
 * and sends. The mail-and-server overload copies same-named properties from the mail, then from
 * the server, onto a new MailDto. It then stores the mail type and converts attachments through
 * the list overload, which delegates each item to the single-attachment overload.
 */
package com.cybozu.common.mail.logic.impl;

import com.cybozu.common.mail.Attachment;
import com.cybozu.common.mail.IMail;
import com.cybozu.common.mail.IMailServer;
import com.cybozu.common.mail.logic.AttachmentDto;
import com.cybozu.common.mail.logic.IMailDxo;
import com.cybozu.common.mail.logic.MailDto;
import com.cybozu.common.mail.logic.MailType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.seasar.framework.beans.util.Beans;

/**
 * Holds no state, so one instance can serve concurrent calls.
 */
public class MailDxoImpl implements IMailDxo {

    /*
      @see com.cybozu.common.mail.logic.IMailDxo#convert(com.cybozu.common.mail.IMail, 
      com.cybozu.common.mail.IMailServer)
     */
    @Override
    public MailDto convert(IMail mail, IMailServer server) {
        MailDto dto = Beans.createAndCopy(MailDto.class, mail).execute();
        // This copy runs after the mail copy, so for any property both objects supply, the
        // server's value is the one kept.
        Beans.copy(server, dto).execute();
        // The type is stored as the lowercased enum name. MailLogicImpl.newEmail reads it back
        // while ignoring case.
        dto.setType(MailType.of(mail).toString().toLowerCase());
        List<Attachment> attachments = mail.getAttachments();
        dto.setAttachments(convert(attachments));
        return dto;
    }

    /*
      @see com.cybozu.common.mail.logic.IMailDxo#convert(com.cybozu.common.mail.Attachment)
     */
    @Override
    public AttachmentDto convert(Attachment att) {
        AttachmentDto dto = new AttachmentDto();
        dto.setName(att.getName());
        dto.setDescription(att.getDescription());
        dto.setBody(att.getBody());
        dto.setMimeType(att.getMimeType());
        // The loader class travels with the attachment, so the sender can instantiate it later to
        // turn the body into a file.
        dto.setLoaderClass(att.getLoaderClass());
        return dto;
    }

    /*
      @see com.cybozu.common.mail.logic.IMailDxo#convert(java.util.List)
     */
    @Override
    public List<AttachmentDto> convert(List<Attachment> atts) {
        // Null or empty input returns the shared immutable empty list, so callers must not add to
        // the result. Otherwise the result is a new linked list in input order.
        if (CollectionUtils.isEmpty(atts)) {
            return Collections.emptyList();
        }

        List<AttachmentDto> dtos = Lists.newLinkedList();
        for (Attachment att : atts) {
            dtos.add(convert(att));
        }
        return dtos;
    }

}
