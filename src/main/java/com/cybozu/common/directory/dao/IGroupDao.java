package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.logic.IGroupQuery;

import java.sql.Connection;
import java.util.List;

/**
 * IGroupのDAO
 */
public interface IGroupDao {

  /**
   * 条件指定に応答したグループを取得する {@link IGroupQuery}
   *
   * @param conn 接続
   * @param query 条件
   * @return 条件に応答したグループ集合
   */
  List<IGroup> selectByQuery(Connection conn, IGroupQuery query);

  /**
   * 条件指定に応答したグループを数える
   *
   * @param conn 接続
   * @param query 条件
   * @return 条件に応答したグループ数
   */
  long countByQuery(Connection conn, IGroupQuery query);
}
