package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.AvailableUser;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * IAvailableUserのDAO.
 */
public interface IAvailableUserDao {
  /**
   * 単一のIAvailableUserの取得
   *
   * @param conn 接続
   * @param userId ユーザID
   * @param service サービス
   * @return 単一のIAvailableUser
   */
  AvailableUser selectOne(Connection conn, long userId, String service);

  /**
   * 指定されたユーザーを有しているIAvailableUserを取得する。
   *
   * @param conn 接続
   * @param userId ユーザーID
   * @return 有しているサービスの集合
   */
  List<AvailableUser> selectByUserId(Connection conn, long userId);

  /**
   * 指定されたユーザーを有しているサービスを取得する。
   * すなわち以下の結果を取得するselect文
   *
   * select * from _dir_available_user as au inner join
   * available_services as a on au.service = a.service where au.userId = userId and 0 != a.max_user;
   *
   * @param conn 接続
   * @param userId ユーザーID
   * @return 有しているサービスの集合
   */
  List<AvailableUser> selectAvailableServicesByUserId(Connection conn, long userId);

  /**
   * 指定されたユーザーたちを有しているIAvailableUserを取得する。
   *
   * @param conn 接続
   * @param userIds ユーザーIDの集合。
   * @return 有しているサービスの集合
   */
  Collection<AvailableUser> selectByUserIds(Connection conn, Collection<Long> userIds);
}
