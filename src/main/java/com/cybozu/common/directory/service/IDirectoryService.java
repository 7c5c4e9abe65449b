package com.cybozu.common.directory.service;

import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.GroupUserRelation;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.entity.OrganizationUserRelation;
import com.cybozu.common.directory.exception.CannotReverseToExpressionException;
import com.cybozu.common.directory.exception.IllegalGroupTypeQueryException;
import com.cybozu.common.directory.exception.IllegalKeyOperatorPairException;
import com.cybozu.common.directory.exception.InvalidQueryParameterException;
import com.cybozu.common.directory.exception.NonExistentEntityCodeException;
import com.cybozu.common.directory.exception.PasswordExpiredException;
import com.cybozu.common.directory.exception.PasswordLegacyException;
import com.cybozu.common.directory.exception.UserLockedOutException;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.util.CustomItemType;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * データベース用ディレクトリ情報クエリ代行。
 */
public interface IDirectoryService {
  /**
   * Code からユーザ情報を取得する
   * 
   * @param userCode
   *          ユーザコード
   * @param valid
   *          有効/無効
   * @param removed
   *          削除済/未削除
   * @return user
   */
  IUser getUserByCode(String userCode, Valid valid, Removed removed);

  /**
   * ID からユーザ情報を取得する
   * 
   * @param userId
   *          ユーザID
   * @param valid
   *          有効/無効
   * @param removed
   *          削除済/未削除
   * @return user
   */
  IUser getUserById(long userId, Valid valid, Removed removed);

  /**
   * ユーザ情報を取得する
   * 
   * @param valid
   *          有効/無効
   * @param removed
   *          削除済/未削除
   * @param sortOrderKey
   *          ソートキー
   * @param order
   *          ソート順
   * @param offset
   *          取得開始行
   * @param limit
   *          取得件数上限
   * @return Users
   */
  List<IUser> getUsers(Valid valid, Removed removed, UserSortOrderKey sortOrderKey,
      Order order, long offset, long limit);

  /**
   * Lookup by a collection of codes; the result order follows the sort key and order arguments,
   * not the order of the input collection.
   */
  List<IUser> getUsersByCodes(Collection<String> userCodes, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order);

  /**
   * Same lookup keyed by numeric ids; the overload below adds offset and limit paging.
   */
  List<IUser> getUsersByIds(Collection<Long> userIds, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order);

  /**
   * This overload pages with offset and an int limit, unlike the long limit used by most other
   * list queries here.
   */
  List<IUser> getUsersByIds(Collection<Long> userIds, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order, long offset, int limit);

  /**
   * Returns only users counted by countIndependentUsers, paged by offset and limit.
   */
  List<IUser> getIndependentUsers(Valid valid, Removed removed, UserSortOrderKey sortOrderKey,
      Order order, long offset, long limit);

