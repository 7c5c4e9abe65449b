/*
 * Acts as a facade for directory data: nearly every public query hands its arguments to one of
 * several injected logic objects or a MIME type service and returns that object's result
 * unchanged. The collaborators arrive through setter methods, and the application context through
 * a @Binding field, so each must be set before the methods that use it are called. Most user
 * lookups and counts also pass a service name that getServiceName derives from the context,
 * turning two listed names into null. The one method with logic of its own, isCertificateIssued,
 * runs two SQL queries on a connection from the directory database service.
 */
package com.cybozu.common.directory.service.impl;

import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.sql.ps.StatementFactory;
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
import com.cybozu.common.directory.logic.IAvailableServiceLogic;
import com.cybozu.common.directory.logic.ICustomItemLogic;
import com.cybozu.common.directory.logic.IGroupLogic;
import com.cybozu.common.directory.logic.IOrganizationLogic;
import com.cybozu.common.directory.logic.ISettingsLogic;
import com.cybozu.common.directory.logic.ITitleLogic;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.cybozu.common.directory.service.IDirectoryService;
import com.cybozu.common.directory.util.CustomItemType;
import com.cybozu.common.file.MimetypesService;
import com.cybozu.common.util.CyDECUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * Implements IDirectoryService with no state of its own besides the injected collaborators and the
 * context, so its behaviour depends wholly on what they return.
 */
public class DirectoryServiceImpl implements IDirectoryService {
	
    /**
     * Service names that getServiceName replaces with null. ArrayUtils.contains compares with
     * equals, so a match must be exact and case-sensitive. A null name from CyDECUtil matches no
     * entry here and is returned as null anyway.
     */
    private static final String[] ABSOLUTE_SERVICES = {"slash", "izumo"};

	// 提供するサービス
	private IUserLogic userLogic;
	/**
	 * Like userLogic above, each collaborator is filled only by its setter below and none is
	 * checked for null, so calling a method whose collaborator was never set fails with a
	 * NullPointerException.
	 */
	private IGroupLogic groupLogic;
	private IOrganizationLogic orgLogic;
	private ITitleLogic titleLogic;
	private ISettingsLogic settingsLogic;
	private ICustomItemLogic customItemLogic;
	private MimetypesService mimetypesService;
	private IAvailableServiceLogic availableServiceLogic;
	
	/**
	 * DIコンテナによって自動的に値がセットされる。
	 */
	@Binding
	private Context context;
	
	/**
	 * Contextから cy-dec 形式のサービス名を取得
	 * @return {@link IUserLogic#get(String, com.cybozu.common.directory.Valid, com.cybozu.common.directory.Removed, UserSortOrderKey, Order, long, long)}などメソッド引数に指定するサービス名。
	 */
	private String getServiceName() {
		// Reads context.getApplicationName() on every call, so nothing is cached and the result
		// follows whatever the context reports at that moment. A null context throws a
		// NullPointerException here.
		String service = CyDECUtil.getServiceName(context.getApplicationName());
        // Returns null for a name listed in ABSOLUTE_SERVICES and the name itself otherwise. For
        // example, a result equal to the second entry becomes null, while any other string reaches
        // the user logic unchanged.
        return ArrayUtils.contains(ABSOLUTE_SERVICES, service) ? null : service;
	}
	
	/**
	 * Checks membership by ids. The overload further down takes an IGroup instead and calls the
	 * matching belongsTo overload.
	 */
	public boolean belongsToGroup(long userId, long groupId) {
		return this.groupLogic.belongsTo(userId, groupId);
	}
	
	public Map<Long, Long> countUsersByOrganizationIds(
			Collection<Long> orgIds, Valid valid, Removed removed) {
		// Passes the context-derived service name first, as most user queries here do, and hands
		// the user logic's map back as is.
		return this.userLogic.countByOrgIds(getServiceName(), orgIds, valid, removed);
	}
	
