/*
 * Resolves an application's JSON config file, named application name plus ".json", inside the
 * context's config directory. The one-argument form uses the context's own application name.
 */
package com.cybozu.common.db.context;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ContextUtil {

    private ContextUtil() {
    }

    private static final String FILE_EXTENSION = ".json";

    public static File getConfigJsonFile(final Context context, final String applicationName) {
        return FileUtils.getFile(context.getConfigDirectory(), applicationName + FILE_EXTENSION);
    }

    public static File getConfigJsonFile(final Context context) {
        return getConfigJsonFile(context, context.getApplicationName());
    }
}