  /**
   * Paged by offset and limit; countUsersByGroupId gives the matching total for building pages.
   */
  List<IUser> getUsersByGroupId(long groupId, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * @param organizationId
   * @param valid
   * @param removed
   * @param sortOrderKey
   *          ソートキー. nullならば, institution のsequence_no 順.
   * @param order
   * @param offset
   * @param limit
   * @return List<IUser>
   */
  List<IUser> getUsersByOrganizationId(long organizationId, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * 組織-役職からユーザを検索する.
   * 
   * @param organizationId
   * @param titleId
   * @param valid
   * @param removed
   * @param sortOrderKey
   * @param order
   * @param offset
   * @param limit
   */
  List<IUser> getUsersByOrganizationTitle(long organizationId, long titleId, Valid valid,
      Removed removed, UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * @param organizationIds
   * @param valid
   * @param removed
   * @param sortOrderKey
   *          ソートキー. null の場合は, institution のsequence_no 順.
   * @param order
   * @param offset
   * @param limit
   * @return List<IUser>
   */
  List<IUser> getUsersByOrganizationIds(Collection<Long> organizationIds, Valid valid,
      Removed removed, UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * @param searchKey
   * @param fromPrefix
   * @param toPrefix
   * @param valid
   * @param removed
   * @param sortOrderKey
   * @param order
   * @param offset
   * @param limit
   * @return ユーザのリストを返す
   */
  List<IUser> getUsersByPrefix(PrefixSearchKey searchKey, String fromPrefix, String toPrefix, Valid valid,
      Removed removed, UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * 検索。 指定の検索文字列をLIKE "%...?...%" し、結果を[ソートキー]順で返す。
   * 
   * @param searchStrings
   *          検索文字列
   * @param valid
   *          有効/無効
   * @param removed
   *          削除済/未削除
   * @param sortOrderKey
   *          ソートキー
   * @param order
   *          ソート順
   * @param offset
   *          取得開始行
   * @param limit
   *          取得件数上限
   * @return 対象ユーザ
   */
  List<IUser> getUsersByTerms(Collection<String> searchStrings, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * Combines the term search with an id filter; limit is an int here while the other term searches
   * take a long.
   */
  List<IUser> getUsersByTermsAndIds(Collection<String> searchStrings, Collection<Long> userIds,
      Valid valid, Removed removed, UserSortOrderKey sortOrderKey, Order order, long offset, int limit);

  /**
   * @param searchStrings
   * @param groupId
   * @param valid
   * @param removed
   * @param sortOrderKey
   * @param order
   * @param offset
   * @param limit
   * @return ユーザのリストを返す
   */
  List<IUser> getUsersByTermsWithGroup(Collection<String> searchStrings, long groupId,
      Valid valid, Removed removed, UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * The row bounds are offset and limit here; limit is a row count, not an end row.
   */
  List<IUser> getUsersByTermsWithOrganizations(Collection<String> terms,
      Collection<Long> organizationIds, Valid valid, Removed removed,
      UserSortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * @param organizationIds
   * @param valid
   * @param removed
   * @return key が organizationId, value が user数のmap
   */
  Map<Long, Long> countUsersByOrganizationIds(Collection<Long> organizationIds, Valid valid,
      Removed removed);

  /**
   * Total for getUsers with the same valid and removed filters, used to size paging.
   */
  long countUsers(Valid valid, Removed removed);

  /**
   * Total matching getIndependentUsers.
   */
  long countIndependentUsers(Valid valid, Removed removed);

  /**
   * Total matching getUsersByGroupId.
   */
  long countUsersByGroupId(long groupId, Valid valid, Removed removed);

  /**
   * Total matching getUsersByOrganizationId; countUsersByOrganizationIds does the same for many
   * organizations in one call.
   */
  long countUsersByOrganizationId(long organizationId, Valid valid, Removed removed);

  /**
   * Total matching getUsersByTerms.
   */
  long countUsersByTerms(Collection<String> searchStrings, Valid valid, Removed removed);

  /**
   * Code で検索してパスワードチェック, ロックアウトチェック, 有効チェック
   * 
   * @param userCode
   *          ユーザコード
   * @param password
   *          パスワード
   * @param valid
   *          有効/無効
   * @return OK/NG
   */
  boolean authenticate(String userCode, String password, Valid valid)
      throws PasswordExpiredException, PasswordLegacyException, UserLockedOutException;

  /**
   * Built-in users are a fixed set; callers use this to tell them apart from ordinary users.
   */
  boolean isBuiltInUser(IUser user);

  /**
   * 指定したサービスでユーザーが利用可能か調べる
   * 
   * @param service
   *          サービス名
   * @param userId
   *          ユーザーID
   * @return 使用可能ならば 1:true
   */
  boolean isAvailableUser(String service, long userId);

  // org

  List<IOrganization> getOrganizations(Removed removed, long offset, long limit,
      SortOrderKey sortOrderKey, Order order);

  /**
   * @param organizationId
   * @param sortOrderKey
   *          ソートキー. null の場合は, institution のsequence_no 順.
   * @param order
   * @return IOrganizationに対する、直下の子シーケンス.
   */
  List<IOrganization> getChildren(long organizationId, SortOrderKey sortOrderKey, Order order);

  /**
   * Overload with a depth argument; the variant without depth returns every descendant, not only
   * the direct children.
   */
  List<IOrganization> getChildren(long organizationId, int depth, SortOrderKey sortOrderKey,
      Order order);

  /**
   * Total for getOrganizations with the same removed filter.
   */
  long countOrganizations(Removed removed);

  /**
   * Total matching getOrganizationsByTerms.
   */
  long countOrganizationsByTerms(Collection<String> searchStrings, Removed removed);

  /**
   * Counts direct children only; getOrgChildrenCount returns the same count for many ids as a map.
   */
  long countChildren(long organizationId, Removed removed);

  /**
   * Returns the ancestors of the given organization.
   */
  List<IOrganization> getParents(long organizationId);

  /**
   * @param organizationCode
   * @return code で検索.
   */
  IOrganization getOrganizationByCode(String organizationCode);

  /**
   * @param organizationId
   * @return id で検索.
   */
  IOrganization getOrganizationById(long organizationId);

  /**
   * @return institution Table にある 先頭データを返す.
   */
  IOrganization getRootOrganization();

  /**
   * Returns the one organization treated as the user's primary, out of all those returned by
   * getOrganizationsByUserId.
   */
  IOrganization getPriorOrganizationByUserId(long userId);

  List<IOrganization> getOrganizationsByCodes(Collection<String> organizationCodes,
      Removed removed, SortOrderKey sortOrderKey, Order order);

  List<IOrganization> getOrganizationsByIds(Collection<Long> organizationIds, Removed removed,
      SortOrderKey sortOrderKey, Order order);

  /**
   * @param userId
   * @param removed
   * @return List<IOrganization> UserId で検索.
   */
  List<IOrganization> getOrganizationsByUserId(long userId, Removed removed,
      SortOrderKey sortOrderKey, Order order);

  /**
   * Row bounds come before the sort arguments here, unlike the user searches where they come last.
   */
  List<IOrganization> getOrganizationsByTerms(Collection<String> terms, Removed removed,
      long offset, long limit, SortOrderKey sortOrderKey, Order order);

  /**
   * Hierarchy test between two organization ids.
   */
  boolean isChildOf(long organizationId, long parentId);

  /**
   * Built-in organizations are a fixed set, told apart from ordinary ones by this check.
   */
  boolean isBuiltInOrganization(IOrganization organization);

  /**
   * Map key is the organization id and the value is its child count.
   */
  Map<Long, Long> getOrgChildrenCount(Collection<Long> organizationIds, Removed removed);

  // group

  List<IGroup> getGroups(GroupType groupType, Published published, Removed removed,
      SortOrderKey sortOrderKey, Order order, long offset, long limit);

  /**
   * Single lookup by code; it takes no type, published or removed filter.
   */
  IGroup getGroupByCode(String code);

  /**
   * Single lookup by id; it takes no filters.
   */
  IGroup getGroupById(long groupId);

  /**
   * The filters narrow the result, so a code given in the input may be absent from the returned
   * list.
   */
  List<IGroup> getGroupsByCodes(Collection<String> codes, GroupType groupType, Published published,
      Removed removed, SortOrderKey sortOrderKey, Order order);

  /**
   * Same as the code lookup but keyed by ids.
   */
  List<IGroup> getGroupsByIds(Collection<Long> groupIds, GroupType groupType, Published published,
      Removed removed, SortOrderKey sortOrderKey, Order order);

  /**
   * @param userId
   * @param groupType
   * @param published
   * @param removed
   * @return ユーザの所属するグループのリストを返す
   */
  List<IGroup> getGroupsByUserId(long userId, GroupType groupType, Published published,
      Removed removed, SortOrderKey sortOrderKey, Order order);

  /**
   * Row bounds come before the filter and sort arguments here.
   */
  List<IGroup> getGroupsByTerms(Collection<String> terms, long offset, long limit,
      GroupType groupType, Published published, Removed removed, SortOrderKey sortOrderKey,
      Order order);

  /**
   * Total for getGroups with the same filters.
   */
  long countGroups(GroupType groupType, Published published, Removed removed);

  /**
   * Total matching getGroupsByTerms.
   */
  long countGroupsByTerms(Collection<String> terms, GroupType groupType, Published published,
      Removed removed);

  /**
   * Overload by id; the next one takes the group object.
   */
  boolean belongsToGroup(long userId, long groupId);

  /**
   * Overload taking the group itself, which lets the check use group details beyond the id.
   */
  boolean belongsToGroup(long userId, IGroup group);

  /**
   * Built-in groups are a fixed set, told apart from ordinary ones by this check.
   */
  boolean isBuiltInGroup(IGroup group);

  // title

  /**
   * 役職Codeから役職取得
   * 
   * @return ITitle
   */
  ITitle getTitleByCode(String titleCode);

  /**
   * 役職IDから役職取得
   * 
   * @return ITitle
   */
  ITitle getTitleById(long titleId);

  /**
   * Title the user holds within that one organization.
   */
  ITitle getTitleByOrganizationUser(long organizationId, long userId);

  /**
   * Result order comes from the sort arguments, not from the order of the input.
   */
  List<ITitle> getTitlesByCodes(Collection<String> codes, SortOrderKey sortOrderKey, Order order);

  /**
   * Same as the code lookup but keyed by ids.
   */
  List<ITitle> getTitlesByIds(Collection<Long> ids, SortOrderKey sortOrderKey, Order order);

  /**
   * Takes both a boolean includeNoTitle, which says whether the "no title" title is included, and
   * a Removed filter.
   */
  List<ITitle> getTitlesByRemoveStatus(boolean includeNoTitle, Removed removed, long offset,
      long limit, SortOrderKey sortOrderKey, Order order);

  /**
   * 組み込み役職の有無
   * 
   * @param title
   * @return true:組み込み役職付き, false:組み込み役職なし
   */
  boolean isBuiltInTitle(ITitle title);

  /**
   * MIME-Type対応拡張
   * 
   * @param mimeTypes
   */
  @Deprecated
  void addMimeTypes(String mimeTypes);

  /**
   * Deprecated along with the other MIME and domain-level calls; IDomainService declares the same
   * methods.
   */
  @Deprecated
  String getContentType(File file);

  /**
   * Lookup by file name alone, without the file.
   */
  @Deprecated
  String getContentType(String fileName);

  /**
   * Deprecated; IDomainService.getPasswordPolicy returns the same type.
   */
  @Deprecated
  IPasswordPolicy getPasswordPolicy();

  /**
   * Encode and decode convert group conditions between their stored form and an expression;
   * encoding checks the query and entity codes and throws when they are not valid.
   */
  String encodeGroupCondition(String condition) throws InvalidQueryParameterException,
      IllegalGroupTypeQueryException, NonExistentEntityCodeException,
      IllegalKeyOperatorPairException;

  /**
   * Throws when a stored condition cannot be turned back into an expression.
   */
  String decodeGroupCondition(String condition) throws CannotReverseToExpressionException;

  /**
   * The userId overload replaces the deprecated no-argument one.
   */
  Set<String> getAvailableServices(long userId);

  /**
   * Deprecated; IDomainService.getAvailableServices takes no argument.
   */
  @Deprecated
  Set<String> getAvailableServices();

  /**
   * Deprecated; IDomainService.getCompanyInfo returns the same type.
   */
  @Deprecated
  CompanyInfoDto getCompanyInfo();

  /**
   * Deprecated; IDomainService.getFqdn replaces it.
   */
  @Deprecated
  String getFqdn();

  /**
   * Tells whether a certificate has been issued for the user.
   */
  boolean isCertificateIssued(IUser user);

  List<CustomItemDto> getAllCustomItems(Published published, Editable editable);

  List<CustomItemDto> getCustomItemsByType(Published published, Editable editable,
      CustomItemType itemType);

  /**
   * Returns values of all custom items for the users; the next method narrows it to given items.
   */
  List<CustomItemValueDto> getCustomItemValuesByUserIds(Collection<Long> userIds);

  /**
   * Narrows the value lookup to the given item ids.
   */
  List<CustomItemValueDto> getCustomItemValuesByUserIdsItemIds(Collection<Long> userIds,
      Collection<Long> itemIds);

  /**
   * Relations for static groups only, as the name states.
   */
  List<GroupUserRelation> getStaticGroupUserRelationsByGroupIds(Collection<Long> groupIds);

  /**
   * Each relation links one organization to one user.
   */
  List<OrganizationUserRelation> getOrgUserRelationsByOrgIds(Collection<Long> organizationIds);
}
