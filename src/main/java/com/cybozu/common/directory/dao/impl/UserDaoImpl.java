/*
 * Reads user rows from the _dir_user table and maps each one into a SimpleUserImpl. The
 * RowSelector built in the constructor is given this object as its EntityProvider, so the select
 * methods only assemble SQL text and an ordered parameter list. selectByCondition takes a
 * caller-written WHERE fragment and can join on a service. selectByQuery and countByQuery let an
 * IUserQuery build the clause and its parameters. buildCondition appends filters, ordering and
 * paging to SQL that is already started, and SQLException from the selectors is rethrown as
 * RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.EntityProviderFactory;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dao.IUserDao;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.entity.impl.SimpleUserImpl;
import com.cybozu.common.directory.logic.IUserQuery;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * The UserDao Implementation.
 * 
 */
public class UserDaoImpl implements IUserDao, EntityProvider<IUser> {

	// ======================================
	// Constants
	// ======================================
	private static final String TABLE_NAME = "_dir_user";

	// ======================================
	// Private Fields
	// ======================================
	private final RowSelector<IUser> rowSelector;

	// ======================================
	// Constructors
	// ======================================

	/**
	 * Constructs a new instance.
	 */
	public UserDaoImpl() {
		// The selector is given this object as its EntityProvider, so rows it selects are turned
		// into users by provide.
		this.rowSelector = new RowSelector<IUser>(this);
	}

	// ======================================
	// EntityProvider / IUserDao Implementations
	// ======================================
	@Override
	public IUser provide(final ResultSet rs) throws SQLException {
		IUser user = new SimpleUserImpl();
		user.setId(rs.getLong("id"));
		user.setCode(rs.getString("code"));
		user.setName(rs.getString("name"));
		user.setPassword(rs.getString("password"));
		user.setSalt(rs.getString("salt"));
		user.setLegacyPassword(rs.getString("legacyPassword"));
		user.setLegacySalt(rs.getString("legacySalt"));
		user.setTimezone(rs.getString("timezone"));
		user.setLocale(rs.getString("locale"));
		user.setLangLocale(rs.getString("langLocale"));
		user.setDateTimeLocale(rs.getString("dateTimeLocale"));
		user.setNumberLocale(rs.getString("numberLocale"));
		user.setSurName(rs.getString("surname"));
		user.setMiddleName(rs.getString("middleName"));
		user.setGivenName(rs.getString("givenname"));
		user.setSurNameReading(rs.getString("surNameReading"));
		user.setGivenNameReading(rs.getString("givenNameReading"));
		user.setInitials(rs.getString("initials"));
		user.setDescription(rs.getString("description"));

		user.setPhoto(rs.getString("photo"));
		user.setPhotoMime(rs.getString("photoMime"));
		user.setPhotoMd5(rs.getString("photoMd5"));
		user.setEmail(rs.getString("email"));
		user.setPhone(rs.getString("phone"));
		user.setUrl(rs.getString("url"));
		user.setEmployeeNumber(rs.getString("employeeNumber"));
		user.setEmployeeType(rs.getString("employeeType"));
		user.setExtensionNumber(rs.getString("extensionNumber"));
		user.setOffice(rs.getString("office"));
		user.setExtendedData(rs.getString("extendedData"));
		user.setMobilePhone(rs.getString("mobilePhone"));
		user.setCallto(rs.getString("callto"));
		// getBoolean yields false for SQL NULL, so a NULL flag reads as false.
		user.setTemporaryPassword(rs.getBoolean("temporaryPassword"));
		user.setIgnorePasswordExpire(rs.getBoolean("ignorePasswordExpire"));
		// getLong returns 0 for SQL NULL, so a NULL or non-positive primaryOrganization leaves the
		// field unset; only positive ids are stored.
		long primaryOrganization = rs.getLong("primaryOrganization");
		if (primaryOrganization > 0) {
			user.setPrimaryOrganization(Long.valueOf(primaryOrganization));
		}
		// These three dates are optional: getTimestamp returns null for SQL NULL, and the field is
		// then left unset.
		Timestamp ts = null;
		ts = rs.getTimestamp("joinDate");
		if (ts != null) {
			user.setJoinDate(new DateTime(ts.getTime()));
		}
		ts = rs.getTimestamp("birthDate");
		if (ts != null) {
			user.setBirthDate(new DateTime(ts.getTime()));
		}
		ts = rs.getTimestamp("passwordMtime");
		if (ts != null) {
			user.setPasswordMtime(new DateTime(ts.getTime()));
		}
		user.setValid(rs.getBoolean("valid"));
		// ctime and mtime are dereferenced without a null check, so both columns must be non-NULL
		// or this throws NullPointerException.
		user.setCtime(new DateTime(rs.getTimestamp("ctime").getTime()));
		user.setMtime(new DateTime(rs.getTimestamp("mtime").getTime()));
		user.setRemoved(rs.getBoolean("removed"));
		user.setLocalNameLocale(rs.getString("localNameLocale"));
		user.setLocalName(rs.getString("localName"));
		user.setDescription(rs.getString("description"));
		user.setSortOrder(rs.getInt("sortOrder"));
		return user;
	}

