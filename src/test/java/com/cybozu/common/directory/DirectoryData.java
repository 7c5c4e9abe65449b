package com.cybozu.common.directory;

import com.cybozu.common.test.Databases;
import com.cybozu.common.test.TestDomain;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * A domain of the tests with its slash database and the directory data of data.sql in it.
 */
public final class DirectoryData {

    private DirectoryData() {
    }

    /**
     * data.sql is read from the classpath, next to this class.
     */
    public static void prepare(String domain) throws Exception {
        TestDomain.prepare(domain, "slash");
        String data = new String(DirectoryData.class.getResourceAsStream("data.sql").readAllBytes(),
                StandardCharsets.UTF_8);
        // Comment lines are removed first, so a ";" inside them cannot split a statement. The
        // split only happens at a ";" that ends a line or the text.
        exec(domain, data.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)"));
    }

    /**
     * Runs statements on the slash database of the domain.
     */
    public static void exec(String domain, String... sqls) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            // Later statements run unqualified against the slash database of the domain.
            st.execute("USE `" + domain + "_slash`");
            for (String sql : sqls) {
                // The text after the last ";" is blank and is skipped.
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }
}
