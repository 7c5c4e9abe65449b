/*
 * Keeps a per-user count of login attempts and the UTC time of the latest one in the
 * login_attempts table. It uses MySQL upserts, so callers never need to check first whether the
 * user's row exists. The increment and reset write through update and get reads through select;
 * both run an Apache DbUtils QueryRunner on the caller's connection and rethrow SQLException as
 * SQLRuntimeException. A user with no row reads the same as one just reset: zero attempts and no
 * time.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.directory.dao.ILoginAttemptsDao;
import com.cybozu.common.directory.dto.LoginAttemptsDto;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.seasar.framework.exception.SQLRuntimeException;

/**
 * ログイン試行履歴のDaoの実装
 */
public class LoginAttemptsDaoImpl implements ILoginAttemptsDao {

  private static final String TABLE = "login_attempts";

  @Override
  public void increamentNumAttempts(Connection conn, long userId) {
    // The first attempt inserts a row with count 1, and later ones hit the duplicate key and add
    // 1, so three calls leave numAttempts at 3. This only counts up if a unique key covering
    // userId makes the insert collide.
    String sql = "INSERT INTO " + TABLE + " (userId, numAttempts, lastAttemptTime) "
        + "VALUES (?, 1, UTC_TIMESTAMP()) "
        + "ON DUPLICATE KEY UPDATE numAttempts = numAttempts + 1, lastAttemptTime = UTC_TIMESTAMP() ";
    update(conn, sql, userId);
  }

  @Override
  public void resetNumAttempts(Connection conn, long userId) {
    // On an existing row the count goes to 0 and the time is cleared; a new row gets count 0 and
    // the column's default time.
    String sql = "INSERT INTO " + TABLE + " (userId, numAttempts) "
        + "VALUES (?, 0) "
        + "ON DUPLICATE KEY UPDATE numAttempts = 0, lastAttemptTime = NULL";
    update(conn, sql, userId);
  }

  @Override
  public LoginAttemptsDto get(Connection conn, long userId) {
    String sql = "SELECT numAttempts, lastAttemptTime FROM " + TABLE + " WHERE userId = ?";
    return select(conn, sql, new LoginAttemptsHandler(userId), userId);
  }

  private void update(Connection conn, String sql, Object... params) {
    QueryRunner queryRunner = new QueryRunner();
    try {
      queryRunner.update(conn, sql, params);
    } catch (SQLException e) {
      throw new SQLRuntimeException(e);
    }
  }

  private <T> T select(Connection conn, String sql, ResultSetHandler<T> rsh, Object... params) {
    QueryRunner queryRunner = new QueryRunner();
    try {
      return queryRunner.query(conn, sql, rsh, params);
    } catch (SQLException e) {
      throw new SQLRuntimeException(e);
    }
  }

  private static class LoginAttemptsHandler implements ResultSetHandler<LoginAttemptsDto> {

    private final long userId;

    private LoginAttemptsHandler(long userId) {
      this.userId = userId;
    }

    @Override
    public LoginAttemptsDto handle(ResultSet rs) throws SQLException {
      // Only the first row is read, and the userId kept in the handler fills the DTO when there is
      // none.
      if (!rs.next()) { return new LoginAttemptsDto(userId, 0, null); }
      Timestamp ts = rs.getTimestamp("lastAttemptTime");
      // A null time stays null here, since the reset stores NULL. The driver reads the fields in
      // the local zone, so they are taken as the UTC time that was written.
      DateTime lastAttemptTime = (ts == null) ? null : LocalDateTime.fromDateFields(ts).toDateTime(DateTimeZone.UTC);
      int numAttempts = rs.getInt("numAttempts");
      return new LoginAttemptsDto(userId, numAttempts, lastAttemptTime);
    }
  }

}