	public boolean authenticate(String userCode, String password, Valid valid)
			throws PasswordExpiredException, PasswordLegacyException, UserLockedOutException {
		// Unlike the user lookups, this sends no service name. When the password check throws one
		// of the declared exceptions, the exception propagates to the caller unchanged.
		return this.userLogic.isCorrectPassword(userCode, password, valid);
	}
	
	public List<IOrganization> getOrganizations(Removed removed, long offset, long limit,
			SortOrderKey sortKey, Order order) {
		return this.orgLogic.get(removed, offset, limit, sortKey, order);
	}
	
	public long countOrganizations(Removed removed) {
		return this.orgLogic.count(removed);
	}
	
	public long countOrganizationsByTerms(
			Collection<String> terms, Removed removed) {
		return this.orgLogic.countByTerms(terms, removed);
	}
	
	public List<IOrganization> getParents(long orgId) {
		return this.orgLogic.getParents(orgId);
	}
	
	public List<IOrganization> getChildren(long orgId, SortOrderKey sortKey,
			Order order) {
		return this.orgLogic.getChildren(orgId, sortKey, order);
	}
	
	/**
	 * Overload that adds a level argument, passed straight to the organization logic's matching
	 * getChildren overload.
	 */
	public List<IOrganization> getChildren(long orgId, int level,
			SortOrderKey sortKey, Order order) {
		return this.orgLogic.getChildren(orgId, level, sortKey, order);
	}
	
	public IOrganization getOrganizationByCode(String orgCode) {
		return this.orgLogic.getByCode(orgCode);
	}
	
	public IOrganization getOrganizationById(long orgId) {
		return this.orgLogic.getById(orgId);
	}
	
	public IOrganization getRootOrganization() {
		return this.orgLogic.getRoot();
	}
	
	public IOrganization getPriorOrganizationByUserId(long userId) {
		// The service method says Prior while the logic method says Priority. Both take only the
		// user id.
		return this.orgLogic.getPriorityByUserId(userId);
	}
	
	public List<IOrganization> getOrganizationsByCodes(
			Collection<String> orgCodes, Removed removed, SortOrderKey sortKey,
			Order order) {
		return this.orgLogic.getByCodes(orgCodes, removed, sortKey, order);
	}
	public List<IOrganization> getOrganizationsByIds(Collection<Long> orgIds,
			Removed removed, SortOrderKey sortKey, Order order) {
		return this.orgLogic.getByIds(orgIds, removed, sortKey, order);
	}
	public List<IOrganization> getOrganizationsByUserId(long userId,
			Removed removed, SortOrderKey sortKey, Order order) {
		return this.orgLogic.getByUserId(userId, removed, sortKey, order);
	}
	public List<IOrganization> getOrganizationsByTerms(Collection<String> terms,
			Removed removed, long offset, long limit, SortOrderKey sortKey,
			Order order) {
		return this.orgLogic.getByTerms(terms, removed, offset, limit, sortKey, order);
	}
	
	public boolean isChildOf(long organizationId, long parentId) {
		return this.orgLogic.isChildOf(organizationId, parentId);
	}
	
	public List<IGroup> getGroups(GroupType type, Published published,
			Removed removed, SortOrderKey sortKey, Order order, 
			long offset, long limit) {
		return this.groupLogic.get(type, published, removed, sortKey, order, offset, limit);
	}
	
	public IGroup getGroupByCode(String groupCode) {
		return this.groupLogic.getByCode(groupCode);
	}
	public IGroup getGroupById(long groupId) {
		return this.groupLogic.getById(groupId);
	}
	
	public List<IGroup> getGroupsByCodes(Collection<String> groupCodes,
			GroupType type, Published published,Removed removed, 
			SortOrderKey sortKey, Order order) {
		return this.groupLogic.getByCodes(groupCodes, type, published, removed, sortKey, order);
	}
	
	public List<IGroup> getGroupsByIds(Collection<Long> groupIds,
			GroupType type, Published published,Removed removed, 
			SortOrderKey sortKey, Order order) {
		return this.groupLogic.getByIds(groupIds, type, published, removed, sortKey, order);
	}
	
