package com.cybozu.common.test;

import com.cybozu.common.core.Constants;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * A domain of the tests: the example configuration (config/) copied under the tests'
 * configuration root, its domain d1 under the given domain name, and that domain's databases
 * created anew. Each test class takes a domain of its own, so that runs never share a database.
 */
public final class TestDomain {

    private TestDomain() {
    }

    /**
     * @param kinds the databases to create, each `<domain>_<kind>` from schema/<kind>/; the
     *        database slash is also the application "slash", with the tables of schema/app/
     */
    public static void prepare(String domain, String... kinds) throws Exception {
        File root = new File(Constants.CONFIG_ROOT_DIRECTORY);
        File example = new File(System.getProperty("example.config", "config"));
        // Existing files under the root are overwritten, others kept; d1 is then copied again
        // under the new domain's name.
        FileUtils.copyDirectory(example, root);
        FileUtils.copyDirectory(new File(example, "d1"), new File(root, domain));
        for (String kind : kinds) {
            // For example kinds "s1", "slash" give s1_s1, then s1_slash from schema/app followed
            // by schema/slash.
            Databases.recreate(domain + "_" + kind, kind.equals("slash") ? new String[] {"app", kind} : new String[] {kind});
        }
    }
}
