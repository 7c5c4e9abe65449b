/*
 * Reads and writes the push_notification_key table through commons-dbutils QueryRunner on a
 * Connection supplied by the caller. The methods look up key rows by users and service name,
 * rewrite or delete rows by device key, list the users that have keys, and test whether a key
 * exists. Each statement uses ? placeholders whose parameter order must match the SQL text. No
 * method commits, rolls back or closes the connection.
 */
package com.cybozu.common.notification.dao.impl;

import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.notification.dao.IPushNotificationKeyDao;
import com.cybozu.common.notification.dto.PushNotificationKeyDto;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.lang.Validate;

/**
 * プッシュ通知キーデータアクセサクラス
 * SQLが失敗すると、SQLExceptionが上がるためコミット・ロールバック・クローズは呼び出し元が行う
 */
public class PushNotificationKeyDaoImpl implements IPushNotificationKeyDao {


    @Override
    public Collection<PushNotificationKeyDto> get(Connection conn, Collection<Long> userIds, String serviceName)
            throws SQLException {

        // 空の場合は何もしない
        if (CollectionUtils.isEmpty(userIds)) {
            // The empty check comes before the serviceName validation, so a null serviceName with
            // no user ids returns an empty list instead of failing.
            return Collections.emptyList();
        }
        Validate.notNull(serviceName);

        // SQL生成
        StringBuilder sql = new StringBuilder();
        // appName is aliased to mobileAppName so that BeanListHandler fills the matching DTO
        // property. For example, 3 user ids produce params [id1, id2, id3, serviceName], which
        // fills the tuple's slots first and then the serviceName slot.
        sql.append("SELECT userId, deviceKey, appName AS mobileAppName, serviceName, os").append(" FROM ")
                .append(TABLE_NAME).append(" WHERE userId IN ").append(SQLUtil.buildTuple(userIds.size()))
                .append(" AND serviceName = ?");

        // パラメータ生成
        List<Object> params = Lists.newArrayList();
        params.addAll(userIds);
        params.add(serviceName);

        // 実行
        ResultSetHandler<List<PushNotificationKeyDto>> rsh = new BeanListHandler<PushNotificationKeyDto>(
                PushNotificationKeyDto.class);
        QueryRunner qr = new QueryRunner();
        return qr.query(conn, sql.toString(), rsh, params.toArray());
    }

    @Override
    public int update(Connection conn, String oldDeviceKey, String newDeviceKey) throws SQLException {
        Validate.notNull(oldDeviceKey);
        Validate.notNull(newDeviceKey);

        // SQL生成
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET deviceKey = ?").append(" WHERE deviceKey = ?");

        // 実行
        QueryRunner qr = new QueryRunner();
        // The argument order (new, then old) follows the SET and WHERE placeholders. Every row
        // holding the old key is changed, whatever its user or service, and the row count is
        // returned.
        return qr.update(conn, sql.toString(), newDeviceKey, oldDeviceKey);
    }

    @Override
    public int delete(Connection conn, String deviceKey) throws SQLException {
        Validate.notNull(deviceKey);

        // SQL生成
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE deviceKey = ?");

        // 実行
        QueryRunner qr = new QueryRunner();
        // All rows with this device key are removed, and the returned count may be 0 or more than
        // 1.
        return qr.update(conn, sql.toString(), deviceKey);
    }

    @Override
    public Collection<Long> getPushableUsers(Connection conn, Collection<Long> userIds,
    		String serviceName) throws SQLException {
    	// Only the connection is validated here. serviceName is bound as given.
    	Validate.notNull(conn);

    	if (CollectionUtils.isEmpty(userIds)) {
    		return Collections.emptyList();
    	}

    	List<Object> params = Lists.newArrayList();
    	StringBuilder sql = new StringBuilder();
    	sql.append("SELECT userId FROM ").append(TABLE_NAME).append(" WHERE ");
    	sql.append(SQLUtil.buildInClause("userId", true, userIds.size()));
    	params.addAll(userIds);
    	sql.append(" AND serviceName = ?");
    	params.add(serviceName);

    	// 実行
        ResultSetHandler<List<Number>> rsh
        	= new ColumnListHandler<Number>("userId");
        List<Number> result = new QueryRunner().query(conn, sql.toString(),
        		rsh, params.toArray());
        // The column values are read as Number and converted to Long, then collected in a HashSet,
        // so a user with several device rows appears once. For example, rows 7, 7 and 9 give {7,
        // 9}.
        return new HashSet<Long>(Lists
        		.transform(result, new Function<Number, Long>() {
            @Override
            public Long apply(Number n) {
                return n.longValue();
            }
        }));
    }

    @Override
    public boolean exists(Connection conn, String key) throws SQLException {

        // SQL生成
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) AS count FROM ").append(TABLE_NAME).append(" WHERE deviceKey = ?");

        List<Object> params = Lists.newArrayList();
        params.add(key);

        // 実行
        ResultSetHandler<List<Number>> rsh = new ColumnListHandler<Number>("count");
        List<Number> result = new QueryRunner().query(conn, sql.toString(), rsh, params.toArray());

        // COUNT(*) without GROUP BY returns exactly one row, so element 0 is present even when no
        // key matches, and in that case it holds 0.
        return result.get(0).intValue() > 0;
    }

}