	public List<IGroup> getGroupsByUserId(long userId,GroupType type,
			Published published, Removed removed,
			SortOrderKey sortKey, Order order) {
		return this.groupLogic.getByUserId(userId, type, published, removed, 
				sortKey, order);
	}
	
	public List<IGroup> getGroupsByTerms(Collection<String> terms, 
			long offset, long limit, GroupType type,
			Published published, Removed removed, 
			SortOrderKey sortKey, Order order) {
		return this.groupLogic.getByTerms(terms, offset, limit, type, 
				published, removed, sortKey, order);
	}
	
	public long countGroups(GroupType type, Published published, Removed removed) {
		return this.groupLogic.count(type, published, removed);
	}
	
	public long countGroupsByTerms(Collection<String> terms, 
			GroupType type, Published published, Removed removed) {
		return this.groupLogic.countByTerms(terms, type, published, removed);
	}
	
	public ITitle getTitleByCode(String titleCode) {
		return this.titleLogic.getByCode(titleCode);
	}
	public ITitle getTitleById(long titleId) {
		return this.titleLogic.getById(titleId);
	}
	public ITitle getTitleByOrganizationUser(long orgId, long userId) {
		return this.titleLogic.getByOrgUser(orgId, userId);
	}
	public List<ITitle> getTitlesByCodes(Collection<String> titleCodes,
			SortOrderKey sortKey, Order order) {
		return this.titleLogic.getByCodes(titleCodes, sortKey, order);
	}
	public List<ITitle> getTitlesByIds(Collection<Long> titleIds,
			SortOrderKey sortKey, Order order) {
		return this.titleLogic.getByIds(titleIds, sortKey, order);
	}
	public List<ITitle> getTitlesByRemoveStatus(boolean includeNoTitle, 
			Removed removed, long offset, long limit, SortOrderKey sortKey,
			Order order) {
		return this.titleLogic.getByRemoveStatus(includeNoTitle, removed, offset, 
				limit, sortKey, order);
	}
	
	/**
	 * The MIME type methods forward to mimetypesService with no checks of their own, overloading
	 * getContentType for a File or a file name.
	 */
	public void addMimeTypes(String mimeTypeStr) {
		this.mimetypesService.addMimeTypes(mimeTypeStr);
	}
	public String getContentType(File file) {
		return this.mimetypesService.getContentType(file);
	}
	public String getContentType(String fileName) {
		return this.mimetypesService.getContentType(fileName);
	}
	
	public IPasswordPolicy getPasswordPolicy() {
		return this.settingsLogic.getPasswordPolicy();
	}
	
	public boolean isBuiltInUser(IUser user) {
		return this.userLogic.isBuiltIn(user);
	}
	
	public boolean isBuiltInOrganization(IOrganization org) {
		return this.orgLogic.isBuiltIn(org);
	}
	
	public boolean isBuiltInGroup(IGroup group) {
		return this.groupLogic.isBuiltIn(group);
	}
	
	public boolean isBuiltInTitle(ITitle title) {
		return this.titleLogic.isBuiltIn(title);
	}
	
	/**
	 * Takes the service name from the caller rather than from getServiceName, so the
	 * ABSOLUTE_SERVICES mapping does not apply here.
	 */
	public boolean isAvailableUser(String service, long userId) {
		return this.userLogic.isAvailableUser(service, userId);
	}
	
	public IUser getUserByCode(String userCode, Valid valid, Removed removed) {
		// From here on, user lookups and counts pass getServiceName() as the first argument, so
		// their results depend on the application named in the context.
		return this.userLogic.getByCode(getServiceName(), userCode, valid, removed);
	}
	public IUser getUserById(long userId, Valid valid, Removed removed) {
		return this.userLogic.getById(getServiceName(), userId, valid, removed);
	}
	public List<IUser> getUsersByCodes(Collection<String> userCodes, Valid valid, Removed removed, 
			UserSortOrderKey sortKey, Order order) {
		return this.userLogic.getByCodes(getServiceName(), userCodes, valid, removed, sortKey, order);
	}
	
