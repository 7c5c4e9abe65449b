package com.cybozu.common.file;

import java.io.File;
import java.io.IOException;

/**
 * Guesses the MIME type of a file.
 */
public interface MimeTypeGuesser {

    /**
     * @param file the file
     * @return its MIME type, application/octet-stream when nothing more precise is known
     * @throws IOException when the file cannot be read
     */
    String guess(File file) throws IOException;
}
