package com.cybozu.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stream helpers.
 */
public final class IOUtil {

    private static final int BUFFER_SIZE = 8192;

    private IOUtil() {
        throw new AssertionError();
    }

    /**
     * Copies at most maxChars characters and flushes the writer; neither side is closed.
     *
     * @return the number of characters copied
     */
    public static long copy(Reader reader, Writer writer, int maxChars) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        long count = 0;
        int n;
        // Each read asks for at most maxChars - count, so the copy stops exactly at maxChars. For
        // example, 20000 reads 8192, 8192 and 3616. A maxChars of zero or less copies nothing.
        while (count < maxChars && (n = reader.read(buffer, 0, (int) Math.min(buffer.length, maxChars - count))) != -1) {
            writer.write(buffer, 0, n);
            count += n;
        }
        writer.flush();
        return count;
    }

    /**
     * Copies the stream to a new temporary file, which the caller deletes, and closes the stream.
     */
    public static File copyToTempFileAndClose(InputStream input) throws IOException {
        File file = File.createTempFile("copy-", ".bin");
        try {
            FileUtils.copyInputStreamToFile(input, file);
        } catch (IOException e) {
            // The partial file is deleted so that a failed copy leaves no file behind. finally
            // still closes the stream.
            FileUtils.deleteQuietly(file);
            throw e;
        } finally {
            IOUtils.closeQuietly(input);
        }
        return file;
    }
}
