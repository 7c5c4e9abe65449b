/*
 * Reads directory data (users, organizations, static groups, their relations, titles, password
 * policy, company info, available users and custom items) and reads and writes sync result rows
 * and sync status key/values, all over JDBC. Many public methods come in pairs: one takes a
 * Connection from the injected syncDatabaseService and delegates to an overload that takes a
 * Connection, which tests can call directly. Entity-mapping DAOs are looked up through S2Util on
 * each call. removedCondition builds the shared WHERE fragment for the removed flag.
 * setSyncDatabaseService must run before any method that uses the service.
 */
package com.cybozu.common.sync.dao.impl;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.ps.StatementFactory;
import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dao.IAvailableUserDao;
import com.cybozu.common.directory.dao.ICustomItemDao;
import com.cybozu.common.directory.dao.ICustomItemValueDao;
import com.cybozu.common.directory.dao.impl.GroupDaoImpl;
import com.cybozu.common.directory.dao.impl.OrganizationDaoImpl;
import com.cybozu.common.directory.dao.impl.UserDaoImpl;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.passwordpolicy.Complexity;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.JoePassword;
import com.cybozu.common.directory.passwordpolicy.LockoutAttempts;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.passwordpolicy.MinLength;
import com.cybozu.common.directory.passwordpolicy.Mutability;
import com.cybozu.common.directory.passwordpolicy.impl.PasswordPolicyImpl;
import com.cybozu.common.directory.util.CustomItemType;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.dto.SyncOrgTitleDto;
import com.cybozu.common.sync.dto.SyncResultDto;
import com.cybozu.common.sync.dxo.SyncUserDxo;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * Statements and result sets are closed by try-with-resources, but no method closes a Connection
 * it obtains; the Connection stays open for whoever supplied it.
 */
public class SyncDaoImpl implements ISyncDao {

	/**
	 * Source of the Connection for every method not given one; it stays null until the setter
	 * runs, so those methods would throw NullPointerException before that.
	 */
	private ISyncDatabaseService syncDatabaseService;
	/**
	 * Table names concatenated straight into the relation queries in selectUORelations and
	 * selectGURelations.
	 */
	private static final String ORG_RELATION_NAME = "_dir_org_user_relation";
	private static final String GROUP_RELATION_NAME = "_dir_group_user_relation";
    /**
     * Keys of system_settings rows read by selectCompany through getSystemSetting.
     */
    private static final String COMPANY_NAME = "com.cybozu.slash.companyName";
    private static final String COMPANY_LOGO = "com.cybozu.slash.companyLogo";
    private static final String COMPANY_URL = "com.cybozu.slash.companyUrl";
    private static final String COMPANY_DESCRIPTION = "com.cybozu.slash.companyDescription";
    /**
     * Used when a company setting has no row or a NULL value, so the Company fields come back as
     * empty strings, not null.
     */
    private static final String COMPANY_INFO_DEFAULT = "";