	public List<IUser> getUsersByIds(Collection<Long> userIds, Valid valid, Removed removed, 
			UserSortOrderKey sortKey, Order order) {
		return this.userLogic.getByIds(getServiceName(), userIds, valid, removed, sortKey, order) ;
	}
	
	public List<IUser> getIndependentUsers(Valid valid, Removed removed, 
			UserSortOrderKey sortKey, Order order, long offset, long limit) {
		return this.userLogic.getIndependentUsers(getServiceName(), valid, removed, 
				sortKey, order, offset, limit);
	}
	public List<IUser> getUsersByOrganizationTitle(long orgId, long titleId, 
			Valid valid, Removed removed, UserSortOrderKey sortKey, Order order,
			long offset, long limit) {
		return this.userLogic.getByOrgTitle(getServiceName(), orgId, titleId, valid, removed, 
				sortKey, order, offset, limit);
	}
	
	/**
	 * Delegates to the user logic's getByRange, passing fromStr and toStr through as the two ends
	 * together with the chosen prefix key.
	 */
	public List<IUser> getUsersByPrefix(PrefixSearchKey searchKey, String fromStr,
			String toStr, Valid valid, Removed removed,
			UserSortOrderKey sortKey, Order order, long offset, long limit) {
		return this.userLogic.getByRange(getServiceName(), searchKey, fromStr, toStr, valid, removed, 
				sortKey, order, offset, limit);
	}
	
	public List<IUser> getUsersByTerms(Collection<String> terms, Valid valid, 
			Removed removed, UserSortOrderKey sortKey, Order order,
			long offset, long limit) {
		return this.userLogic.getByTerms(getServiceName(), terms, valid, removed, 
				sortKey, order, offset, limit);
	}
	
	public List<IUser> getUsersByTermsWithGroup(Collection<String> terms,
			long groupId, Valid valid, Removed removed,
			UserSortOrderKey sortKey, Order order, long offset, long limit) {
		return this.userLogic.getByTermsWithGroup(getServiceName(), terms, groupId, valid, removed, 
				sortKey, order, offset, limit);
	}
	
	public List<IUser> getUsersByTermsWithOrganizations(
			Collection<String> terms, Collection<Long> orgIds, Valid valid,
			Removed removed, UserSortOrderKey sortKey, Order order,
			long offset, long limit) {
		return this.userLogic.getByTermsWithOrgs(getServiceName(), terms,orgIds, valid, removed, 
				sortKey, order, offset, limit);
	}
	
	public long countUsers(Valid valid, Removed removed) {
		return this.userLogic.count(getServiceName(), valid, removed);
	}
	
	public long countIndependentUsers(Valid valid, Removed removed) {
		return this.userLogic.countIndependentUsers(getServiceName(), valid, removed);
	}
	
	public long countUsersByGroupId(long groupId, Valid valid, Removed removed) {
		return this.userLogic.countByGroupId(getServiceName(), groupId, valid, removed);
	}
	
	public long countUsersByOrganizationId(long orgId, Valid valid, Removed removed) {
		return this.userLogic.countByOrgId(getServiceName(), orgId, valid, removed);
	}
	
	public long countUsersByTerms(Collection<String> terms, Valid valid, Removed removed) {
		return this.userLogic.countByTerms(getServiceName(), terms, valid, removed);
	}
	
	public boolean belongsToGroup(long userId, IGroup group) {
		return this.groupLogic.belongsTo(userId, group);
	}
	
	public long countChildren(long orgId, Removed removed) {
		return this.orgLogic.countChildren(orgId, removed);
	}
	
