/*
 * Holds the server's host, port, idle timeout and bootstrap file path, read once from JVM system
 * properties when the class is first used and shared through one eager instance. Later changes to
 * the system properties are not seen.
 */
package com.cybozu.common.deploy;

import java.util.Properties;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.math.NumberUtils;

public class ServerSettings {

    /** ホスト名のキー設定名 */
    private static final String KEY_HOST = "common.deploy.host";

    /** ポート番号のキー設定名 */
    private static final String KEY_PORT = "common.deploy.port";

    /** アイドルタイムアウトのキー設定名 */
    private static final String KEY_TIMEOUT = "common.deploy.idleTimeout";

    /** ブートストラップ設定のキー設定名 */
    private static final String KEY_BOOTSTRAP = "common.deploy.bootstrap";

    /** ホスト名のデフォルト値 */
    private static final String DEFAULT_HOST = "0.0.0.0";

    /** ポート番号のデフォルト値 */
    private static final int DEFAULT_PORT = 8686;

    /** タイムアウト時間のデフォルト値 (ミリ秒) */
    private static final int DEFAULT_TIMEOUT = 24 * 60 * 60 * 1000;

    /**
     * Created during class initialization, so getInstance never returns null and all callers share
     * the same values.
     */
    private static final ServerSettings INSTANCE = new ServerSettings();
    public static ServerSettings getInstance() {
        return INSTANCE;
    }

    private final String host;
    private final int port;
    private final int idleTimeout;
    private final String bootstrap;

    private ServerSettings() {
        Properties props = System.getProperties();
        host = props.getProperty(KEY_HOST, DEFAULT_HOST);
        // NumberUtils.toInt falls back to the default when the property is missing or not an
        // integer; for example, "80x" gives 8686.
        port = NumberUtils.toInt(props.getProperty(KEY_PORT), DEFAULT_PORT);
        // In milliseconds; the default 24 * 60 * 60 * 1000 is 86,400,000, one day.
        idleTimeout = NumberUtils.toInt(props.getProperty(KEY_TIMEOUT), DEFAULT_TIMEOUT);
        // No default: this is null when unset, and Main then skips the bootstrap step.
        bootstrap = props.getProperty(KEY_BOOTSTRAP);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public String getBootstrap() {
        return bootstrap;
    }
}
