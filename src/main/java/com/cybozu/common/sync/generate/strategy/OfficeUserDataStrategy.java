/*
 * Configures user-data export for the office target. Photos include resized image bytes, added
 * users that are invalid are not synced, and custom items are left out.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.sync.jaxb.ImageData;
import com.cybozu.common.sync.jaxb.UserData;

/**
 * Office用のユーザ情報(ImageData付き)を作成します。
 */
public class OfficeUserDataStrategy extends AbstractUserDataStrategy {

    @Override
    protected void setPhoto(String photoBlobId, UserData.User dest) {
        // Passing true makes the image be read and resized to IMAGE_SIZE. If the bytes can't be
        // produced, the photo becomes null.
        ImageData photoImageData = StrategyUtil.convertToImageData(photoBlobId, true, IMAGE_SIZE);
        dest.setPhoto(photoImageData);
    }

    @Override
    protected String getTargetService() {
        return "office";
    }

    @Override
    protected boolean canSyncAddedInvalidUsers() {
        return false;
    }

    @Override
    protected boolean useCustomItem() {
        return false;
    }
}