	public String encodeGroupCondition(String exp) throws InvalidQueryParameterException, 
		IllegalGroupTypeQueryException, NonExistentEntityCodeException, IllegalKeyOperatorPairException {
		// The declared checked exceptions let the group logic's parsing failures propagate
		// unchanged. decodeGroupCondition below is the counterpart, going from JSON back to an
		// expression.
		return this.groupLogic.encodeCondition(exp);
	}
	
	public String decodeGroupCondition(String json) throws CannotReverseToExpressionException {
		return this.groupLogic.decodeCondition(json);
	}
	
	/**
	 * Per-user overload served by the user logic. The no-argument getAvailableServices further
	 * down is served by the separate available-service logic instead.
	 */
	public Set<String> getAvailableServices(long userId) {
		return this.userLogic.getAvailableServices(userId);
	}
	
	public List<IUser> getUsers(Valid valid, Removed removed, 
			UserSortOrderKey sortKey, Order order, long offset, long limit) {
		return this.userLogic.get(getServiceName(), valid, removed, sortKey, order, offset, limit);
	}
	
	public List<IUser> getUsersByGroupId(long groupId, Valid valid, 
			Removed removed, UserSortOrderKey sortKey, Order order, long offset, long limit) 
	{
		return this.userLogic.getByGroupId(getServiceName(), groupId, valid, removed, sortKey, 
				order, offset, limit);
	}
	
	public List<IUser> getUsersByOrganizationId(long orgId, Valid valid, 
			Removed removed, UserSortOrderKey sortKey, Order order, long offset, long limit ) 
	{
		return this.userLogic.getByOrgId(getServiceName(), orgId, valid, removed, sortKey, order, 
				offset, limit);
	}
	
	public List<IUser> getUsersByOrganizationIds(Collection<Long> orgIds, Valid valid, 
			Removed removed, UserSortOrderKey sortKey, Order order, long offset, long limit )
	{
		return this.userLogic.getByOrgIds(getServiceName(), orgIds, valid, removed, sortKey, order, 
				offset, limit);
	}

	public CompanyInfoDto getCompanyInfo() {
		return this.settingsLogic.getCompanyInfo();
	}

	public String getFqdn() {
		return this.settingsLogic.getFqdn();
	}

	public boolean isCertificateIssued(IUser user) {
		// Looks up the IDirectoryDatabaseService component through S2Util on each call and uses
		// one connection for both queries below. The statements and result sets are closed by
		// try-with-resources.
		final Connection conn = S2Util.getComponent(IDirectoryDatabaseService.class).getConnection();

		// skylab が利用可能になっていなければ証明書は発行されていない
		final String sql1 = "SELECT * from available_services WHERE service = 'skylab' AND max_user != 0";
		// Any row at all with service 'skylab' and a nonzero max_user counts as available. The
		// column values themselves are never read.
		try (final PreparedStatement statement1 = StatementFactory.getStatement(conn, sql1) ) {
			try (final ResultSet rs = statement1.executeQuery()) {
				if (!rs.next()) {
					// Returning here skips the second query, so user.getId() is never reached. A
					// null user therefore yields false when this first check fails, and a
					// NullPointerException otherwise.
					return false;
				}
			}
		} catch (SQLException e) {
			// SQLExceptionはRuntimeExceptionに包んでスローする
			throw new RuntimeException(e);
		}

		// ユーザーに証明書が発行されているかチェック
		final String sql2 = "SELECT * from view_dir_cert where userId=? ORDER BY certId desc LIMIT 1";
		try (final PreparedStatement statement2 = StatementFactory.getStatement(conn, sql2)) {
			// Binds the user id to the single placeholder. ORDER BY certId desc LIMIT 1 fetches at
			// most the newest certificate row, but only whether a row exists matters.
			statement2.setLong(1, user.getId());
			try (final ResultSet rs = statement2.executeQuery()) {
				if (rs.next()) {
					return true;
				}
			}
		} catch (SQLException e) {
			// As with the first query, the SQLException is wrapped in an unchecked
			// RuntimeException, so callers handle no checked exception.
			throw new RuntimeException(e);
		}
		// Reached when the first check passed but the user has no row in view_dir_cert.
		return false;

	}

