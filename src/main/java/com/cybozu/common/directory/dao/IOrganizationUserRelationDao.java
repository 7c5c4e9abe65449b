package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.OrganizationUserRelation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * {@link OrganizationUserRelation}のDAO
 */
public interface IOrganizationUserRelationDao {
  /**
   * 組織所属関係を、与えられた limit, offset の範囲で取得する。
   *
   * @param conn 接続
   * @param limit 取得件数上限
   * @param offset 開始位置
   * @return 所属関係
   * @throws java.sql.SQLException SQL異常があれば
   */
  List<OrganizationUserRelation> selectAll(Connection conn, long limit, long offset)
      throws SQLException;

  /**
   * 指定のuserIdのユーザーが所属している組織の情報の集合を取得する。
   *
   * @param conn 接続
   * @param userId ユーザーID
   * @return 所属関係の集合
   */
  List<OrganizationUserRelation> selectByUserId(Connection conn, long userId);

  /**
   * 指定のuserIdのユーザーたちが所属している組織の情報の集合を取得する。
   *
   * @param conn 接続
   * @param userIds ユーザーIDの集合
   * @return 所属関係の集合
   */
  List<OrganizationUserRelation> selectByUserIds(Connection conn, Collection<Long> userIds);

  /**
   * 指定の組織に所属しているユーザのID、所属している組織の情報の集合を取得する。
   *
   * @param conn 接続
   * @param orgId 組織ID
   * @return 所属関係
   */
  List<OrganizationUserRelation> selectByOrganizationId(Connection conn, long orgId);

  /**
   * 指定の組織たちに所属しているユーザのID、所属している組織の情報の集合を取得する。
   *
   * @param conn 接続
   * @param orgIds 組織IDの集合
   * @return 所属関係の集合
   */
  List<OrganizationUserRelation> selectByOrganizationIds(Connection conn,
      Collection<Long> orgIds);
}
