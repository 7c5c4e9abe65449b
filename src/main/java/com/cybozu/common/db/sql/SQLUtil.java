/*
 * Static JDBC helpers: quiet closing of connections, statements and result sets, whole-table
 * statements, row counts, and builders that add SQL fragments to a StringBuilder while appending
 * matching SQLParameter values to a list. Each builder adds placeholders and parameters in the
 * same order, so the list can be handed to RowSelector, which binds it by position. Table and
 * column names are joined into the SQL text as given, while values go through placeholders.
 * connectOrRetry opens a connection on a worker thread and keeps retrying until it succeeds or the
 * timeout in seconds elapses.
 */
package com.cybozu.common.db.sql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC ラッパー
 * <ul>
 * <li>Connection, Statement, ResultSet を閉じる</li>
 * <li>データベースに接続する</li>
 * <li>データベースへ接続できるまで待機する</li>
 * <li>テーブルをドロップする</li>
 * <li>テーブルのレコードをすべて削除する</li>
 * <li>トランケートをする</li>
 * <li>レコード数を取得する</li>
 * <li>SQL を実行する</li>
 * <li>SQL 文から条件文を組み立てる</li>
 * <li>SQL のメタ文字をエスケープする</li>
 * </ul>
 *
 */
public class SQLUtil {

    private static final Logger log = LoggerFactory.getLogger(SQLUtil.class);

    private SQLUtil() {
    }

    /**
     * データベースとの接続を閉じる
     *
     * @param conn 接続
     */
    public static void close(final Connection conn) {
        try {
            // Closing only when not yet closed lets this be called more than once on the same
            // connection.
            if ((conn != null) && (!conn.isClosed())) {
                conn.close();
            }
        } catch (final SQLException e) {
            // Checked SQLExceptions from closing become unchecked, so callers need no throws
            // clause for cleanup.
            throw new RuntimeException(e);
        }
    }

