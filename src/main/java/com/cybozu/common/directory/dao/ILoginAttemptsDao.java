package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.dto.LoginAttemptsDto;

import java.sql.Connection;

/**
 * ログイン試行情報のDAO
 */
public interface ILoginAttemptsDao {

  /**
   * num_attemptsをインクリメントし、lastAttempts を更新する。
   *
   * @param conn 接続
   * @param userId ユーザーID
   */
  void increamentNumAttempts(Connection conn, long userId);

  /**
   * num_attemptsを0 にし、lastAttempts=0 にする。
   *
   * @param conn 接続
   * @param userId ユーザーID
   */
  void resetNumAttempts(Connection conn, long userId);

  /**
   * ユーザーのログイン試行情報を返す。
   *
   * @param conn 接続
   * @param userId ユーザーID
   * @return ログイン試行情報
   */
  LoginAttemptsDto get(Connection conn, long userId);
}
