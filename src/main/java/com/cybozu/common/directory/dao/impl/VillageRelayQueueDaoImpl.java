/*
 * Stores, pages through and deletes queued messages in the _qt_village_operation table over a
 * connection supplied by the caller. insert writes the message bytes with database-side UTC
 * timestamps for ctime and utime, adds gid only when a group id is set, and writes the generated
 * id back onto the message. selectById pages forward by id. deleteById removes a single row, and
 * deleteAll empties the table. Statements and result sets are closed by try-with-resources, and
 * SQLException passes to the caller.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.db.sql.ps.StatementFactory;
import com.cybozu.common.directory.dao.IVillageRelayQueueDao;
import com.cybozu.common.directory.entity.VillageRelayQueue;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VillageRelayQueue に対応するDaoの実装クラス.
 * 
 */
public class VillageRelayQueueDaoImpl implements IVillageRelayQueueDao {

	private final static Logger log = LoggerFactory.getLogger(VillageRelayQueueDaoImpl.class);

	private static final String VILLAGE_QUEUE_TABLE_NAME = "_qt_village_operation";

	@Override
	public long insert(final Connection con, final VillageRelayQueue msg) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(VILLAGE_QUEUE_TABLE_NAME);
		sql.append(" (`message`, `ctime`, `utime`");
		// optionCount keeps the VALUES list in step with the optional columns. With a group id the
		// statement ends "(?, UTC_TIMESTAMP(), UTC_TIMESTAMP(), ?)".
		int optionCount = 0;
		if (msg.getGroupId() != null) {
			sql.append(", `gid`");
			optionCount++;
		}
		sql.append(") VALUES (?, UTC_TIMESTAMP(), UTC_TIMESTAMP()");
		sql.append(StringUtils.repeat(", ?", optionCount));
		sql.append(')');

		try (PreparedStatement ps = StatementFactory.getStatement(con, sql.toString(),
				Statement.RETURN_GENERATED_KEYS)) {
			// Binding follows the column order: the message body at 1, then gid at 2 only when a
			// group id is present.
			int pos = 1;
			ps.setBytes(pos++, msg.getBody());
			if (msg.getGroupId() != null) {
				ps.setString(pos++, msg.getGroupId());
			}
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// The generated key is stored on msg as well as returned. If no key comes back, a
				// SQLException is raised.
				if (rs.next()) {
					msg.setId(rs.getLong(1));
					log.debug("Inserted. id=" + msg.getId());
				} else {
					throw new SQLException("Failed to generate key.");
				}
				return msg.getId();
			}
		}
	}

	@Override
	public boolean deleteById(final Connection con, final long id) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(VILLAGE_QUEUE_TABLE_NAME);
		sql.append(" WHERE `id` = ?");
		try (PreparedStatement ps = StatementFactory.getStatement(con, sql.toString())) {
			ps.setLong(1, id);
			// Returns true only when exactly one row was deleted. An unknown id returns false
			// instead of throwing.
			if (ps.executeUpdate() == 1) {
				log.debug("Deleted. id=" + id);
				return true;
			} else {
				log.debug("No affected rows. id=" + id);
				return false;
			}
		}
	}

	@Override
	public List<VillageRelayQueue> selectById(final Connection con, final long lastId,
			final int numRows) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT `id`, `message`, `ctime`, `utime`, `gid` FROM ");
		sql.append(VILLAGE_QUEUE_TABLE_NAME);
		// Rows are paged by id greater than lastId, so callers pass the last id they saw; rows are
		// ordered by id so each page holds the lowest remaining ids.
		sql.append(" WHERE id > ? ORDER BY id LIMIT ?");

		List<VillageRelayQueue> beans = Lists.newArrayList();
		try (PreparedStatement ps = StatementFactory.getStatement(con, sql.toString())) {
			ps.setLong(1, lastId);
			ps.setInt(2, numRows);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					VillageRelayQueue bean = new VillageRelayQueue();
					bean.setId(rs.getLong(1));
					bean.setBody(rs.getBytes(2));
					// ctime and utime are read without null checks, so both columns must be
					// non-NULL.
					bean.setCreateTime(new DateTime(rs.getTimestamp(3).getTime()));
					bean.setUnlockTime(new DateTime(rs.getTimestamp(4).getTime()));
					bean.setGroupId(rs.getString(5));
					beans.add(bean);
				}
			}
		}
		// The logged "offset" is lastId, an id bound, not a row offset.
		log.debug("Found " + beans.size() + " rows. offset=" + lastId + ", limit=" + numRows);
		return beans;
	}

	@Override
	public int deleteAll(final Connection con) throws SQLException {
		// Removes every row in the queue table through SQLUtil and returns the count it reports.
		return SQLUtil.deleteAll(con, VILLAGE_QUEUE_TABLE_NAME);
	}

}
