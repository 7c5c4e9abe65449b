package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.logic.IOrganizationQuery;

import java.sql.Connection;
import java.util.List;

/**
 * IOrganizationのDAO
 */
public interface IOrganizationDao {

  /**
   * 条件指定に応答した組織を取得する {@link IOrganizationQuery}
   *
   * @param conn 接続
   * @param query 条件
   * @return 条件に応答した組織集合
   */
  List<IOrganization> selectByQuery(Connection conn, IOrganizationQuery query);

  /**
   * 条件指定に応答した組織を数える
   *
   * @param conn 接続
   * @param query 条件
   * @return 条件に応答した組織数
   */
  long countByQuery(Connection conn, IOrganizationQuery query);
}
