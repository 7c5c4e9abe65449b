/*
 * Configures user-data export for the mailwise target. Photos carry no image bytes, added users
 * that are invalid may still be synced, and custom items are left out.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.sync.jaxb.ImageData;
import com.cybozu.common.sync.jaxb.UserData;

public class MailwiseUserDataStrategy extends AbstractUserDataStrategy {

    @Override
    protected void setPhoto(String photoBlobId, UserData.User dest) {
        // Passing false skips reading and resizing the image, so only the blob id, or a remove
        // flag for a missing blob, is sent.
        ImageData photoImageData = StrategyUtil.convertToImageData(photoBlobId, false, IMAGE_SIZE);
        dest.setPhoto(photoImageData);
    }

    @Override
    protected String getTargetService() {
        return "mailwise";
    }

    @Override
    protected boolean canSyncAddedInvalidUsers() {
        return true;
    }

    @Override
    protected boolean useCustomItem() {
        return false;
    }
}
