/*
 * Turns an AttachmentDto's body information into a readable File.
 */
package com.cybozu.common.mail.logic;

import java.io.File;
import java.io.IOException;

public interface IAttachmentLoader {
    
    File load(AttachmentDto attachment) throws IOException;
}
