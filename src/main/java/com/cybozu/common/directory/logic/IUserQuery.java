package com.cybozu.common.directory.logic;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;

import java.util.Collection;
import java.util.List;

/**
 * ユーザのクエリ情報を管理するためのAPIです。
 */
public interface IUserQuery {

  /**
   * ユーザ識別子を設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param userId ユーザ識別子
   */
  void addUserId(long userId);

  /**
   * ユーザコードを設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param userCode ユーザコード
   */
  void addUserCodes(String userCode);

  /**
   * 検索キーワードを追加する。
   *
   * @param searchTerm 検索キーワード
   */
  void addSearchTerms(String searchTerm);

  /**
   * 組織識別子を追加する。
   *
   * @param orgId 組織識別子
   */
  void addOrgId(Long orgId);

  /**
   * グループ識別子を追加する。
   *
   * @param groupId グループ識別子
   */
  void addGroupId(Long groupId);

  /**
   * サブQueryのテーブル情報を設定する。
   *
   * @param subQuery 条件
   */
  void setSubQuery(String subQuery);

  /**
   * ユーザ識別子の群を設定する。
   *
   * @param userIds ユーザ識別子群
   */
  void setUserIds(Collection<Long> userIds);

  /**
   * ユーザコードの群を設定する。
   *
   * @param userCodes ユーザコード群
   */
  void setUserCodes(Collection<String> userCodes);

  /**
   * 検索キーワードを設定する。
   *
   * @param searchTerms 検索キーワード群
   */
  void setSearchTerms(Collection<String> searchTerms);

  /**
   * 組織識別子を設定する。
   *
   * @param orgIds 組織識別子群
   */
  void setOrgIds(Collection<Long> orgIds);

  /**
   * グループ識別子を設定する。
   *
   * @param groupIds グループ識別子
   */
  void setGroupIds(Collection<Long> groupIds);

  /**
   * 役職識別子を設定する。
   *
   * @param titleId 役職識別子
   */
  void setTitleId(Long titleId);

  /**
   * 削除済フラグを設定する。
   *
   * @param removed 削除済フラグ
   */
  void setRemoved(Removed removed);

  /**
   * ソート項目を設定する。
   *
   * @param orderKey ソート項目
   */
  void setOrderKey(UserSortOrderKey orderKey);

  /**
   * 順序を設定する。
   *
   * @param order 順序
   */
  void setOrder(Order order);

  /**
   * LIMIT句に条件を設定する。
   *
   * @param limit  取得件数上限
   * @param offset 開始位置
   */
  void setLimitOffset(long limit, long offset);

  /**
   * クエリの条件を作成して返す。
   *
   * @param query StringBuilderオブジェクト
   * @return プレースホルダに入るSQLParameterのリスト
   */
  List<SQLParameter> buildCondition(StringBuilder query);

  /**
   * SELECT句部分のクエリを返す。
   *
   * @return SELECT句
   */
  StringBuilder getSelectClause();

  /**
   * COUNT句部分のクエリを返す。
   *
   * @return COUNT句
   */
  StringBuilder getSelectClauseForCount();

  /**
   * validを設定する。
   *
   * @param valid valid
   */
  void setValid(Valid valid);

  /**
   * サービス名を設定する。
   * この値を元に利用可能ユーザのフィルターをする。
   *
   * @param serviceName サービス名
   */
  void setServiceName(String serviceName);

  /**
   * グループの条件を設定する。
   *
   * @param groupCondition グループの条件
   */
  void setGroupCondition(GroupCondition groupCondition);

  /**
   * 前方一致の条件を設定する。(from)
   *
   * @param prefixSearchKey 範囲検索の対象となるカラム
   * @param value 前方一致の検索文字
   */
  void setFromPrefixCondition(PrefixSearchKey prefixSearchKey, String value);

  /**
   * 前方一致の条件を設定する。(to)
   *
   * @param prefixSearchKey 範囲検索の対象となるカラム
   * @param value 前方一致の検索文字
   */
  void setToPrefixCondition(PrefixSearchKey prefixSearchKey, String value);
}
