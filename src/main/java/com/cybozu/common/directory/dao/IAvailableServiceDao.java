package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.AvailableService;

import java.sql.Connection;
import java.util.Set;

/**
 * 利用可能サービスのDAO.
 */
public interface IAvailableServiceDao {

  /**
   * 利用できるサービスの集合を取得する
   *
   * @param conn コネクション
   * @return 対応しているサービスの集合
   */
  Set<AvailableService> selectAvailable(Connection conn);
}
