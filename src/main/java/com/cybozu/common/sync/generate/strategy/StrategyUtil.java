/*
 * Holds static helpers shared by the strategies. They turn a photo blob id into ImageData,
 * optionally with its content resized to PNG, and build a LocalName from an entity DTO.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.sync.dto.SyncEntityDto;
import com.cybozu.common.sync.jaxb.ImageData;
import com.cybozu.common.sync.jaxb.LocalName;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.util.BlobUtil;
import com.cybozu.common.sync.util.VarahaImageUtil;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StrategyUtil {
    /**
     * Throws on construction so that only the static members are used.
     */
    private StrategyUtil() {
        throw new AssertionError();
    }

    private static final ObjectFactory factory = new ObjectFactory();

    /**
     * Package-visible constant shared with the other strategies in this package.
     */
    static final int SELECT_MAX = 100;

    /**
     * A null id gives null, meaning no photo change. An empty id or one whose blob is absent gives
     * ImageData with only the remove flag set. Otherwise the blob id is set, plus the resized
     * content when needPhotoBinary is true.
     */
    static ImageData convertToImageData(String imageBlobId, boolean needPhotoBinary, int size) {
        if (imageBlobId == null) {
            return null;
        }

        ImageData image = factory.createImageData();
        if (StringUtils.isEmpty(imageBlobId)
            || !BlobUtil.isExistSafely(imageBlobId)) {
            image.setRemove(true);
            return image;
        }

        image.setBlobId(imageBlobId);

        if (needPhotoBinary) {
            byte[] imageContent = getImageContent(imageBlobId, size);
            // If the image can't be read or resized, null is returned instead of partial data.
            if (imageContent == null) {
                return null;
            }
            image.setContent(imageContent);
        }
        return image;
    }

    /**
     * Reads the blob and resizes it to a PNG of the given size. A missing stream or any resize
     * error gives null, and the stream is closed quietly in every case where it was opened.
     */
    static byte[] getImageContent(String blobId, int size) {
        InputStream is = BlobUtil.openSafely(blobId);
        if (is == null) {
            return null;
        }
        try {
            return VarahaImageUtil.resizedPNGBinary(is, size);
        } catch (Exception e) {
            final String domainId = Contexts.currentContext().getDomainId();
            // The logger name carries the current domain id so the error can be traced to its
            // domain.
            Logger logger = LoggerFactory.getLogger(StrategyUtil.class + ":" + domainId);
            logger.error("Can not resize image", e);
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    static LocalName getLocalName(SyncEntityDto dto) {
        String locale = dto.getLocalNameLocale();
        String name = dto.getLocalName();
        // Only when both values are null is no LocalName made. If one of them is set, the other
        // may still be null in the result.
        if (locale == null && name == null) {
            return null;
        }

        LocalName localName = new LocalName();
        localName.setLocale(locale);
        localName.setName(name);
        return localName;
    }
}
