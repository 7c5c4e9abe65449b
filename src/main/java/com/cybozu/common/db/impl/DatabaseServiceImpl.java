/*
 * Resolves an application's shards for one key, a key range or a set of keys, and hands out
 * connections to the first shard of each matching list. Each connection targets a database named
 * from the context's domain and the application. Connections come from the bound connection
 * service with autocommit off and read-committed isolation, so commit and rollback act on every
 * connection that service still holds open. In an application context, all writable connections of
 * one instance must share equal properties. Range and key access build one callback runner per
 * shard and run them in parallel, returning only when all have finished.
 */
package com.cybozu.common.db.impl;

import com.cybozu.common.db.AccessByKeyRangeCallback;
import com.cybozu.common.db.AccessByKeyRangeCallbackRunner;
import com.cybozu.common.db.AccessByKeysCallback;
import com.cybozu.common.db.AccessByKeysCallbackRunner;
import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.ConnectionService;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.IDatabaseShard;
import com.cybozu.common.db.WriteConstraintException;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardList;
import com.cybozu.common.db.shard.ShardListMap;
import com.cybozu.common.db.shard.ShardService;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.ArrayUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.seasar.framework.exception.SQLRuntimeException;

public class DatabaseServiceImpl implements IDatabaseService {

	@Binding private ConnectionService connectionService;
	@Binding private ShardService shardService;
	@Binding private Context context;

	/**
	 * Properties of the first writable connection handed out in an application context. It stays
	 * null until then and is only ever set to equal properties afterwards.
	 */
	private ConnectionProperties lastWriteKey;

	public DatabaseServiceImpl() {
		//NOP
	}

	@Override
	public void commit() throws SQLException {
		// Connections are committed in no set order, and the first SQLException ends the loop.
		for (Connection conn : connectionService.getAll().values()) {
			conn.commit();
		}
	}

	@Override
	public void rollback() throws SQLException {
		for (Connection conn : connectionService.getAll().values()) {
			conn.rollback();
		}
	}

