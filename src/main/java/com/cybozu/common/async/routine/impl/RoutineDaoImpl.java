/*
 * Stores and reads routine rows in the _routine table through one Commons DbUtils QueryRunner.
 * Every call works on a Connection the caller supplies, so transactions and closing stay with the
 * caller. Insert and list queries build their SQL and their parameter list side by side, so each
 * added column or clause adds one bound value. Reads map rows onto RoutineEntity beans by column
 * name.
 */
package com.cybozu.common.async.routine.impl;

import com.cybozu.common.async.routine.RoutineDao;
import com.cybozu.common.async.routine.RoutineEntity;
import com.cybozu.common.db.sql.SQLUtil;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;

public class RoutineDaoImpl implements RoutineDao {

	/**
	 * Built without a DataSource, so every call must pass its own Connection.
	 */
	private final QueryRunner db = new QueryRunner();

	/**
	 * Reads the id generated by the last INSERT on the same connection, which is why insert runs
	 * it on the same conn right after the update.
	 */
	private static final String SQL_LAST_INSERT_ID = "SELECT LAST_INSERT_ID()";

	private static final String SQL_UPDATE = "UPDATE _routine"
			+ " SET message = ?, jobName = ?, pattern = ?, appDerived = ? WHERE id = ?";

	private static final String SQL_DELETE = "DELETE FROM _routine"
			+ " WHERE id = ?";

	private static final String SQL_SELECT_BY_ID = "SELECT * FROM _routine"
			+ " WHERE id = ?";

	private static final String SQL_COUNT = "SELECT COUNT(*) FROM _routine";

	@Override
	public long insert(Connection conn, RoutineEntity entry) throws SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ")
				.append("_routine").append(" (message, jobName, appDerived");

		List<Object> params = Lists.newArrayList();
		params.add(entry.getMessage());
		params.add(entry.getJobName());
		params.add(entry.isAppDerived());

		// A null or empty pattern leaves the column out of the INSERT entirely, so only three
		// values are written instead of four.
		if (StringUtils.isNotEmpty(entry.getPattern())) {
			sql.append(", pattern");
			params.add(entry.getPattern());
		}

		// buildTuple receives the parameter count, so the VALUES list follows whether pattern was
		// added: 3 slots without it, 4 with it.
		sql.append(") VALUES ").append(SQLUtil.buildTuple(params.size()));

		ResultSetHandler<Number> rsh = new ScalarHandler<Number>(1);
		db.update(conn, sql.toString(), params.toArray(new Object[params.size()]));
		// ScalarHandler reads column 1 as a Number, which is converted to long below.
		Number id = db.query(conn, SQL_LAST_INSERT_ID, rsh);

		// The generated id is written back into the passed entity as well as returned.
		entry.setId(id.longValue());

		return id.longValue();
	}

	@Override
	public int update(Connection conn, RoutineEntity entry) throws SQLException {
		// Unlike insert, this always writes pattern, even when it is null or empty. It returns the
		// affected row count, which is 0 when no row has the id.
		return db.update(conn, SQL_UPDATE, entry.getMessage(), entry.getJobName(),
				entry.getPattern(), entry.isAppDerived(), entry.getId());
	}

	@Override
	public int delete(Connection conn, long id) throws SQLException {
		return db.update(conn, SQL_DELETE, id);
	}

	@Override
	public RoutineEntity selectById(Connection conn, long id) throws SQLException {
		ResultSetHandler<List<RoutineEntity>> rsh = new BeanListHandler<RoutineEntity>(
				RoutineEntity.class);

		List<RoutineEntity> rows = db.query(conn, SQL_SELECT_BY_ID, rsh, id);

		// An unknown id gives an empty list, so the method returns null.
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public int count(Connection conn) throws SQLException {
		ResultSetHandler<Number> rsh = new ScalarHandler<Number>(1);
		return db.query(conn, SQL_COUNT, rsh).intValue();
	}

	@Override
	public List<RoutineEntity> selectAll(Connection conn, Boolean appDerived, Integer limit,
			Integer offset) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(
				"_routine");

		List<Object> params = Lists.newArrayList();

		// Clauses are appended in WHERE, LIMIT, OFFSET order, the same order their values go into
		// params, so each placeholder binds to the right value.
		if (appDerived != null) {
			sql.append(" WHERE appDerived = ?");
			params.add(appDerived);
		}

		if (limit != null) {
			sql.append(" LIMIT ?");
			params.add(limit);
		}

		if (offset != null) {
			sql.append(" OFFSET ?");
			params.add(offset);
		}

		ResultSetHandler<List<RoutineEntity>> rsh = new BeanListHandler<RoutineEntity>(
				RoutineEntity.class);

		return db.query(conn, sql.toString(), rsh, params.toArray(new Object[params.size()]));
	}
}
