package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.VillageRelayQueue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * VillageRelayQueueのDAO
 */
public interface IVillageRelayQueueDao {

  /**
   * あらたなVillageRelayQueueを挿入する。
   *
   * @param conn 接続
   * @param entity 挿入データ
   * @return id
   * @throws java.sql.SQLException SQLで異常発生ならば
   */
  long insert(Connection conn, VillageRelayQueue entity) throws SQLException;

  /**
   * 全てのVillageRelayQueueを削除する。
   *
   * @param conn 接続
   * @return 削除件数
   * @throws java.sql.SQLException SQLで異常発生ならば
   */
  int deleteAll(Connection conn) throws SQLException;

  /**
   * 主キーで指定されたVillageRelayQueueを削除する。
   *
   * @param conn 接続
   * @param id 主キー
   * @return true:削除完了 false:削除対象がない。
   * @throws java.sql.SQLException SQLで異常発生ならば
   */
  boolean deleteById(Connection conn, long id) throws SQLException;

  /**
   * 基準のIDより後のVillageRelayQueueを取得する。
   *
   * @param conn 接続
   * @param id 基準のID (これより大きい)
   * @param limit 取得数の上限
   * @return 見つかったもの
   * @throws java.sql.SQLException SQLで異常発生ならば
   */
  List<VillageRelayQueue> selectById(Connection conn, long id, int limit) throws SQLException;
}