	/**
	 * APPLICATION スコープから呼び出し可能です.<br>
	 * もし 1アプリ、1DB の制約に違反した場合には WriteConstraintException が発生します.<br>
	 *
	 */
	@Override
	public IDatabaseShard getShardFor(String appName, long key, boolean isReadOnly) throws SQLException, WriteConstraintException {
		try {
			// The key selects the range that contains it, and then the first shard of that range's
			// list. A key that no range covers yields an empty list, so get(0) throws
			// IndexOutOfBoundsException.
			Shard shard = shardService.load(appName).get(key).get(0);
			return new DatabaseShardImpl(getConnection(appName, shard, isReadOnly));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private Connection getConnection(String appName, Shard shard, boolean isReadOnly) throws WriteConstraintException, SQLException {
		String database = DatabaseUtil.buildDatabaseName(context.getDomainId(), appName);
		ConnectionProperties props =
			ConnectionProperties.newBuilder()
				.setDatabase(database)
				.setHost(shard.getHost())
				.setPort(shard.getPort())
				.setUsername(shard.getUsername())
				.setPassword(shard.getPassword())
				.setReadOnly(isReadOnly)
				.setAutoCommit(false)
				.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED).build();

		// Read-only connections skip this check. For writes, the first properties are remembered.
		// A later write with different properties throws before anything is stored, so the first
		// target stays in force.
		if (!isReadOnly && context.getType() == ContextType.APPLICATION) {
			if (lastWriteKey != null && !props.equals(lastWriteKey)) {
				throw new WriteConstraintException(lastWriteKey + " -> " + props);
			}
			lastWriteKey = props;
		}

		return connectionService.getConnection(props);
	}


	/**
	 * 指定された範囲を含むシャードを取得し、それらにマルチスレッドでアクセスします.<br>
	 * isReadOnly が true の場合は読み取り専用Connectionを、false の場合は適切なDBMSマスタのConnectionを取得します.<br>
	 * 切れ目なくシャード群をカバーしない指定範囲に対しては、その指定された範囲の一部分しか処理されない可能性があるため注意してください.<br>
	 *
	 */
	@Override
	public void accessByKeyRange(String appName, long minKey, long maxKey, boolean isReadOnly, AccessByKeyRangeCallback callback) throws SQLException, WriteConstraintException {
		ShardListMap map = null;

		try {
			// The upper key is exclusive. With shards at [0,100) and [100,500), keys 50 to 150
			// select both shards, while keys 0 to 100 select only the first.
			map = shardService.load(appName).subMap(minKey, maxKey);
		} catch (IOException e) {
			Throwables.propagate(e);
		}

		List<AccessByKeyRangeCallbackRunner> runners = Lists.newArrayListWithCapacity(map.size());
		for (Map.Entry<Range<Long>, ShardList> entry : map.entrySet()) {
			Range<Long> range = entry.getKey();
			Shard shard = entry.getValue().get(0);
			// Connections are obtained on the calling thread before any task runs. Each runner
			// receives the shard's whole range, not the requested bounds clipped to it.
			Connection conn = getConnection(appName, shard, isReadOnly);

			runners.add(new AccessByKeyRangeCallbackRunner(conn, range, callback));
		}

		invokeAll(runners);
	}

	/**
	 * 指定された範囲を含むシャードを取得し、それらにマルチスレッドでアクセスします.<br>
	 * 要求されたキー列に含まれる値を担当するShardに処理を要求します.<br>
	 * isReadOnly が true の場合は読み取り専用Connectionを、false の場合は適切なDBMSマスタのConnectionを取得します.<br>
	 *
	 */
	@Override
	public void accessByKeys(String appName, final long[] keys, boolean isReadOnly, AccessByKeysCallback callback) throws SQLException, WriteConstraintException {
		List<Long> unfiltered = Lists.newArrayList(ArrayUtils.toObject(keys));
		ShardListMap map = null;

		try {
			// Only shards whose range holds at least one requested key are selected.
			map = shardService.load(appName).subMap(unfiltered);
		} catch (IOException e) {
			Throwables.propagate(e);
		}

		List<AccessByKeysCallbackRunner> runners = Lists.newArrayListWithCapacity(map.size());
		for (Map.Entry<Range<Long>, ShardList> entry : map.entrySet()) {
			final Range<Long> range = entry.getKey();
			Shard shard = entry.getValue().get(0);

			// Keys are filtered per shard in their input order, and duplicates are kept. With
			// shards at [0,100) and [100,500), keys {5,150,7} give {5,7} and {150}.
			Collection<Long> filtered = Collections2.filter(unfiltered, new Predicate<Long>() {
				@Override
				public boolean apply(Long input) {
					return range.contains(input);
				}
			});

			long[] keyArr = ArrayUtils.toPrimitive(filtered.toArray(new Long[filtered.size()]));
			// A shard whose filtered key array is empty gets no runner.
			if (!ArrayUtils.isNotEmpty(keyArr)) {
				continue;
			}

			Connection conn = getConnection(appName, shard, isReadOnly);
			runners.add(new AccessByKeysCallbackRunner(conn, keyArr, callback));
		}

		invokeAll(runners);
	}

	/**
	 * タスク群を実行します.
	 * タスク群の実行完了を待機してから復帰します.<br>
	 *
	 */
	private static <T> void invokeAll(Collection<? extends Callable<T>> callables) {
		if (callables.isEmpty()) {
			// nothing to run; a pool of zero threads cannot be created
			return;
		}
		// The pool has one thread per task, so every runner starts at once; invokeAll blocks until
		// all have completed.
		ExecutorService executor = Executors.newFixedThreadPool(callables.size());
		try {
			List<Future<T>> futures = executor.invokeAll(callables);
			// Futures are checked in list order. The exception of the first failed task in that
			// order, wrapped in ExecutionException, is rethrown as an unchecked exception.
			// shutdownNow in the finally block frees the pool's threads either way.
			for (Future<T> future : futures) {
				//例外をスロー
				future.get();
			}
		} catch (Exception e) {
			Throwables.propagate(e);
		} finally {
			executor.shutdownNow();
		}
	}

	/**
	 * アプリケーションが使用するDBへの接続を取得します.<br>
	 *
	 */
	@Override
	public IDatabaseShard getShardForApplication(boolean isReadOnly) {
		try {
			// Key 0 picks the shard whose range contains 0. Checked exceptions become unchecked
			// ones.
			return getShardFor(context.getApplicationName(), 0, isReadOnly);
		} catch (SQLException e) {
			throw new SQLRuntimeException(e);
		} catch (WriteConstraintException e) {
			throw new IllegalStateException(e);
		}
	}
}
