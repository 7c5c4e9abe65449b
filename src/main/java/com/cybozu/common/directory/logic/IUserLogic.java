package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.exception.PasswordExpiredException;
import com.cybozu.common.directory.exception.PasswordLegacyException;
import com.cybozu.common.directory.exception.UserLockedOutException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ユーザーの基本情報及び検索結果を取得するためのAPIです。
 */
public interface IUserLogic {

  /**
   * 与えられたコードを元にユーザーを検索します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param code 見つけたいユーザーのコード
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return 発見された IUser オブジェクト
   */
  IUser getByCode(String serviceName, String code, Valid valid,
                  Removed removed);

  /**
   * 与えられたIDを元にユーザーを検索します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param id 見つけたいユーザーのID
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return 発見された IUser オブジェクト
   */
  IUser getById(String serviceName, long id, Valid valid, Removed removed);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param offset 結果の取得開始位置
   * @param limit 取得する結果の上限となる数
   * @return 条件にマッチした、ユーザーのリスト
   */
  List<IUser> get(String serviceName,
                  Valid valid, Removed removed, long offset, long limit);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param keySort ソート条件
   * @param order ソート順
   * @param offset 結果の取得開始位置
   * @param limit 取得する結果の上限となる数
   * @return 条件にマッチした、ユーザーのリスト
   */
  List<IUser> get(String serviceName, Valid valid, Removed removed, UserSortOrderKey keySort, Order order, long offset, long limit);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param codes 取得したいユーザーのコードのリスト
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param keySort ソート条件
   * @param order ソート順
   * @return 条件にマッチした、ユーザーのリスト
   */
  List<IUser> getByCodes(String serviceName, Collection<String> codes, Valid valid, Removed removed, UserSortOrderKey keySort, Order order);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param uids 取得したいユーザーのIDのリスト
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param keySort ソート条件
   * @param order ソート順
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByIds(String serviceName, Collection<Long> uids, Valid valid, Removed removed, UserSortOrderKey keySort, Order order);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param uids 取得したいユーザーのIDのリスト
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param keySort ソート条件
   * @param order ソート順
   * @param offset offset
   * @param limit limit
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByIds(String serviceName, Collection<Long> uids, Valid valid, Removed removed, UserSortOrderKey keySort, Order order, long offset, int limit);

  /**
   * 所属組織が存在しないユーザの一覧を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param orderKey 指定したカラムでソートする
   * @param order 昇順または降順の指定
   * @param offset 指定したオフセット行目から読み込む
   * @param limit 指定した件数取得する
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getIndependentUsers(String serviceName,
                                  Valid valid,
                                  Removed removed,
                                  UserSortOrderKey orderKey,
                                  Order order,
                                  long offset,
                                  long limit);


  /**
   * 指定した組織と役職にマッチするユーザーのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param orgId 組織ID
   * @param titleId 役職ID
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param orderKey 指定したカラムでソートする
   * @param order 昇順または降順の指定
   * @param offset 指定したオフセット行目から読み込む
   * @param limit 指定した件数取得する
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByOrgTitle(String serviceName, long orgId, long titleId, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit);

  /**
   * 与えられた条件にマッチするユーザーの範囲リストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param rangeSearchKey 範囲検索で使用するカラム
   * @param fromPrefix 範囲の開始となる前方一致の検索文字
   * @param toPrefix 範囲の終了となる前方一致の検索文字
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param orderKey 指定したカラムでソートする
   * @param order 昇順または降順の指定
   * @param offset 指定したオフセット行目から読み込む
   * @param limit 指定した件数取得する
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByRange(String serviceName,
                         PrefixSearchKey rangeSearchKey,
                         String fromPrefix,
                         String toPrefix,
                         Valid valid,
                         Removed removed,
                         UserSortOrderKey orderKey,
                         Order order,
                         long offset,
                         long limit);

  /**
   * 検索キーワードにマッチするユーザーのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param terms 検索キーワードのリスト
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param orderKey 指定したカラムでソートする
   * @param order 昇順または降順の指定
   * @param offset 指定したオフセット行目から読み込む
   * @param limit 指定した件数取得する
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByTerms(String serviceName,
                         Collection<String> terms,
                         Valid valid,
                         Removed removed,
                         UserSortOrderKey orderKey,
                         Order order,
                         long offset,
                         long limit);

  /**
   * 検索キーワードにマッチし、かつ指定された groupId のグループに含まれるユーザーのリストを、
   * 指定した offset, limit の分絞り込んで返します。
   *
   * @param serviceName serviceName
   * @param terms terms
   * @param groupId groupId
   * @param valid valid
   * @param removed removed
   * @param orderKey order key
   * @param order asc / desc
   * @param offset offset
   * @param limit limit
   * @return users
   */
  List<IUser> getByTermsWithGroup(String serviceName,
                                  Collection<String> terms,
                                  long groupId,
                                  Valid valid,
                                  Removed removed,
                                  UserSortOrderKey orderKey,
                                  Order order,
                                  long offset,
                                  long limit);

  /**
   * 検索キーワードにマッチし、かつ指定された orgIds の組織に含まれるユーザーのリストを、
   * 指定した offset, limit の分絞り込んで返します。
   *
   * @param serviceName serviceName
   * @param terms terms
   * @param orgIds orgIds
   * @param valid valid
   * @param removed removed
   * @param orderKey order key
   * @param order asc / desc
   * @param offset offset
   * @param limit limit
   * @return users
   */
  List<IUser> getByTermsWithOrgs(String serviceName,
                                 Collection<String> terms,
                                 Collection<Long> orgIds,
                                 Valid valid,
                                 Removed removed,
                                 UserSortOrderKey orderKey,
                                 Order order,
                                 long offset,
                                 long limit);