	@Override
	public boolean selectServiceAvailability(String service) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		return selectServiceAvailability(conn, service);
	}

	@Override
	public boolean selectServiceAvailability(Connection conn, String service) throws SQLException {
		// The selected columns are unused: the result is true when at least one row matches the
		// service and false when none does.
		final String sql = "SELECT * from available_services WHERE `service` = ?";
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			ps.setString(1, service);
			try(ResultSet rs = ps.executeQuery()){
				return rs.next();
			}
		}
	}

	@Override
	public void insertResult(SyncResultDto dto) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		insertResult(conn, dto);
	}

	@Override
	public void insertResult(Connection conn, SyncResultDto dto) throws SQLException {
		// REPLACE overwrites an existing row with the same unique key instead of failing. The time
		// column is stamped by the database in UTC, not taken from the dto. The nine placeholders
		// must stay in the order of the column list.
		final String sql = "REPLACE INTO _dir_sync_result (qid, type, time, operation, operand, operator, errorTarget, errorCode, errorMessage, numAttempts)"
				+ " VALUES (?,?,UTC_TIMESTAMP(),?,?,?,?,?,?,?)";
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			int i = 1;
			ps.setLong(i++, dto.getQid());
			// Enum names are stored so that selectResult can rebuild them with valueOf; a null
			// type, operation or operand throws NullPointerException here.
			ps.setString(i++, dto.getType().name());
			ps.setString(i++, dto.getOperation().name());
			ps.setString(i++, dto.getOperand().name());
			ps.setObject(i++, dto.getOperator());		// set NULL if operator == null
			ps.setString(i++, dto.getErrorTarget());
			ps.setString(i++, dto.getErrorCode());
			ps.setString(i++, dto.getErrorMessage());
			// setObject is used as for operator, so a null numAttempts is bound without unboxing.
			ps.setObject(i++, dto.getNumAttempts());
			ps.executeUpdate();
		}
	}

	@Override
	public List<SyncResultDto> selectResult(long offset, long limit) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		return selectResult(conn, offset, limit);
	}

	@Override
	public List<SyncResultDto> selectResult(Connection conn, long offset, long limit) throws SQLException {
		// offset and limit are concatenated into MySQL's LIMIT offset,count form; for example
		// offset 20 and limit 10 return at most 10 rows starting after the first 20. There is no
		// ORDER BY, so the database decides which rows fall on each page.
		final String sql = "SELECT * FROM _dir_sync_result LIMIT " + offset + "," + limit;
		List<SyncResultDto> result = Lists.newArrayList();
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			try(ResultSet rs = ps.executeQuery()){
				while(rs.next()) {
					SyncResultDto dto = new SyncResultDto();
					dto.setQid(rs.getLong("qid"));
					// valueOf throws IllegalArgumentException if a stored name does not match an
					// enum constant.
					dto.setType(SyncResultDto.Type.valueOf(rs.getString("type")));
					dto.setOperation(SyncMessage.Operation.valueOf(rs.getString("operation")));
					dto.setOperand(SyncMessage.Type.valueOf(rs.getString("operand")));
					dto.setErrorCode(rs.getString("errorCode"));
					dto.setErrorTarget(rs.getString("errorTarget"));
					dto.setErrorMessage(rs.getString("errorMessage"));
					Timestamp time = rs.getTimestamp("time");
					// The Timestamp is converted through its epoch milliseconds; a NULL time would
					// throw NullPointerException here.
					dto.setTime(new DateTime(time.getTime()));
					// getLong returns 0 for SQL NULL, so the null check leaves operator unset
					// rather than setting it to 0; numAttempts below is handled the same way.
					if(rs.getObject("operator") != null) {
						dto.setOperator(rs.getLong("operator"));
					}
					if(rs.getObject("numAttempts") != null) {
						dto.setNumAttempts(rs.getInt("numAttempts"));
					}
					result.add(dto);
				}
			}
		}
		return result;
	}

	@Override
	public void updateStatus(String key, String value) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		updateStatus(conn, key, value);
	}

	@Override
	public void updateStatus(Connection conn, String key, String value) throws SQLException {
		// Values are bound by position, key first, then value; REPLACE keeps at most one row per
		// key, so a later call for a key overwrites the earlier value.
		final String sql = "REPLACE INTO _dir_sync_status VALUES (?,?)";
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			ps.setString(1, key);
			ps.setString(2, value);
			ps.executeUpdate();
		}
	}

	@Override
	public String getStatus(String key) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		return getStatus(conn, key);
	}

	@Override
	public String getStatus(Connection conn, String key) throws SQLException {
		final String sql = "SELECT value FROM _dir_sync_status WHERE `key` = ?";
		// Stays null when the key has no row; a stored NULL value also yields null.
		String result = null;
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			ps.setString(1, key);
			try(ResultSet rs = ps.executeQuery()){
				if(rs.next()) {
					result = rs.getString("value");
				}
			}
		}
		return result;
	}

	/*
	 * user list
	 */
	@Override
	public List<IUser> selectUsers(Removed removed, long offset, long limit) {
		// UserDaoImpl serves as the provider that RowSelector uses to build each IUser.
		final EntityProvider<IUser> provider = S2Util.getComponent(UserDaoImpl.class);
		final RowSelector<IUser> rowSelector = new RowSelector<IUser>(provider);
		// Ordering by id keeps pages stable across successive offset/limit calls.
		String sql =
				"SELECT * FROM _dir_user " +
						" WHERE " + removedCondition(removed) + " " +
						"ORDER BY id LIMIT " + offset + ", " + limit;
		try {
			return rowSelector.selectRows(syncDatabaseService.getConnection(), sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * organization list
	 */
	@Override
	public List<IOrganization> selectOrganizations(Removed removed, long offset, long limit) {
		return selectOrganizations(syncDatabaseService.getConnection(), removed, offset, limit);
	}

	@VisibleForTesting
	List<IOrganization> selectOrganizations(Connection conn, Removed removed, long offset, long limit) {
		final EntityProvider<IOrganization> provider = S2Util.getComponent(OrganizationDaoImpl.class);
		final RowSelector<IOrganization> rowSelector = new RowSelector<IOrganization>(provider);
		// Rows come with the smallest depth first, ties broken by id, and that order is kept
		// across pages.
		String sql =
				"SELECT * FROM _dir_organization " +
						" WHERE " + removedCondition(removed) + " " +
						"ORDER BY depth ASC, id ASC LIMIT " + offset + ", " + limit;
		try {
			return rowSelector.selectRows(conn, sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * group list
	 */
	@Override
	public List<IGroup> selectStaticGroups(Removed removed, long offset, long limit) {
		return selectStaticGroups(syncDatabaseService.getConnection(), removed, offset, limit);
	}

	@VisibleForTesting
	List<IGroup> selectStaticGroups(Connection conn, Removed removed, long offset, long limit) {
		final EntityProvider<IGroup> provider = S2Util.getComponent(GroupDaoImpl.class);
		final RowSelector<IGroup> rowSelector = new RowSelector<IGroup>(provider);
		// false is bound to the type placeholder, the same filter that selectAllStaticGroupId
		// applies.
		boolean dynamic = false;
		String sql =
				"SELECT * FROM _dir_group " +
						" WHERE type=? AND " + removedCondition(removed) + " " +
						"ORDER BY id LIMIT " + offset + ", " + limit;
		try {
			return rowSelector.selectRows(conn, sql, new SQLParameter(Boolean.valueOf(dynamic)));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * user - organization_relations
	 */
	@Override
	public Multimap<Long, SyncOrgTitleDto> selectUORelations(List<Long> userIds) throws SQLException {
		Multimap<Long, SyncOrgTitleDto> result = ArrayListMultimap.create();
		// A null or empty list returns an empty multimap with no query, which also avoids building
		// an invalid "IN ()".
		if (CollectionUtils.isEmpty(userIds)) {
			return result;
		}
		// The ids are joined into the IN list, for example [3, 7] becomes "IN (3,7)".
		// ArrayListMultimap keeps insertion order, so each user's entries come in ascending
		// organizationId order.
		final String sql = "SELECT * FROM " + ORG_RELATION_NAME
				+ " WHERE userId IN (" + StringUtils.join(userIds, ",") + ")"
				+ " ORDER BY userId ASC, organizationId ASC ";

		Connection conn = syncDatabaseService.getConnection();
		try (PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			try (ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					SyncOrgTitleDto dto = new SyncOrgTitleDto();
					dto.setOrgId(rs.getLong("organizationId"));
					dto.setTitleId(rs.getLong("titleId"));
					long userId = rs.getLong("userId");
					// A user in several organizations gets one entry per relation row under the
					// same key.
					result.put(userId, dto);
				}
			}
		}
		return result;
	}

	/*
	 * group - user_relations
	 */
	@Override
	public Multimap<Long, Long> selectGURelations(List<Long> groupIds) throws SQLException {
		// Keyed by group id, with each group's user ids in ascending order as the query sorts
		// them; a null or empty list returns an empty map without a query.
		Multimap<Long, Long> result = ArrayListMultimap.create();
		if (CollectionUtils.isEmpty(groupIds)) {
			return result;
		}

		final String sql = "SELECT * FROM " + GROUP_RELATION_NAME
				+ " WHERE groupId IN (" + StringUtils.join(groupIds, ",") + ")"
				+ " ORDER BY groupId ASC, userId ASC ";

		Connection conn = syncDatabaseService.getConnection();
		try (PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			try (ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					long userId = rs.getLong("userId");
					long groupId = rs.getLong("groupId");
					result.put(groupId, userId);
				}
			}
		}
		return result;
	}

	/*
	 * password policy
	 */
	@Override
	public IPasswordPolicy selectPasswordPolicy() throws SQLException {
		// Each setting is read with a null default, so a missing row reaches the type's factory
		// method as null and the conversion is left to that method.
		IPasswordPolicy result = new PasswordPolicyImpl();
		Connection conn = syncDatabaseService.getConnection();

		String minLength = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.MinLength", null);
		result.setMinLength(MinLength.create(minLength));

		String lockoutAttempts = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.LockoutAttempts", null);
		result.setLockoutAttempts(LockoutAttempts.create(lockoutAttempts));

		String lockoutMinutes = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.LockoutMinutes", null);
		result.setLockoutMinutes(LockoutMinutes.getFromString(lockoutMinutes));

		String expireTime = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.ExpireTime", null);
		result.setExpireTime(ExpireTime.valueOfOrDefault(expireTime));

		String complexity = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.Complexity", null);
		result.setComplexity(Complexity.valueOfOrDefault(complexity));

		String joePassword = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.JoePassword", null);
		result.setJoePassword(JoePassword.valueOfOrDefault(joePassword));

		String mutability = getSystemSetting(conn, "com.cybozu.common.directory.passwordpolicy.Mutability", null);
		result.setMutability(Mutability.valueOfOrDefault(mutability));

		return result;
	}

	@Override
	public List<Long> selectAllUserId(Removed removed) throws SQLException {
		// Returns every matching id with no ordering or paging.
		final String sql = "SELECT id FROM _dir_user"
				+ " WHERE " + removedCondition(removed);
		List<Long> result = Lists.newArrayList();
		Connection conn = syncDatabaseService.getConnection();
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			try(ResultSet rs = ps.executeQuery()){
				while(rs.next()) {
					Long id = rs.getLong("id");
					result.add(id);
				}
			}
		}
		return result;
	}

	@Override
	public List<Long> selectAllStaticGroupId(Removed removed) throws SQLException {
		return selectAllStaticGroupId(syncDatabaseService.getConnection(), removed);
	}

	@VisibleForTesting
	List<Long> selectAllStaticGroupId(Connection conn, Removed removed) throws SQLException {
		final String sql = "SELECT id FROM _dir_group"
				+ " WHERE type=? AND " + removedCondition(removed);
		List<Long> result = Lists.newArrayList();
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			// Binds false to the type placeholder, as selectStaticGroups does.
			ps.setBoolean(1, false);
			try(ResultSet rs = ps.executeQuery()){
				while(rs.next()) {
					Long id = rs.getLong("id");
					result.add(id);
				}
			}
		}
		return result;
	}


	/**
	 * Only the first matching row is read. defaultValue is returned when there is no row or its
	 * value is NULL; for example, a missing company name yields COMPANY_INFO_DEFAULT.
	 */
	private String getSystemSetting(Connection conn, String name, String defaultValue) throws SQLException {
		final String sql = "SELECT * FROM system_settings WHERE `name` = ?";
		try(PreparedStatement ps = StatementFactory.getStatement(conn, sql)){
			ps.setString(1, name);
			try(ResultSet rs = ps.executeQuery()){
				if(rs.next()) {
					String value = rs.getString("value");
					return StringUtils.defaultString(value, defaultValue);
				} else {
					return defaultValue;
				}
			}
		}
	}

	@Override
	public Company selectCompany() throws SQLException {
		Company result = new Company();
		Connection conn = syncDatabaseService.getConnection();

		result.setName(getSystemSetting(conn, COMPANY_NAME, COMPANY_INFO_DEFAULT));
		result.setUrl(getSystemSetting(conn, COMPANY_URL, COMPANY_INFO_DEFAULT));
		result.setDescription(getSystemSetting(conn, COMPANY_DESCRIPTION, COMPANY_INFO_DEFAULT));

		// The logo id starts as an empty string so that a blank logo setting leaves it empty.
		// Otherwise the JSON is decoded as a map and its blobKey is read; a map without that key
		// sets the id to null.
		result.setLogoBlobId("");
		String logo = getSystemSetting(conn, COMPANY_LOGO, COMPANY_INFO_DEFAULT);
		if (StringUtils.isNotBlank(logo)) {
			@SuppressWarnings("unchecked")
            Map<String, String> parsed = (Map<String, String>)JSON.decode(logo);
			result.setLogoBlobId(parsed.get("blobKey"));
		}

		return result;
	}

	@Override
	public List<AvailableUser> selectAvailableUsers(long userId) {
		IAvailableUserDao availableUserDao = S2Util.getComponent(IAvailableUserDao.class);
		return availableUserDao.selectByUserId(syncDatabaseService.getConnection(), userId);
	}

	@Override
	public Collection<AvailableUser> selectAvailableUsers(List<Long> userIds) {
		// A null or empty list returns an empty list without looking up the DAO or a connection.
		if (CollectionUtils.isEmpty(userIds)) {
			return Collections.emptyList();
		}
		IAvailableUserDao availableUserDao = S2Util.getComponent(IAvailableUserDao.class);
		return availableUserDao.selectByUserIds(syncDatabaseService.getConnection(), userIds);
	}

	@Override
	public Map<Long, String> selectAllTitleName(Removed removed) throws SQLException {
		Connection conn = syncDatabaseService.getConnection();
		return selectAllTitleName(conn, removed);
	}

	/**
	 * Public but not part of the interface; callers that already hold a Connection can use it
	 * directly.
	 */
	public Map<Long, String> selectAllTitleName(Connection conn, Removed removed) throws SQLException {
		Map<Long, String> result = Maps.newHashMap();
		String sql = "SELECT id, name FROM _dir_title WHERE " + removedCondition(removed);

		try (PreparedStatement ps = StatementFactory.getStatement(conn, sql)) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getLong("id"), rs.getString("name"));
				}
				/*
				 * _dir_title has no row for the no-title id, so it is mapped to an empty name here
				 */
				result.put(CommonConst.NOTITLE_TITLE_ID, StringUtils.EMPTY);
			}
		}
		return result;
	}

	/**
	 * Removed.TRUE and Removed.FALSE filter on the column; any other value, including null,
	 * returns " true ", which matches every row. The surrounding spaces let the fragment be
	 * concatenated directly into the SQL.
	 */
	private String removedCondition(Removed removed) {
		if (removed == Removed.TRUE) {
			return " removed = true ";
		} else if(removed == Removed.FALSE) {
			return " removed = false ";
		}
		return " true ";
	}

	@Override
	public List<CustomItemDto> selectAllCustomItems() {
		// Fixed filter arguments, Published.BOTH, Editable.IGNORE and SINGLE_LINE_TEXT, are passed
		// to the DAO; a caller needing a different filter cannot set them here.
		ICustomItemDao customItemDao = S2Util.getComponent(ICustomItemDao.class);
		return customItemDao.selectAll(syncDatabaseService.getConnection(),
				Published.BOTH, Editable.IGNORE, CustomItemType.SINGLE_LINE_TEXT);
	}

	@Override
	public List<CustomItemValueDto> selectCustomItemValuesByUserIds(List<Long> userIds) {
		// The item ids come from selectAllCustomItems, so values are returned only for the items
		// that call selects.
		List<Long> itemIds = new SyncUserDxo().convertToItemIds(selectAllCustomItems());
		ICustomItemValueDao customItemValueDao = S2Util.getComponent(ICustomItemValueDao.class);
		return customItemValueDao.selectByUserIdsItemIds(syncDatabaseService.getConnection(), userIds, itemIds);
	}

	/**
	 * Setter used to inject the database service; it must be called before the other methods.
	 */
	public void setSyncDatabaseService(ISyncDatabaseService syncDatabaseService) {
		this.syncDatabaseService = syncDatabaseService;
	}
}
