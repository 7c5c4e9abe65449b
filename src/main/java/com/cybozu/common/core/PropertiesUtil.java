/*
 * Reads a classpath resource or a file into a new Properties; both public loaders feed one private
 * stream loader, which decodes UTF-8 and closes the stream.
 */
package com.cybozu.common.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.google.common.base.Throwables;

/**
 * Loads properties files as UTF-8; a missing source gives an empty Properties.
 */
public final class PropertiesUtil {

    private PropertiesUtil() {
        throw new AssertionError();
    }

    /**
     * @param resource a classpath resource, such as "/middleware.properties"
     */
    public static Properties load(String resource) {
        return load(PropertiesUtil.class.getResourceAsStream(resource));
    }

    public static Properties load(File file) {
        try {
            // A directory or absent path passes null and so gives an empty Properties, not an
            // exception; an opening failure is rethrown unchecked.
            return load(file.isFile() ? new FileInputStream(file) : null);
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    private static Properties load(InputStream input) {
        Properties props = new Properties();
        if (input == null) {
            return props;
        }
        // try-with-resources closes the reader, and with it the stream, even when load fails.
        try (InputStreamReader reader = new InputStreamReader(input, Constants.CHARSET)) {
            props.load(reader);
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
        return props;
    }
}
