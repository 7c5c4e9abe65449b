package com.cybozu.common.file;

import java.io.File;

import javax.activation.MimetypesFileTypeMap;

/**
 * Content types by file name extension, as {@link MimetypesFileTypeMap} gives them, with entries
 * added at run time. Shared as a container component; thread-safe.
 */
public class MimetypesService {

    /**
     * MimetypesFileTypeMap synchronizes these methods, so one instance can be shared across
     * threads.
     */
    private final MimetypesFileTypeMap map = new MimetypesFileTypeMap();

    /**
     * Adds entries in mime.types format.
     *
     * @param mimeTypes lines such as "application/pdf pdf"
     */
    public void addMimeTypes(String mimeTypes) {
        map.addMimeTypes(mimeTypes);
    }

    /**
     * @param file the file; only its name is read
     * @return its content type; application/octet-stream when the extension is unknown
     */
    public String getContentType(File file) {
        // Only the extension of the name is used, so the file need not exist.
        return map.getContentType(file);
    }

    /**
     * @param filename the file name
     * @return its content type; application/octet-stream when the extension is unknown
     */
    public String getContentType(String filename) {
        return map.getContentType(filename);
    }
}
