/*
 * Blocks the calling thread while a trigger file exists, checking once per interval, so work can
 * be held by creating the file and resumed by deleting it. The default path is
 * CONFIG_ROOT_DIRECTORY/.pause, checked every minute with no timeout. Class initialization fails
 * with NullPointerException when that root is null. The setters ignore a blank path and a
 * non-positive interval.
 */
package com.cybozu.common.db.context;

import com.cybozu.common.core.Constants;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特定のファイルの存在をトリガーに処理を一時停止・再開する。既定ファイルは GAIA_MIDDLE_CONFIG/.pause 。
 */
public class Pauser {

    private static final Logger log = LoggerFactory.getLogger(Pauser.class);

    // 一時停止のトリガーとなるファイル
    private static final String DEFAULT_VERIFY_PATH = Preconditions.checkNotNull(Constants.CONFIG_ROOT_DIRECTORY, "GAIA_MIDDLE_CONFIG is not set")
            + "/.pause";

    // ファイルの存在をチェックする間隔
    private static final long DEFAULT_VERIFY_INTERVAL = 60 * 1000; // 1 min

    // タイムアウト指定（0 は無制限）
    private static final long DEFAULT_TIMEOUT = 0; // disabled

    private String verifyPath = DEFAULT_VERIFY_PATH;
    private long verifyInterval = DEFAULT_VERIFY_INTERVAL;
    private long timeout = DEFAULT_TIMEOUT;

    public Pauser() {
    }

    public void setVerifyPath(String verifyPath) {
        if (StringUtils.isNotBlank(verifyPath)) {
            this.verifyPath = verifyPath;
        }
    }

    public void setVerifyInterval(long verifyInterval) {
        if (0 < verifyInterval) {
            this.verifyInterval = verifyInterval;
        }
    }

    /**
     * Zero or a negative value disables the timeout, since pause tests it only when 0 < timeout.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns at once when the file is absent, without sleeping. A timeout is only noticed at a
     * check: with timeout 90000 and interval 60000, the third check, about 120 s in, throws
     * TimeoutException.
     */
    public void pause() throws InterruptedException, TimeoutException {

        log.trace(toString());

        File file = new File(verifyPath);
        long start = System.currentTimeMillis();

        while (true) {
            if (!file.exists()) { // 処理続行
                log.trace("break");
                break;
            }

            if (0 < timeout) {
                long elapsed = System.currentTimeMillis() - start;
                if (timeout < elapsed) {
                    throw new TimeoutException(toString());
                }
            }

            log.debug("sleep " + verifyInterval + " ms");
            // An interrupt during the sleep ends the wait by propagating InterruptedException to
            // the caller.
            Thread.sleep(verifyInterval);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
                append("path", verifyPath).
                append("interval", verifyInterval).
                append("timeout", timeout).
                toString();
    }

    public String getVerifyPath() {
        return verifyPath;
    }

    public long getVerifyInterval() {
        return verifyInterval;
    }

    public long getTimeout() {
        return timeout;
    }
}
