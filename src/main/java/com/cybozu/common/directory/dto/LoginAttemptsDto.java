package com.cybozu.common.directory.dto;

import org.joda.time.DateTime;

/**
 * ログイン試行回数のDto
 *
 */
public class LoginAttemptsDto {
    /**
     * All fields are final and there are no setters, so an instance keeps the values it was built
     * with.
     */
    private final long userId;
    private final int numAttempts;
    private final DateTime lastAttemptTime;

    /**
     * コンストラクタ
     *
     * @param userId ユーザーID
     * @param numAttempts ログイン試行回数
     * @param lastAttemptTime ラストログイン試行時刻
     */
    public LoginAttemptsDto(long userId, int numAttempts, DateTime lastAttemptTime) {
        // No value is checked here, so lastAttemptTime may be null if the caller passes null.
        this.userId = userId;
        this.numAttempts = numAttempts;
        this.lastAttemptTime = lastAttemptTime;
    }

    /**
     * @return userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @return numAttempts
     */
    public int getNumAttempts() {
        return numAttempts;
    }

    /**
     * @return lastAttemptTime
     */
    public DateTime getLastAttemptTime() {
        return lastAttemptTime;
    }
}
