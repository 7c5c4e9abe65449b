package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.GroupUserRelation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * {@link GroupUserRelation}のDAO
 */
public interface IGroupUserRelationDao {
  /**
   * グループ所属関係を、与えられた limit, offset の範囲で取得する。
   *
   * @param conn 接続
   * @param limit 取得件数上限
   * @param offset 開始位置
   * @return 所属関係
   * @throws java.sql.SQLException SQL異常があれば
   */
  List<GroupUserRelation> selectAll(Connection conn, long limit, long offset)
      throws SQLException;

  /**
   * 指定のuserIdのユーザーが所属しているグループの情報の集合を取得する。
   *
   * @param conn 接続
   * @param userId ユーザーID
   * @return グループの集合
   */
  List<GroupUserRelation> selectByUserId(Connection conn, long userId);

  /**
   * 指定のuserIdのユーザーたちが所属しているグループの情報の集合を取得する。
   *
   * @param conn 接続
   * @param userIds ユーザーIDの集合
   * @return 所属関係の集合
   */
  List<GroupUserRelation> selectByUserIds(Connection conn, Collection<Long> userIds);

  /**
   * 指定のgroupIdのグループに所属しているユーザのID、所属しているグループの情報の集合を取得する。
   *
   * @param conn 接続
   * @param groupId グループID
   * @return 所属関係
   */
  List<GroupUserRelation> selectByGroupId(Connection conn, long groupId);

  /**
   * 指定のgroupIdのグループたちに所属しているユーザのID、所属しているグループの情報の集合を取得する。
   *
   * @param conn 接続
   * @param groupIds グループIDの集合
   * @return 所属関係の集合
   */
  List<GroupUserRelation> selectByGroupIds(Connection conn, Collection<Long> groupIds);
}