	/**
	 * コンディション句を作る.
	 */
	protected void buildCondition(final StringBuilder sql, final List<SQLParameter> p,
			final Valid valid, final Removed removed, final UserSortOrderKey orderKey,
			final Order order, final int limit, final long offset) {

		// When p already holds parameters, the new clause is joined with AND to the text already
		// in sql. The literal true gives every later " AND " a left operand, so with no filters
		// the text simply ends in " true ".
		if (!p.isEmpty()) {
			sql.append(" AND ");
		}
		sql.append(" true ");

		// Valid.FALSE throws, IGNORE adds nothing, and TRUE adds "valid = ?" bound to true.
		if (valid == Valid.FALSE) {
			throw new UnsupportedOperationException("Valid.FALSE is unsupported.");
		} else if (valid != Valid.IGNORE) {
			sql.append(" AND ");
			sql.append(" valid = ? ");
			p.add(new SQLParameter(valid == Valid.TRUE));
		}

		// A null or IGNORE value adds no filter; TRUE binds true and any other value binds false.
		if (removed != null && removed != Removed.IGNORE) {
			sql.append(" AND ");
			sql.append(" removed = ?");
			p.add(new SQLParameter(removed == Removed.TRUE));
		}

		if (orderKey != null) {
			// A null order falls back to ASC, so a key with a null order appends " ORDER BY <key
			// name> ASC". The key name goes into the SQL text directly, not as a bound parameter.
			String direction = (order == null ? Order.ASC : order).name();
			sql.append(" ORDER BY ").append(orderKey.getName()).append(" ").append(direction);
		}

		// A negative limit or offset omits the clause, so passing -1 means unbounded.
		SQLUtil.buildLimitOffsetClause(sql, p, Long.valueOf(limit), offset);
	}

	@Override
	public List<IUser> selectByCondition(final Connection con,
			final String service, final String condition, List<Object> values) {
		StringBuilder sql = new StringBuilder("SELECT SQL_CACHE u.* FROM ").append(TABLE_NAME)
				.append(" AS u");

		// The service parameter is added before the caller's values because its placeholder in the
		// JOIN comes before any placeholder in the WHERE fragment.
		List<SQLParameter> p = Lists.newArrayList();
		if(StringUtils.isNotEmpty(service)) {
			sql.append(" INNER JOIN _dir_available_user AS a ON u.id = a.userId AND a.service = ?");
			p.add(new SQLParameter(service));
		}
		// condition is appended as raw SQL. Its placeholders must match values one-to-one and in
		// order. A blank condition selects every user, or every user available to the service.
		if (StringUtils.isNotBlank(condition)) {
			sql.append(" WHERE ").append(condition);
		}
		if(CollectionUtils.isNotEmpty(values)){
			for(Object value:values){
				p.add(new SQLParameter(value));
			}
		}
		try {
			return rowSelector.selectRows(con, sql.toString(), p);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public long countByCondition(final Connection con, final String condition,
			List<Object> values) {
		// Counts by loading every matching row and taking the list size, with no service join.
		return selectByCondition(con, null, condition, values).size();
	}

	@Override
	public List<IUser> selectByQuery(Connection con, IUserQuery query) {
		StringBuilder sql = query.getSelectClause();
		// The query appends its conditions to the same builder and returns the parameters in
		// placeholder order.
		List<SQLParameter> p = query.buildCondition(sql);
		try {
			return rowSelector.selectRows(con, sql.toString(), p);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public long countByQuery(Connection con, IUserQuery query) {
		StringBuilder sql = query.getSelectClauseForCount();
		List<SQLParameter> p = query.buildCondition(sql);
		// Counting uses a separate selector that reads a single long from the count query instead
		// of user entities.
		RowSelector<Long> rowCounter = new RowSelector<Long>(EntityProviderFactory.forLong());
		try {
			return rowCounter.selectRow(con, sql.toString(), p);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
