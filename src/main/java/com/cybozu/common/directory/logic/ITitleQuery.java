package com.cybozu.common.directory.logic;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;

import java.util.Collection;
import java.util.List;

/**
 * Collects the conditions for a title query. add* methods extend an existing condition and set*
 * methods replace it. buildCondition then writes the WHERE part into the builder and returns the
 * placeholder parameters in order, so the SQL text and its parameters must come from the same
 * call.
 */
public interface ITitleQuery {
  /**
   * 役職識別子を設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param titleId 役職識別子
   */
  void addTitleId(long titleId);

  /**
   * 役職識別子の群を設定する。
   *
   * @param titleIds 役職識別子の群
   */
  void setTitleIds(Collection<Long> titleIds);

  /**
   * 役職コードを設定する。
   * 条件が存在すれば追加、なければ設定する。
   *
   * @param titleCode 役職コード
   */
  void addTitleCode(String titleCode);

  /**
   * 役職コードの群を設定する。
   *
   * @param titleCodes 役職コードの群
   */
  void setTitleCodes(Collection<String> titleCodes);

  /**
   * 削除済フラグを設定する。
   *
   * @param removed 削除済フラグ
   */
  void setRemoved(Removed removed);

  /**
   * 組織識別子を設定する。
   *
   * @param orgId 組織識別子
   */
  void setOrgId(Long orgId);

  /**
   * ユーザー識別子を設定する。
   *
   * @param userId ユーザー識別子
   */
  void setUserId(Long userId);

  /**
   * 役職未設定を含む場合に使用する。
   */
  void includeNoTitle();

  /**
   * 役職未設定を含まない場合に使用する。
   */
  void excludeNoTitle();

  /**
   * LIMIT句設定範囲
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
}
