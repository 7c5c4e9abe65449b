package com.cybozu.common.file;

import java.io.File;
import java.io.IOException;

import org.apache.tika.Tika;

/**
 * {@link MimeTypeGuesser} by Apache Tika, from the file's content and name.
 * Instances are thread-safe.
 */
public class TikaMimeTypeGuesser implements MimeTypeGuesser {

    /**
     * One Tika facade is reused for every call.
     */
    private final Tika tika = new Tika();

    @Override
    public String guess(File file) throws IOException {
        return tika.detect(file);
    }
}
