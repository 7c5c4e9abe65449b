package com.cybozu.common.mail.logic;

import com.cybozu.common.mail.Attachment;
import com.cybozu.common.mail.IMail;
import com.cybozu.common.mail.IMailServer;

import java.util.List;

/**
 * メールの型変換用クラス
 */
public interface IMailDxo {

    /**
     * Builds the queue form from both the mail and the target server, so MailDto carries server
     * settings as well as content.
     */
    MailDto convert(IMail mail, IMailServer mailServer);
    
    /**
     * Attachment -> AttachmentDto 型変換
     * @param attachment
     * @return AttachmentDto
     */
    public AttachmentDto convert(Attachment attachment);
    
    /**
     * List<Attachment> -> List<AttachmentDto> 型変換
     * @param list
     * @return List<AttachmentDto>
     */
    public List<AttachmentDto> convert(List<Attachment> list);

}
