package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.OrganizationUserRelation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 組織に関するロジック API
 */
public interface IOrganizationLogic {
  /**
   * 組織一覧を取得します
   *
   * @param removed 削除済みかどうかの判定
   * @param offset 取得対象項目の開始位置を指定します。
   * @param limit 取得対象の組織情報の個数を指定します。
   * @param sortOrder ソート項目
   * @param order オーダー順
   * @return 組織一覧を表す List オブジェクト
   */
  List<IOrganization> get(Removed removed, long offset, long limit, SortOrderKey sortOrder, Order order);

  /**
   * 組織の数を取得します。
   *
   * @param removed 削除済みかどうかの判定
   * @return 組織の数
   */
  long count(Removed removed);

  /**
   * 指定した組織の直接の子供の数を取得します。
   *
   * @param organizationId 取得対象となる組織ID
   * @param removed 削除済みかどうかの判定
   * @return 子供数
   */
  long countChildren(long organizationId, Removed removed);

  /**
   * countChildrenのバッチ処理版です。
   *
   * @param organizationIds 取得対象となる組織ID一覧
   * @param removed 削除済みかどうかの判定
   * @return 組織IDをキーとして、それぞれの子供の数を格納した Map オブジェクト
   */
  Map<Long, Long> getOrgChildrenCount(Collection<Long> organizationIds, Removed removed);

  /**
   * 検索条件にヒットする組織の数を取得します。
   *
   * @param terms 検索キーワード
   * @param removed 削除済みかどうかの判定
   * @return 指定された条件にヒットする組織の数
   */
  long countByTerms(Collection<String> terms, Removed removed);

  /**
   * 引数で指定した organization の親 organization を全て取得します。
   *
   * @param organizationId 取得対象の組織ID
   * @return ヒットした親組織一覧を表す List オブジェクト
   */
  List<IOrganization> getParents(long organizationId);

  /**
   * 指定された組織の子組織を直下のみでなく下位階層含めすべて取得します。
   *
   * @param organizationId 子組織を取得する組織のID
   * @param sortOrder ソート項目
   * @param order 昇順降順
   * @return ヒットした組織を表す、 IOrganizationのリスト
   */
  List<IOrganization> getChildren(long organizationId, SortOrderKey sortOrder, Order order);

  /**
   * 指定された組織の子組織を階層の深さを指定して取得します。
   *
   * @param organizationId 取得対象の組織ID
   * @param depth 取得対象組織階層の深さを指定します。
   *              例えば、ここに1を指定すると、その組織の直接の子組織のみが取得できます。
   * @param sortOrder ソート項目
   * @param order 昇順降順
   * @return ヒットした組織を表す、 IOrganizationのリスト
   */
  List<IOrganization> getChildren(long organizationId, int depth, SortOrderKey sortOrder, Order order);

  /**
   * 組織コードを指定して組織情報を取得します。
   * このメソッドにより取得する組織情報は、削除済み組織も対象となります。
   *
   * @param code 取得対象の組織コード
   * @return ヒットした組織(削除済であるかどうかを問わず、ヒットした場合は返ってきます)、もしくは null (ヒットしなかった場合)
   */
  IOrganization getByCode(String code);

  /**
   * ID を指定して組織情報を取得します。
   *
   * @param id 取得対象の組織ID
   * @return 組織オブジェクト
   */
  IOrganization getById(long id);

  /**
   * 特殊組織 root 組織情報を取得します。
   *
   * @return root 組織情報
   */
  IOrganization getRoot();

  /**
   * ユーザーIDを指定して優先組織を1件取得します。
   *
   * @param id ユーザーID
   * @return 組織オブジェクト
   */
  IOrganization getPriorityByUserId(long id);

  /**
   * 組織コード一覧を指定して組織一覧情報を取得します。
   *
   * @param codes 取得対象の組織コード一覧
   * @param removed 組織取得の削除済み対応状況
   * @param sortOrder ソート項目
   * @param order 昇順降順
   * @return 取得された組織一覧
   */
  List<IOrganization> getByCodes(Collection<String> codes, Removed removed, SortOrderKey sortOrder, Order order);

  /**
   * 組織ID一覧を指定して組織情報一覧を取得します。
   *
   * @param ids 取得対象の組織IDリスト
   * @param removed 組織取得の削除済み対応状況
   * @param sortOrder ソート項目
   * @param order 昇順降順
   * @return 組織一覧
   */
  List<IOrganization> getByIds(Collection<Long> ids, Removed removed, SortOrderKey sortOrder, Order order);

  /**
   * user の直接所属する organization 一覧を取得します。
   *
   * @param userId ユーザーID
   * @param removed Organizationを取得する際の削除済みの対応状況
   * @param orderKey 返される配列のソート項目
   * @param order 返される配列の順序
   * @return 取得された Organization の配列
   */
  List<IOrganization> getByUserId(long userId, Removed removed, SortOrderKey orderKey, Order order);

  /**
   * 検索キーワード一覧を指定して、ヒットする組織一覧を取得します。
   *
   * @param terms 検索キーワード
   * @param removed Organizationを取得する際の削除済み対応状況
   * @param offset 結果の取得を開始する位置
   * @param limit 取得される結果の数の上限
   * @param sortOrder ソート項目
   * @param order 昇順降順
   * @return ヒットした組織情報
   */
  List<IOrganization> getByTerms(Collection<String> terms, Removed removed, long offset, long limit, SortOrderKey sortOrder, Order order);

  /**
   * 渡されたオブジェクトがビルトイン組織であるかを判定する。
   *
   * @param organization 判定対象の組織オブジェクト
   * @return ビルトイン組織の場合はtrue、それ以外の場合はfalse
   */
  boolean isBuiltIn(IOrganization organization);

  /**
   * 指定したchildIdの組織がparentIdの組織の子孫組織であるかどうかを判定します。
   *
   * @param childId 子の組織ID
   * @param parentId 親の組織ID
   * @return 子孫組織であればtrue、それ以外の場合はfalse
   */
  boolean isChildOf(long childId, long parentId);

  /**
   * 組織の階層ID(hierarchy_id)を文字列に変換します。
   *
   * @param hierarchyId 組織の階層ID
   * @return 階層IDを表す文字列
   */
  String encodeHierarchyId(long hierarchyId);

  /**
   * encodeHierarchyIdの逆変換です。
   *
   * @param hierarchyId 階層IDを表す文字列
   * @return 組織の階層ID(hierarchy_id)
   */
  long decodeHierarchyId(String hierarchyId);

  /**
   * 指定した組織の親子組織の階層を組織コードごとに/で区切って連結し、それを返します。
   *
   * @param childOrg 階層を作成する対象の組織
   * @return 組織の階層を組織コードごとに/で区切ってつないだ、人が可読可能な文字列
   */
  String encodeHierarchyPath(IOrganization childOrg);

  /**
   * hierarchy_pathの情報(組織A/組織B/..)をリストに変換します。
   *
   * @param hierarchy hierarchy_pathの値(組織A/組織B/..)
   * @return IOrganizationのリスト
   */
  List<IOrganization> decodeHierarchyPath(String hierarchy);

  /**
   * 複数の組織IDから組織のユーザとのリレーション一覧を取得する
   *
   * @param organizationIds orgId
   * @return 組織-ユーザリレーションの {@link List}
   */
  List<OrganizationUserRelation> getRelationsByOrgIds(Collection<Long> organizationIds);
}
