package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.logic.ITitleQuery;

import java.sql.Connection;
import java.util.List;

/**
 * ITitleのDAO
 */
public interface ITitleDao {
  /**
   * 条件指定に応答した肩書きの集合を取得する。
   *
   * @param conn 接続
   * @param query 肩書きのクエリ
   * @return 条件に応答した肩書きの集合
   */
  List<ITitle> selectByQuery(Connection conn, ITitleQuery query);

  /**
   * 条件指定に応答した肩書きの数を返す
   *
   * @param conn 接続
   * @param query 肩書きのクエリ
   * @return 肩書きの数
   */
  long countByQuery(Connection conn, ITitleQuery query);
}