	public Map<Long, Long> getOrgChildrenCount(Collection<Long> orgIds,
			Removed removedFilter) {
		// Counts children for many organizations in one call, unlike countChildren, which takes a
		// single id.
		return this.orgLogic.getOrgChildrenCount(orgIds, removedFilter);
	}
	
	/**
	 * The custom item methods hand their Published, Editable and type filters to the custom item
	 * logic and return its DTO lists unchanged.
	 */
	public List<CustomItemDto> getAllCustomItems(Published published, Editable editable) {
		return customItemLogic.getAllItems(published, editable);
	}
	
	public List<CustomItemDto> getCustomItemsByType(
			Published published, Editable editable, CustomItemType type) {
		return customItemLogic.getItemsByType(published, editable, type);
	}

	public List<CustomItemValueDto> getCustomItemValuesByUserIds(
			Collection<Long> userIds) {
		return customItemLogic.getValuesByUserIds(userIds);
	}

	/**
	 * Narrows the values to both the given users and the given item ids, where the method above
	 * filters by users alone.
	 */
	public List<CustomItemValueDto> getCustomItemValuesByUserIdsItemIds(
			Collection<Long> userIds, Collection<Long> itemIds) {
		return customItemLogic.getValuesByUserIdsItemIds(userIds, itemIds);
	}

	public Set<String> getAvailableServices() {
		return availableServiceLogic.getAvailableServices();
	}
	
	/**
	 * Overload of getUsersByIds that adds an offset and an int limit for paging, passed to the
	 * user logic's paged getByIds.
	 */
	public List<IUser> getUsersByIds(Collection<Long> userIds, Valid valid,
			Removed removed, UserSortOrderKey sortKey, Order order, long offset,
			int limit) {
		return userLogic.getByIds(getServiceName(), userIds, valid, removed, sortKey, order, offset, limit);
	}
	
	public List<IUser> getUsersByTermsAndIds(Collection<String> terms, Collection<Long> ids,
			Valid valid, Removed removed, UserSortOrderKey sortKey, Order order,
			long offset, int limit) {
		// Combines term search with an id filter in the user logic, still scoped by the
		// context-derived service name.
		return userLogic.getByTermsAndIds(getServiceName(), terms, ids, valid, removed, sortKey, order, offset, limit);
	}
	
	public List<GroupUserRelation> getStaticGroupUserRelationsByGroupIds(
			Collection<Long> groupIds) {
		return groupLogic.getStaticRelationsByGroupIds(groupIds);
	}
	
	public List<OrganizationUserRelation> getOrgUserRelationsByOrgIds(Collection<Long> orgIds) {
		return orgLogic.getRelationsByOrgIds(orgIds);
	}
	
	/**
	 * The setters below store each collaborator without checks. Calling one again replaces the
	 * earlier instance for all later calls.
	 */
	public void setUserLogic(IUserLogic userLogic) {
		this.userLogic = userLogic;
	}
	
	public void setGroupLogic(IGroupLogic groupLogic) {
		this.groupLogic = groupLogic;
	}
	
	public void setOrgLogic(IOrganizationLogic orgLogic) {
		this.orgLogic = orgLogic;
	}

	public void setTitleLogic(ITitleLogic titleLogic) {
		this.titleLogic = titleLogic;
	}
	
	public void setSettingsLogic(ISettingsLogic settingsLogic) {
		this.settingsLogic = settingsLogic;
	}
	
	public void setCustomItemLogic(ICustomItemLogic customItemLogic) {
		this.customItemLogic = customItemLogic;
	}
	
	public void setMimetypesService(MimetypesService mimetypesService) {
		this.mimetypesService = mimetypesService;
	}
	
	public void setAvailableServiceLogic(IAvailableServiceLogic availableServiceLogic) {
		this.availableServiceLogic = availableServiceLogic;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

}
