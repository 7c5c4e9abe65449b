package com.cybozu.common.directory.logic;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;

import java.util.Collection;
import java.util.List;

/**
 * 組織のクエリ情報を管理するためのAPIです。
 */
public interface IOrganizationQuery {
  /**
   * 組織IDを設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param organizationId 組織ID
   */
  void addOrganizationId(long organizationId);

  /**
   * 組織IDの群を設定する。
   *
   * @param organizationIds 組織IDの群
   */
  void setOrganizationIds(Collection<Long> organizationIds);

  /**
   * 組織コードを設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param organizationCode 組織コード
   */
  void addOrganizationCode(String organizationCode);

  /**
   * 組織コードの群を設定する。
   *
   * @param organizationCodes 組織コードの群
   */
  void setOrganizationCodes(Collection<String> organizationCodes);

  /**
   * 親組織IDの集合を設定する。
   *
   * @param parentIds 親組織IDの集合
   */
  void setParentIds(Collection<Long> parentIds);

  /**
   * 検索キーワードを設定する。
   *
   * @param searchTerm 検索キーワード
   */
  void setSearchTerm(String searchTerm);

  /**
   * 検索キーワードを設定する。
   *
   * @param searchTerms 検索キーワード
   */
  void setSearchTerms(Collection<String> searchTerms);

  /**
   * 削除済フラグを設定する。
   *
   * @param removed 削除済フラグ
   */
  void setRemoved(Removed removed);

  /**
   * ユーザーIDを設定する。
   *
   * @param userId ユーザーID
   */
  void setUserId(Long userId);

  /**
   * LIMIT句設定範囲
   *
   * @param limit 取得件数上限
   * @param offset 開始位置
   */
  void setLimitOffset(long limit, long offset);

  /**
   * ソート順を設定する。
   *
   * @param sortKey ソート項目
   * @param order 昇順降順
   */
  void setSortOrder(String sortKey, Order order);

  /**
   * 組織の階層パスの接頭辞を設定する。
   *
   * @param prefixOfHierarchyPath 組織の階層パスの接頭辞
   */
  void setPrefixOfHierarchyPath(String prefixOfHierarchyPath);

  /**
   * 組織の階層の深さのレンジを設定する。
   *
   * @param minDepth 階層の深さの最小値(下限)
   * @param maxDepth 階層の深さの最大値(上限)
   */
  void setDepthRange(Integer minDepth, Integer maxDepth);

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
}
