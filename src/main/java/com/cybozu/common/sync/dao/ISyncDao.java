package com.cybozu.common.sync.dao;

import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.dto.SyncOrgTitleDto;
import com.cybozu.common.sync.dto.SyncResultDto;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access for directory synchronization. Each status and result method comes in two forms: one
 * opens its own access, the other runs on a caller-supplied Connection so the work joins that
 * caller's transaction. Range queries take offset and limit as a row offset and a maximum row
 * count (as in SQL LIMIT offset, limit), and the Removed argument selects which entities by
 * removal state are returned.
 */
public interface ISyncDao {

  // サービス名を元に指定サービスが有効かどうかを取得する
  boolean selectServiceAvailability(String serviceNameSlash) throws SQLException;

  // サービス名を元に指定サービスが有効かどうかを取得する(トランザクションコネクションを使う)
  boolean selectServiceAvailability(Connection con, String serviceNameSlash) throws SQLException;

  // 実行結果を記録する
  void insertResult(SyncResultDto resultDto) throws SQLException;

  // 実行結果を記録する(トランザクションコネクションを使う)
  void insertResult(Connection con, SyncResultDto resultDto) throws SQLException;

  // 実行結果を取得する
  List<SyncResultDto> selectResult(long offset, long limit) throws SQLException;

  // 実行結果を取得する(トランザクションコネクションを使う)
  List<SyncResultDto> selectResult(Connection con, long offset, long limit)
      throws SQLException;

  // サービスの同期処理ステータスを記録する
  void updateStatus(String key, String value) throws SQLException;

  // サービスの同期処理ステータスを記録する(トランザクションコネクションを使う)
  void updateStatus(Connection con, String key, String value)
      throws SQLException;

  // サービスの同期処理ステータスを取得する
  String getStatus(String key) throws SQLException;

  // サービスの同期処理ステータスを取得する(トランザクションコネクションを使う)
  String getStatus(Connection con, String key) throws SQLException;

  /** ドメイン配下のユーザを取得する。 */
  List<IUser> selectUsers(Removed removed, long offset, long limit);

  /** ドメイン配下の組織を取得する。 */
  List<IOrganization> selectOrganizations(Removed removed, long offset, long limit);

  /** ドメイン配下のユーザ ID を全て取得する。 */
  List<Long> selectAllUserId(Removed removed) throws SQLException;

  /** ドメイン配下のグループを取得する。 */
  List<IGroup> selectStaticGroups(Removed removed, long offset, long limit);

  /** ドメイン配下のグループ ID を全て取得する。 */
  List<Long> selectAllStaticGroupId(Removed removed) throws SQLException;

  /**
   * ユーザに付与されている部署と役職の Multimap を返す。キーは userId 、値は {@link SyncOrgTitleDto} 。
   */
  Multimap<Long, SyncOrgTitleDto> selectUORelations(List<Long> userIds) throws SQLException;

  /**
   * グループとユーザの Multimap を返す。キーグループ ID、値ユーザ ID。
   */
  Multimap<Long, Long> selectGURelations(List<Long> groupIds) throws SQLException;

  /** IPasswordPolicy の実装を返す。 */
  IPasswordPolicy selectPasswordPolicy() throws SQLException;

  /** Company を返す */
  Company selectCompany() throws SQLException;

  /**
   * 指定されたユーザ ID のユーザを、AvailableUser に含めて返す。
   */
  List<AvailableUser> selectAvailableUsers(long userId);

  /**
   * 指定されたユーザ ID の利用ユーザを、AvailableUser のコレクションとして返す。
   */
  Collection<AvailableUser> selectAvailableUsers(List<Long> userIds);

  /**
   * 役職IDと役職名からなるMapを返す。
   */
  Map<Long, String> selectAllTitleName(Removed removed) throws SQLException;

  /** カスタム属性のリストを返す */
  List<CustomItemDto> selectAllCustomItems();

  /**
   * userId のカスタム属性値
   */
  List<CustomItemValueDto> selectCustomItemValuesByUserIds(List<Long> userIds);
}