  /**
   * 与えられた条件にマッチする、IUserのリストを返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param groupCondition グループの条件
   * @return 条件にマッチしたユーザーの{@link IUser}のList
   */
  List<IUser> getByGroupCondition(String serviceName, GroupCondition groupCondition);

  /**
   * 指定した組織ID一覧のそれぞれに所属するユーザー数を取得し、Mapに入れて返します。
   *
   * @param serviceName serviceName
   * @param orgIds orgIds
   * @param valid valid
   * @param removed removed
   * @return 各組織IDが持つユーザー数
   */
  Map<Long, Long> countByOrgIds(String serviceName, Collection<Long> orgIds, Valid valid, Removed removed);

  /**
   * 与えられた条件にマッチする、IUserの数を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return 合致したユーザーの数
   */
  long count(String serviceName, Valid valid, Removed removed);

  /**
   * 所属組織が存在しないユーザーの数を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return 条件にマッチした、ユーザーの{@link IUser}の数
   */
  long countIndependentUsers(String serviceName, Valid valid, Removed removed);

  /**
   * 指定したグループ内のユーザー数を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param groupId カウントをしたいグループのID
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return groupIdに一致するグループ内のユーザーの合計数
   */
  long countByGroupId(String serviceName, long groupId, Valid valid, Removed removed);

  /**
   * 指定した組織内のユーザー数を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param orgId カウントをしたい組織のID
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return orgIdに一致する組織内のユーザーの合計数
   */
  long countByOrgId(String serviceName, long orgId, Valid valid, Removed removed);

  /**
   * 検索キーワードにマッチするユーザー数を返します。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param terms 検索キーワードの集合
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @return 検索キーワードにマッチしたユーザーの合計数
   */
  long countByTerms(String serviceName, Collection<String> terms, Valid valid, Removed removed);

  /**
   * 渡された平文のパスワードが正しいかを判定する
   *
   * @param user 判定対象のユーザー{@link IUser}
   * @param rawPassword 平文のパスワード
   * @return 正しければtrue
   * @throws PasswordExpiredException パスワードの有効期限が過ぎている場合
   * @throws PasswordLegacyException 旧形式のパスワードである場合
   * @throws UserLockedOutException ユーザーがロックアウトされている場合
   */
  boolean isCorrectPassword(IUser user, String rawPassword)
      throws PasswordExpiredException, PasswordLegacyException, UserLockedOutException;

  /**
   * 指定されたユーザーコードに対応するユーザーの平文パスワードを判定する
   *
   * @param userCode 判定対象のユーザーコード
   * @param rawPassword 平文のパスワード
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @return ユーザーの平文パスワードが正しいかどうかの bool 値。
   * @throws PasswordExpiredException パスワードの有効期限が過ぎている場合
   * @throws PasswordLegacyException 旧形式のパスワードである場合
   * @throws UserLockedOutException ユーザーがロックアウトされている場合
   */
  boolean isCorrectPassword(String userCode, String rawPassword, Valid valid) throws PasswordExpiredException, PasswordLegacyException,
                                                                                     UserLockedOutException;

  /**
   * 渡されたオブジェクトがビルトインユーザーであるかを判定する。
   *
   * @param user 判定対象のユーザーオブジェクト
   * @return ビルトインユーザーの場合はtrue、それ以外の場合はfalse
   */
  boolean isBuiltIn(IUser user);

  /**
   * 指定したユーザーが利用可能なユーザーかどうかの判定をする。
   *
   * @param serviceName サービス名
   * @param userId ユーザーID
   * @return true:利用可能 false:利用不可能
   */
  boolean isAvailableUser(String serviceName, long userId);

  /**
   * 指定したユーザーが利用可能なサービスの一覧を取得する。
   *
   * @param userId ユーザーID
   * @return サービス名の集合
   */
  Set<String> getAvailableServices(long userId);

  /**
   * 指定したグループに所属するユーザーの一覧を取得する。
   *
   * @param serviceName serviceName
   * @param groupId groupId
   * @param valid valid
   * @param removed removed
   * @param orderKey order key
   * @param order asc / desc
   * @param offset offset
   * @param limit limit
   * @return users
   */
  List<IUser> getByGroupId(String serviceName, long groupId, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit);

  /**
   * Returns the users that belong to one organization. Visibility for serviceName, the valid and
   * removed filters, the sort and the offset and limit paging work as in getByGroupId.
   */
  List<IUser> getByOrgId(String serviceName, long orgId, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit);

  /**
   * The batch form of getByOrgId, which takes several organization IDs. Unlike getByIds and
   * getByTermsAndIds, limit is a long here.
   */
  List<IUser> getByOrgIds(String serviceName, Collection<Long> orgIds, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit);

  /**
   * 検索条件をみたすユーザー群のうち，ユーザーIDを指定しユーザー情報を取得する。
   *
   * @param serviceName 操作対象のユーザーに対して何のサービス情報を見たいかを指定します。
   *                    本 API は、この値を元にして見える範囲のユーザーのみを返します。
   * @param terms 検索条件
   * @param ids 取得したいユーザーID群
   * @param valid ユーザーをどのような状態(有効or無効)で絞り込むかの判定
   * @param removed 削除済みユーザーを除くのかどうかの判定
   * @param orderKey 指定したカラムでソートする
   * @param order 昇順または降順の指定
   * @param offset 指定したオフセット行目から読み込む
   * @param limit 指定した件数取得する
   * @return users
   */
  List<IUser> getByTermsAndIds(String serviceName,
                               Collection<String> terms,
                               Collection<Long> ids,
                               Valid valid,
                               Removed removed,
                               UserSortOrderKey orderKey,
                               Order order,
                               long offset,
                               int limit);
}
