package com.cybozu.common.file;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * File utilities.
 */
public final class FileUtil {

    /** The type of a file whose type is not known. */
    private static final String UNKNOWN_MIME_TYPE = "application/octet-stream";

    /** Other names of the same types, to the name the {@link FileType} constants use. */
    private static final Map<String, String> ALIASES = ImmutableMap.<String, String>builder()
            .put("application/xml", "text/xml")
            .put("application/x-tika-msoffice", "application/vnd.ms-office")
            .put("image/pjpeg", "image/jpeg")
            .put("image/x-ms-bmp", "image/bmp")
            .put("image/x-bmp", "image/bmp")
            .build();

    /**
     * Static helpers only. The AssertionError also stops instantiation through reflection.
     */
    private FileUtil() {
        throw new AssertionError();
    }

    /**
     * Creates a new empty directory.
     *
     * @param prefix prefix of the directory name
     * @param directory directory to create it in; null for the system temporary directory
     * @return the new directory
     * @throws IOException when it cannot be created
     */
    public static File createTempDirectory(String prefix, File directory) throws IOException {
        // A null directory uses the default temporary directory named by java.io.tmpdir.
        if (directory == null) {
            return Files.createTempDirectory(prefix).toFile();
        }
        return Files.createTempDirectory(directory.toPath(), prefix).toFile();
    }

    /**
     * Gets the type of a file.
     *
     * @param file the file
     * @param guesser guesser of its MIME type
     * @return the file type
     * @throws IOException when the file cannot be read
     */
    public static FileType getFileTypeByFile(File file, MimeTypeGuesser guesser) throws IOException {
        return getFileTypeByMimeType(guesser.guess(file));
    }

    /**
     * Gets the file type of a MIME type. Case and parameters (";charset=...") are ignored.
     *
     * @param mimeType MIME type
     * @return the file type; application/octet-stream for a null or blank MIME type
     */
    public static FileType getFileTypeByMimeType(String mimeType) {
        // Null, empty and whitespace-only input all give application/octet-stream.
        if (StringUtils.isBlank(mimeType)) {
            return new FileType(UNKNOWN_MIME_TYPE);
        }
        // " Text/HTML; charset=UTF-8" becomes "text/html". Locale.ENGLISH keeps lower-casing
        // stable under locales such as Turkish.
        String normalized = StringUtils.substringBefore(mimeType, ";").trim().toLowerCase(Locale.ENGLISH);
        // Alias keys must be lower case with no parameters, because they are looked up after
        // normalization. For example, "image/pjpeg" becomes "image/jpeg".
        String canonical = ALIASES.get(normalized);
        return new FileType(canonical != null ? canonical : normalized);
    }
}
