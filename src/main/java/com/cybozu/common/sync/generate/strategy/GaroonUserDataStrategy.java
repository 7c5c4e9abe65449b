/*
 * User strategy that converts photos at IMAGE_SIZE with the false flag, decides validity by its
 * own service code, keeps invalid added users and includes custom item values.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.sync.jaxb.ImageData;
import com.cybozu.common.sync.jaxb.UserData;

public class GaroonUserDataStrategy extends AbstractUserDataStrategy {
    @Override
    protected void setPhoto(String photoBlobId, UserData.User dest) {
        ImageData photoImageData = StrategyUtil.convertToImageData(photoBlobId, false, IMAGE_SIZE);
        dest.setPhoto(photoImageData);
    }

    @Override
    protected String getTargetService() {
        return "garoon";
    }

    @Override
    protected boolean canSyncAddedInvalidUsers() {
        return true;
    }

    @Override
    protected boolean useCustomItem() {
        return true;
    }
}
