package com.cybozu.common.core.util;

import com.cybozu.common.core.PropertiesUtil;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Access to classpath resources.
 */
public final class ResourceUtil {

    private ResourceUtil() {
        throw new AssertionError();
    }

    /**
     * @param resource a classpath resource, such as "/driver.properties"
     * @return its properties, empty when it is absent
     */
    public static Properties getProperties(String resource) {
        return PropertiesUtil.load(resource);
    }

    /**
     * Copies a classpath directory (on the file system, not inside a jar) to dst.
     *
     * @throws IOException when the directory is not on the classpath
     */
    public static void copyDirectory(String resourceDir, String dst) throws IOException {
        URL url = ResourceUtil.class.getResource(resourceDir);
        // A missing resource is an IOException here, while getProperties answers empty.
        if (url == null) {
            throw new IOException("resource not found - " + resourceDir);
        }
        try {
            // new File(URI) takes only file: URIs, so a directory inside a jar fails here with
            // IllegalArgumentException.
            FileUtils.copyDirectory(new File(url.toURI()), new File(dst));
        } catch (URISyntaxException e) {
            // A URL that is not a valid URI is rethrown unchecked.
            throw Throwables.propagate(e);
        }
    }
}
