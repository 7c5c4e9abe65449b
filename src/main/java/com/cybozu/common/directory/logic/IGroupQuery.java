package com.cybozu.common.directory.logic;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;

import java.util.Collection;
import java.util.List;

/**
 * グループのクエリ情報を管理するためのAPIです。
 */
public interface IGroupQuery {
  /**
   * グループ識別子を追加する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param groupId グループ識別子
   */
  void addGroupId(long groupId);

  /**
   * グループコードの条件を追加する。
   *
   * @param groupCode グループコード
   */
  void addGroupCode(String groupCode);

  /**
   * 検索キーワードを追加する。
   *
   * @param searchTerm 検索キーワード
   */
  void addSearchTerm(String searchTerm);

  /**
   * グループ識別子を設定する。
   *
   * @param groupIds グループ識別子
   */
  void setGroupIds(Collection<Long> groupIds);

  /**
   * グループコードの条件を設定する。
   *
   * @param groupCodes グループコード
   */
  void setGroupCodes(Collection<String> groupCodes);

  /**
   * 検索キーワードを設定する。
   *
   * @param searchTerms 検索キーワード
   */
  void setSearchTerms(Collection<String> searchTerms);

  /**
   * グループタイプを設定する。
   *
   * @param groupType グループタイプ
   */
  void setGroupType(GroupType groupType);

  /**
   * 公開情報を設定する。
   *
   * @param published 公開条件
   */
  void setPublished(Published published);

  /**
   * 削除済情報を設定する。
   *
   * @param removed 削除済条件
   */
  void setRemoved(Removed removed);

  /**
   * ユーザー識別子を設定する。
   *
   * @param userId ユーザー識別子
   */
  void setUserId(Long userId);

  /**
   * ソート項目を設定する。
   *
   * @param orderKey ソート項目
   */
  void setOrderKey(SortOrderKey orderKey);

  /**
   * 順序を設定する。
   *
   * @param order 順序
   */
  void setOrder(Order order);

  /**
   * LimitOffsetを設定する。
   *
   * @param limit 取得件数上限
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
}
