package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.logic.IUserQuery;

import java.sql.Connection;
import java.util.List;

/**
 * IUserのDAO
 */
public interface IUserDao {

  /**
   * countをするメソッド。
   *
   * @param conn 接続
   * @param condition ここに、条件となる複雑なboolean式を入れる
   * @param params 値の集合
   * @return 条件に応答したオブジェクトの数
   */
  long countByCondition(Connection conn, String condition, List<Object> params);

  /**
   * 条件指定に応答したオブジェクトを取得する
   *
   * @param conn 接続
   * @param service サービス。指定するとそのサービスの利用ユーザーに絞る。=nullでも良い
   * @param condition ここに、条件となる複雑なboolean式を入れる
   * @param params 値の集合
   * @return 条件に応答したオブジェクトの集合
   */
  List<IUser> selectByCondition(Connection conn, String service, String condition,
      List<Object> params);

  /**
   * 条件指定に応答したユーザーを取得する。
   *
   * @param conn 接続
   * @param query ユーザーのクエリ
   * @return 条件に応答したユーザーの集合
   */
  List<IUser> selectByQuery(Connection conn, IUserQuery query);

  /**
   * 条件指定に応答したユーザーの数を返す
   *
   * @param conn 接続
   * @param query ユーザークエリ
   * @return ユーザーの数
   */
  long countByQuery(Connection conn, IUserQuery query);
}
