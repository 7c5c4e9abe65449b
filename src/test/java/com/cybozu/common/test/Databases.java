package com.cybozu.common.test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates the databases of a domain on the local MariaDB from the schema files of the build.
 */
public final class Databases {

    public static final String URL = "jdbc:mysql://127.0.0.1:3306/?useUnicode=true&characterEncoding=UTF-8&useSSL=false";

    private Databases() {
    }

    /**
     * Drops and creates `database` from the files in schema/<kind>/ on the classpath, kind by kind.
     */
    public static void recreate(String database, String... kinds) throws Exception {
        List<File> files = new ArrayList<>();
        for (String kind : kinds) {
            // The schema folder must be a directory on disk: one inside a jar gives a URI that
            // File rejects, and an absent one gives null here.
            File[] dir = new File(Databases.class.getResource("/schema/" + kind).toURI()).listFiles((d, name) -> name.endsWith(".sql"));
            // Files of a kind run in file name order.
            Arrays.sort(dir);
            files.addAll(Arrays.asList(dir));
        }
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS `" + database + "`");
            st.execute("CREATE DATABASE `" + database + "` DEFAULT CHARACTER SET utf8mb4");
            st.execute("USE `" + database + "`");
            for (File file : files) {
                // Splits only at a semicolon ending a line, so a semicolon inside a line stays in
                // its statement.
                for (String sql : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split(";\\s*(\\n|$)")) {
                    // Skips pieces holding only comment lines or blanks, such as the text after
                    // the last statement.
                    if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            }
        }
    }

    /**
     * A connection to the server, with no database chosen; `USE` or qualified names pick one.
     */
    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "root", "");
    }
}
