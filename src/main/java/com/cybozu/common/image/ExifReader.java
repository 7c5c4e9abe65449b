package com.cybozu.common.image;

import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

/**
 * Reads EXIF values of a JPEG image.
 */
public class ExifReader {

    private final IImageMetadata metadata;

    /**
     * @param data the image
     * @throws IOException when the image cannot be read
     */
    public ExifReader(byte[] data) throws IOException {
        try {
            // The whole image is parsed once, here. ImageReadException is wrapped so that callers
            // handle only IOException.
            metadata = Sanselan.getMetadata(data);
        } catch (ImageReadException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return the orientation; null when the image is not a JPEG or has no (valid) orientation tag
     * @throws IOException when the tag cannot be read
     */
    public Orientation getOrientation() throws IOException {
        // Other formats, and null metadata, give no orientation instead of failing.
        if (!(metadata instanceof JpegImageMetadata)) {
            return null;
        }
        JpegImageMetadata jpeg = (JpegImageMetadata) metadata;
        if (jpeg.getExif() == null) {
            return null;
        }
        TiffField field = jpeg.findEXIFValue(TiffConstants.TIFF_TAG_ORIENTATION);
        if (field == null) {
            return null;
        }
        try {
            // EXIF values outside 1 to 8 map to null through Orientation.valueOf.
            return Orientation.valueOf(field.getIntValue());
        } catch (ImageReadException e) {
            throw new IOException(e);
        }
    }
}
