package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.entity.GroupUserRelation;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.exception.CannotReverseToExpressionException;
import com.cybozu.common.directory.exception.IllegalGroupTypeQueryException;
import com.cybozu.common.directory.exception.IllegalKeyOperatorPairException;
import com.cybozu.common.directory.exception.InvalidQueryParameterException;
import com.cybozu.common.directory.exception.NonExistentEntityCodeException;

import java.util.Collection;
import java.util.List;

/**
 * グループの情報を取得するためのAPIです。
 */
public interface IGroupLogic {
  /**
   * グループを取得する。
   *
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグの状態
   * @param sortOrderKey ソート項目
   * @param order 昇順降順
   * @param offset 取得開始位置
   * @param limit 取得件数上限
   * @return 条件に一致するグループの {@link List}
   */
  List<IGroup> get(
      GroupType groupType,
      Published published,
      Removed removed,
      SortOrderKey sortOrderKey,
      Order order,
      long offset,
      long limit
  );

  /**
   * コードを指定してグループを取得する。
   *
   * @param code グループコード
   * @return 取得できたグループ
   */
  IGroup getByCode(String code);

  /**
   * IDを指定してグループを取得する。
   *
   * @param id グループID
   * @return 取得できたグループ
   */
  IGroup getById(long id);

  /**
   * コードを指定してグループを {@link List} にして取得する。
   *
   * @param codes グループコードのリスト
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグの状態
   * @param sortOrderKey ソート項目
   * @param order 昇順降順
   * @return 条件に一致するグループの {@link List}
   */
  List<IGroup> getByCodes(
      Collection<String> codes,
      GroupType groupType,
      Published published,
      Removed removed,
      SortOrderKey sortOrderKey,
      Order order
  );

  /**
   * IDを指定してグループを {@link List} にして取得する。
   *
   * @param ids グループIDのリスト
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグの状態
   * @param sortOrderKey ソート項目
   * @param order 昇順降順
   * @return 条件に一致するグループの {@link List}
   */
  List<IGroup> getByIds(Collection<Long> ids,
                        GroupType groupType,
                        Published published,
                        Removed removed,
                        SortOrderKey sortOrderKey,
                        Order order
  );

  /**
   * ユーザの所属するグループのリストを取得します。
   *
   * @param userId ユーザID
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグ
   * @param sortOrderKey ソート項目
   * @param order 昇順降順
   * @return ユーザの所属するグループの {@link List}
   */
  List<IGroup> getByUserId(long userId,
                           GroupType groupType,
                           Published published,
                           Removed removed,
                           SortOrderKey sortOrderKey,
                           Order order
  );

  /**
   * 検索キーワードを指定してグループリストを取得します。
   * ページングが有効です。
   *
   * @param terms 検索キーワードのリスト
   * @param offset 取得開始位置
   * @param limit 取得件数上限
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグ
   * @param sortOrderKey ソート項目
   * @param order 昇順降順
   * @return 条件に一致するグループリスト
   */
  List<IGroup> getByTerms(Collection<String> terms,
                          long offset,
                          long limit,
                          GroupType groupType,
                          Published published,
                          Removed removed,
                          SortOrderKey sortOrderKey,
                          Order order
  );

  /**
   * グループの件数を取得します。
   *
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグ
   * @return グループの件数
   */
  long count(GroupType groupType, Published published, Removed removed);

  /**
   * 検索キーワードを指定してグループの件数を取得します。
   *
   * @param terms 検索キーワードのリスト
   * @param groupType グループ種別
   * @param published 公開フラグ
   * @param removed 削除済フラグ
   * @return 条件に一致するグループの件数
   */
  long countByTerms(Collection<String> terms, GroupType groupType, Published published, Removed removed);

  /**
   * 指定したユーザが、指定したIDのグループに含まれるかを判定する。
   * <p/>
   * 指定したグループとその配下のグループに対しても再帰的に所属有無を判定する。
   *
   * @param userId ユーザーID
   * @param groupId グループID
   * @return 指定したグループに含まれている場合はtrue, そうでない場合はfalse
   */
  boolean belongsTo(long userId, long groupId);

  /**
   * 外部から渡されたGroupに、ユーザが含まれるかを判定する。
   * <p/>
   * 指定したグループとその配下のグループに対しても再帰的に所属有無を判定する。
   *
   * @param userId ユーザID
   * @param group グループ
   * @return 指定したグループに含まれている場合はtrue, そうでない場合はfalse
   */
  boolean belongsTo(long userId, IGroup group);

  /**
   * 渡されたオブジェクトがビルトイングループであるかを判定する。
   *
   * @param group 判定対象のグループオブジェクト
   * @return ビルトイングループの場合はtrue、それ以外の場合はfalse
   */
  boolean isBuiltIn(IGroup group);

  /**
   * Meta Groupの定義文をエンコードして返します
   *
   * @param condition Meta Groupの定義文
   * @return エンコードした文字列
   * @throws InvalidQueryParameterException if of incorrect format.
   */
  String encodeCondition(String condition) throws InvalidQueryParameterException,
                                                  IllegalGroupTypeQueryException,
                                                  NonExistentEntityCodeException,
                                                  IllegalKeyOperatorPairException;

  /**
   * エンコードした文字列をデコードします
   *
   * @param encodedCondition エンコードされた文字列
   * @return デコードした値
   * @throws CannotReverseToExpressionException If the format of encodedCondition is wrong.
   */
  String decodeCondition(String encodedCondition) throws CannotReverseToExpressionException;

  /**
   * 指定したグループに含まれるユーザのリレーションを取得します。
   *
   * @param groupIds グループのID一覧
   * @return ユーザリレーション一覧
   */
  List<GroupUserRelation> getStaticRelationsByGroupIds(Collection<Long> groupIds);
}