    /**
     * ステートメントを閉じる
     *
     * @param st ステートメント
     */
    public static void close(final Statement st) {
        try {
            if (st != null) {
                st.close();
            }
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ResultSet を閉じる
     *
     * @param rs
     */
    public static void close(final ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * テーブルのレコードをすべて消す
     *
     * @param conn 接続
     * @param tableName テーブル名
     * @throws SQLException SQL で問題があった場合
     */
    public static int deleteAll(final Connection conn, final String tableName) throws SQLException {
        return executeUpdate(conn, "DELETE FROM " + tableName);
    }

    /**
     * テーブルをトランケートする。
     *
     * @param conn 接続
     * @param tableName テーブル名
     * @throws SQLException SQL で問題があった場合
     */
    public static int truncateTable(final Connection conn, final String tableName) throws SQLException {
        return executeUpdate(conn, "TRUNCATE TABLE " + tableName);
    }

    /**
     * 指定した名前のテーブルを削除する。
     *
     * @param conn 接続
     * @param tableName テーブル名
     * @throws SQLException SQL で問題があった場合
     */
    public static void dropTable(final Connection conn, final String tableName) throws SQLException {
        executeUpdate(conn, "DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * "INSERT" "UPDATE" "DELETE" などを実行する。
     *
     * @param conn 接続
     * @param sql SQL ステートメント
     * @return 更新された行数
     * @throws SQLException SQL で問題があった場合
     */
    public static int executeUpdate(final Connection conn, final String sql) throws SQLException {
        try (Statement st = conn.createStatement();) {
            // Returns the driver's update count, which for DDL such as DROP or TRUNCATE is usually
            // 0.
            return st.executeUpdate(sql);
        }
    }

    /**
     * セミコロンで分けられた SQL ステートメントを実行する
     *
     * @param conn 接続
     * @param lines セミコロンで分けられた SQL ステートメント
     * @throws SQLException SQL で問題があった場合
     */
    public static void executeLines(final Connection conn, final String lines) throws SQLException {
        // StringUtils.split drops empty tokens between adjacent semicolons, and the blank check
        // skips tokens of only whitespace, for example "A; ;B;" runs A and B.
        for (final String line : StringUtils.split(lines, ';')) {
            if (StringUtils.isBlank(line)) {
                continue;
            }

            executeUpdate(conn, line);
        }
    }

    public static int countRows(final Connection conn, final String tableName) throws SQLException {
        final String sql = "SELECT COUNT(*) FROM " + tableName;
        try (Statement st = conn.createStatement();) {
            try (ResultSet rs = st.executeQuery(sql);) {
                // COUNT(*) should always return one row; a missing row is reported as an
                // SQLException instead of a wrong zero.
                if (!rs.next()) {
                    throw new SQLException("Cannot count rows. " + tableName);
                }
                return rs.getInt(1);
            }
        }
    }

    public static Timestamp convertSQLTimestamp(final DateTime dateTime) {
        // Null passes through as null so that a null DateTime becomes a SQL NULL timestamp;
        // otherwise only the epoch milliseconds are kept.
        return (dateTime == null) ? null : new Timestamp(dateTime.getMillis());
    }

    /**
     * プレースホルダ付きの SQL 文を指定した回数繰り返す。 引数が 2つの場合の例：<br>
     * (?,?)
     *
     * @param size 繰り返し回数
     * @return 繰り返した文字列
     */
    public static String buildTuple(final int size) {
        // StringUtils.repeat puts the separator only between copies: size 3 gives "(?,?,?)", and
        // size 0 gives "()".
        return '(' + StringUtils.repeat("?", ",", size) + ')';
    }

    /**
     * プレースホルダ付きの SQL 文を指定した回数繰り返す。 引数が 2つの場合の例：<br>
     * (?,?)
     *
     * @param sb 繰り返された要素が追加される文字列
     * @param size 繰り返し回数
     * @return 繰り返し要素を追加した文字列
     */
    public static StringBuilder buildTuple(final StringBuilder sb, final int size) {
        sb.append('(');
        // The first "?" has no comma before it and each later one adds ",?", giving the same text
        // as the String overload; size 0 or less appends just "()".
        if (0 < size) {
            sb.append('?');

            for (int i = 1; i < size; i++) {
                sb.append(",?");
            }
        }
        return sb.append(')');
    }

    /**
     * テーブルに対して指定したイン クローズ、ノットインクローズのための文字列を生成する。 プレースホルダ付きの SQL 文に使用する。
     *
     * @param name カラム名
     * @param isPositive イン クローズなら、 true を指定する
     * @param size リストサイズ
     * @return イン クローズ、ノットインクローズのための文字列
     */
    public static String buildInClause(final String name, final boolean isPositive, final int size) {
        // Rejects a size of 0 or less with IllegalArgumentException, so an empty IN list is never
        // built.
        Validate.isTrue(0 < size);

        final StringBuilder sql = new StringBuilder(name);
        if (!isPositive) {
            sql.append(" NOT");
        }
        // For example name "id", isPositive false and size 2 give "id NOT IN (?,?)".
        sql.append(" IN ").append(buildTuple(size));

        return sql.toString();
    }

    public enum MatchType {

        PREFIX("term%"),
        SUFFIX("%term"),
        PARTIAL("%term%"),
        FULL("term");
        /**
         * Pattern in which the literal "term" marks where the escaped search term goes.
         */
        final private String format;

        MatchType(String format) {
            this.format = format;
        }

        public String format(String term) {
            if (term == null) {
                return null;
            }

            // The placeholder is replaced within the pattern, not within the term, so a term
            // containing "term" is left as is; PREFIX with "a_b" gives "a\_b%".
            return format.replace("term", SQLUtil.escapeLike(term));
        }
    }

    /**
     * Uses PARTIAL, so every term matches anywhere inside a column value.
     */
    public static void buildLikeClause(StringBuilder sql, List<SQLParameter> params, Collection<String> columns,
            Collection<String> terms) {

        buildLikeClause(sql, params, columns, terms, MatchType.PARTIAL);
    }

    public static void buildLikeClause(StringBuilder sql, List<SQLParameter> params, Collection<String> columns,
            Collection<String> terms, MatchType matchType) {

        List<String> termClauses = Lists.newArrayList();
        for (String term : terms) {
            List<String> columnClauses = Lists.newArrayList();
            for (String column : columns) {
                columnClauses.add(column + " LIKE ?");
                // One parameter is appended per column for each term, in the same order as the "?"
                // marks in the SQL.
                params.add(new SQLParameter(matchType.format(term)));
            }

            termClauses.add("(" + StringUtils.join(columnClauses, " OR ") + ")");
        }

        // Terms are joined with AND and columns with OR: columns [a, b] and terms [x, y] give "((a
        // LIKE ? OR b LIKE ?) AND (a LIKE ? OR b LIKE ?))" with params x, x, y, y.
        sql.append("(").append(StringUtils.join(termClauses, " AND ")).append(")");
    }

    /**
     * A null or negative limit or offset leaves its clause out; an offset without limit is given
     * the largest long as its limit, since MySQL takes no OFFSET without LIMIT.
     */
    public static void buildLimitOffsetClause(StringBuilder sql, List<SQLParameter> params, Long limit, Long offset) {
        // A limit of 0 counts as present and yields "LIMIT ?" bound to 0; for example limit null
        // and offset 20 give " LIMIT ? OFFSET ?" with params [Long.MAX_VALUE, 20].
        boolean hasOffset = offset != null && 0 <= offset;
        if (limit != null && 0 <= limit) {
            sql.append(" LIMIT ?");
            params.add(new SQLParameter(limit));
        } else if (hasOffset) {
            sql.append(" LIMIT ?");
            params.add(new SQLParameter(Long.MAX_VALUE));
        }
        if (hasOffset) {
            sql.append(" OFFSET ?");
            params.add(new SQLParameter(offset));
        }
    }

    public static int countRows(Connection conn, String tableName, String condition, List<SQLParameter> params)
            throws SQLException {

        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName);
        // The condition is appended after a single space, so the caller must include its own
        // keyword, such as "WHERE x = ?".
        if (StringUtils.isNotEmpty(condition)) {
            sql.append(' ').append(condition);
        }

        // Maps the single COUNT row to an Integer; selectRow returns null only if the query
        // returned no row.
        return new RowSelector<>(new EntityProvider<Integer>() {

            public Integer provide(ResultSet rs) throws SQLException {
                return rs.getInt(1);
            }
        }).selectRow(conn, sql.toString(), params);
    }

    public static Connection connect(String url, String username, String password, boolean isAutoCommit,
            boolean isReadOnly, int txLevel) throws SQLException {

        // The isolation level, read-only flag and auto-commit mode are set on the fresh connection
        // before it is returned.
        Connection conn = DriverManager.getConnection(url, username, password);
        conn.setTransactionIsolation(txLevel);
        conn.setReadOnly(isReadOnly);
        conn.setAutoCommit(isAutoCommit);
        return conn;
    }

    public static Connection connectOrRetry(final int retryInterval, final int retryTimeout, final String url,
            final String username, final String password, final boolean isAutoCommit, final boolean isReadOnly,
            final int txLevel) throws SQLException {

        // A negative interval is treated as 0, meaning retries happen without any pause.
        final int interval = (retryInterval < 0) ? 0 : retryInterval;

        Callable<Connection> connector = new Callable<Connection>() {

            public Connection call() throws Exception {
                while (true) {
                    try {
                        // Only SQLException is caught and retried; any other exception ends the
                        // task and reaches the caller as an ExecutionException.
                        return connect(url, username, password, isAutoCommit, isReadOnly, txLevel);

                    } catch (SQLException e) {
                        log.warn("Cannot connect. Retrying after " + interval + " sec.", e);
                    }

                    // The interval is in seconds, so 5 sleeps 5000 ms before the next attempt.
                    Thread.sleep(interval * 1000);
                }
            }
        };

        ExecutorService es = Executors.newSingleThreadExecutor();
        Future<Connection> future = es.submit(connector);
        Connection conn = null;
        try {
            // A negative timeout waits with no limit until a connection is made or the wait is
            // interrupted.
            if (retryTimeout < 0) {
                conn = future.get();
            } else {
                // The timeout is in seconds and limits the total time spent on all attempts
                // together.
                conn = future.get(retryTimeout, TimeUnit.SECONDS);
            }

        } catch (InterruptedException e) {
            throw new SQLException("Retry interrupted.", e);
        } catch (ExecutionException e) {
            throw new SQLException(e);
        } catch (TimeoutException e) {
            throw new SQLException("Connection refused.");
        } finally {
            // Cancelling with interruption wakes a worker that is still sleeping or retrying, so
            // no further attempts run after a timeout; after success it has no effect because the
            // task is already done.
            future.cancel(true);
            es.shutdownNow();

        }

        return conn;
    }

    /**
     * Prefixes LIKE wildcards with a backslash so they match literally, for example "50%_off"
     * becomes "50\%\_off"; null stays null.
     */
    public static String escapeLike(String s) {
        if (s == null) {
            return null;
        }

        s = s.replace("_", "\\_");
        s = s.replace("%", "\\%");
        return s;
    }
}
