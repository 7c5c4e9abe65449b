package com.cybozu.common.image;

import com.cybozu.common.file.FileType;
import com.cybozu.common.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.byteSources.ByteSourceInputStream;

/**
 * Image types that thumbnails are made of and converted to.
 */
public enum ImageType {

    JPEG("jpeg", "image/jpeg", ImageFormat.IMAGE_FORMAT_JPEG),

    PNG("png", "image/png", ImageFormat.IMAGE_FORMAT_PNG),

    GIF("gif", "image/gif", ImageFormat.IMAGE_FORMAT_GIF),

    BMP("bmp", "image/bmp", ImageFormat.IMAGE_FORMAT_BMP),

    /** Not an image of a supported type. */
    UNAVAILABLE(null, "application/octet-stream", ImageFormat.IMAGE_FORMAT_UNKNOWN);

    /**
     * name is null only for UNAVAILABLE.
     */
    private final String name;
    private final FileType fileType;
    private final ImageFormat format;

    ImageType(String name, String mimeType, ImageFormat format) {
        this.name = name;
        // Going through FileUtil normalizes the type, so it equals the FileType that FileUtil
        // returns for the same MIME type.
        this.fileType = FileUtil.getFileTypeByMimeType(mimeType);
        this.format = format;
    }

    /**
     * @return the name given to the blob server (type=); null for {@link #UNAVAILABLE}
     */
    public String getName() {
        return name;
    }

    /**
     * @return the file type of this image type; application/octet-stream for {@link #UNAVAILABLE}
     */
    public FileType getFileType() {
        return fileType;
    }

    /**
     * @param fileType file type, may be null
     * @return its image type; {@link #UNAVAILABLE} when it is none (or null)
     */
    public static ImageType fromFileType(FileType fileType) {
        if (fileType != null) {
            for (ImageType type : values()) {
                if (type != UNAVAILABLE && type.fileType.equals(fileType)) {
                    return type;
                }
            }
        }
        return UNAVAILABLE;
    }

    /**
     * Reads the image type from the first bytes of the data. The stream is not closed.
     *
     * @param input the data
     * @return its image type; {@link #UNAVAILABLE} when it is none
     * @throws IOException when the stream cannot be read
     */
    public static ImageType fromInputStream(InputStream input) throws IOException {
        ImageFormat format;
        try {
            // The null name means detection rests on content alone.
            format = Sanselan.guessFormat(new ByteSourceInputStream(input, null));
        } catch (ImageReadException e) {
            // thrown for data too short to hold a signature
            return UNAVAILABLE;
        }
        // Scans in declaration order, and the first match wins.
        for (ImageType type : values()) {
            // UNAVAILABLE holds IMAGE_FORMAT_UNKNOWN, so an unrecognized format matches it here. A
            // known format that no constant lists, such as TIFF, reaches the final return.
            if (type.format.equals(format)) {
                return type;
            }
        }
        return UNAVAILABLE;
    }
}
