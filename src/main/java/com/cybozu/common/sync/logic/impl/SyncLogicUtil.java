/*
 * Static helpers that decide whether a sync message may be queued, serialize it and put it on the
 * "dir-sync-worker" queue. A message is queued only when at least one of the three services is
 * available and the attempt_full_sync status is not true. JSON larger than the size limit is
 * stored in the blob server and replaced by a small message holding the blob key. enqueueFullSync
 * queues a full sync and then raises attempt_full_sync, which blocks later incremental messages.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.core.util.StringUtil;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.util.BlobUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.seasar.framework.exception.SQLRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncLogicUtil {
	private static final Logger log = LoggerFactory.getLogger(SyncLogicUtil.class);

	/** シンクメッセージの最大値のデフォルト値。 */
	private static final int DEFAULT_MAX_VALUE = 15728640;

	private SyncLogicUtil() {
		// Throwing here blocks instantiation even through reflection.
		throw new AssertionError();
	}

	private static ISyncDao syncDao() {
		return S2Util.getComponent(ISyncDao.class);
	}

	private static boolean syncIsEnabled(Connection conn) throws SQLException {
		boolean garoonAvailable = getServiceAvailability(conn, "garoon");
		boolean varahaAvailable = getServiceAvailability(conn, "office");
		boolean mailwiseAvailable = getServiceAvailability(conn, "mailwise");
		// All three lookups run before the OR is evaluated, so each costs a query even when the
		// first service is already available.
		return garoonAvailable || varahaAvailable || mailwiseAvailable;
	}

	/**
	 * 指定サービスが利用可能かどうか判定します。
	 * 
	 */
	public static boolean getServiceAvailability(Connection conn, String service) throws SQLException {
		return syncDao().selectServiceAvailability(conn, service);
	}

	private static boolean enableEnqueue(Connection conn) {
		try {
			boolean attemptFullSync = getStatus(conn, "attempt_full_sync");
			// ステージング中のサービス利用情報や、attempt_full_syncを見て移行中でない時だけシンクのキューを溜める
			return syncIsEnabled(conn) && !attemptFullSync;
		} catch (SQLException e) {
			// Wrapped unchecked so enqueue callers need not declare SQLException.
			throw new SQLRuntimeException(e);
		}
	}

	/**
	 * 同期ステータスの状況を取得します。
	 * 
	 * @param conn
	 *            データーベースコネクション
	 * @param key
	 *            キー文字列
	 * @return trueかfalse
	 * @throws SQLException
	 */
	public static boolean getStatus(Connection conn, String key) throws SQLException {
		// A missing status reads as false; setTrueAttemptFullSync stores the text "true".
		return BooleanUtils.toBoolean(syncDao().getStatus(conn, key));
	}

	/**
	 * エンティティのコレクションを、IDをキーとするMapに変換します。
	 * 
	 */
	static <T extends IEntity> Map<Long, T> convertToMap(Collection<T> entities) {
		Map<Long, T> result = Maps.newHashMap();
		for (T entity : entities) {
			// If two entities share an ID, the later one replaces the earlier one in the map.
			result.put(entity.getId(), entity);
		}
		return result;
	}

	/**
	 * {@link SyncMessage}の共通要素のみ設定された同期メッセージを作成し返却します。
	 */
	public static SyncMessage createSyncMessage(SyncMessage.Type type, SyncMessage.Operation operation, Long operator) {
		SyncMessage syncMessage = new SyncMessage();
		initMessage(syncMessage, type, operation, operator);
		return syncMessage;
	}

	/**
	 * {@link SyncMessage}に共通要素をセットします。
	 */
	public static void initMessage(SyncMessage syncMessage, SyncMessage.Type type, SyncMessage.Operation operation,
			Long operator) {
		syncMessage.setType(type);
		syncMessage.setOperation(operation);
		syncMessage.setOperator(operator);
	}

	/**
	 * 同期メッセージをキューに追加します。
	 * 
	 * @return 追加されたメッセージのID。追加できなかった場合は、0を返します。
	 */
	public static long enqueueMessageUnlessNull(Connection conn, SyncMessage syncMessage) {
		// Returns 0 for a null message or when queuing is disabled, so a create method's null
		// result can be passed straight in; a missing type or operation fails through Validate.
		if (syncMessage != null && enableEnqueue(conn)) {
			Validate.notNull(syncMessage.getType());
			Validate.notNull(syncMessage.getOperation());
			String message = getMessageString(syncMessage);
			log.info("Enqueue sync message. Type = " + syncMessage.getType().name());
			return enqueue(conn, message);
		}
		return 0L;
	}

	@VisibleForTesting
	static long enqueue(Connection conn, String message) {
		QueueService queueService = S2Util.getComponent(QueueService.class);
		return queueService.enqueue(conn, message, "dir-sync-worker");
	}

	/**
	 * 同期キューに登録されるメッセージを取得します。 メッセージのサイズが大きすぎる場合は、全てのデータをBlobサーバに登録し、
	 * そのキーのみを持つメッセージを返します。
	 * 
	 * @return 同期キューに登録されるメッセージ、もしくはBlobのキーを持つメッセージのJSON文字列。
	 */
	@VisibleForTesting
	static String getMessageString(SyncMessage syncMessage) {
		String json = syncMessage.toJson();
		if (isOversizedMessage(json)) {
			return wrapByBlob(json, syncMessage);
		} else {
			return json;
		}
	}

	/**
	 * 同期キューに登録できないほど、メッセージサイズが大きいかどうか判定します。
	 * 
	 * @return 同期キューに登録できないほど、メッセージが大きくて真
	 */
	@VisibleForTesting
	static boolean isOversizedMessage(String message) {
		// The byte length must strictly exceed the limit, so a message exactly at the limit is
		// still queued inline.
		return StringUtil.getBytes(message).length > getMessageMaxSize();
	}

	/**
	 * 同期キューのメッセージが、このメソッドの値よりも大きい場合は、blobサーバにデータを登録します。
	 * 
	 * @return 同期キューに直接登録するメッセージの最大値
	 */
	@VisibleForTesting
	static int getMessageMaxSize() {
		String size = System.getProperty("common.sync.message.size");
		// The default is 15728640 bytes (15 × 1024 × 1024); for example, a property of "2048"
		// gives 2048, while an unset or non-numeric value such as "abc" gives the default.
		return NumberUtils.toInt(size, DEFAULT_MAX_VALUE);
	}

	/** データをBlobサーバに登録し、そのキーのみを持つ同期メッセージのJSONを返します。 */
	private static String wrapByBlob(String json, SyncMessage original) {
		String blobKey = BlobUtil.put(json);
		log.info("Sync message put into blob server. Key = " + blobKey);
		SyncMessage result = new SyncMessage();
		result.setType(original.getType());
		result.setOperation(original.getOperation());
		result.setOperator(original.getOperator());
		// The replacement copies only type, operation and operator, plus a one-element list with
		// the blob key.
		result.setBlobIds(Lists.newArrayList(blobKey));
		return result.toJson();
	}

	/**
	 * 全同期を行うメッセージを発行し、全同期中のステータスを立てます。
	 */
	public static long enqueueFullSync(Connection conn, Long operator) {
		SyncMessage message = new SyncMessage();
		message.setType(SyncMessage.Type.FULL_SYNC);
		message.setOperation(SyncMessage.Operation.FULL_SYNC);
		message.setOperator(operator);
		// Queued before the flag is set because enableEnqueue refuses to queue once
		// attempt_full_sync is true; swapping the two steps would block the full sync message
		// itself. The flag is set even when the enqueue returned 0.
		long qid = enqueueMessageUnlessNull(conn, message);
		setTrueAttemptFullSync(conn);
		return qid;
	}

	private static void setTrueAttemptFullSync(Connection conn) {
		try {
			syncDao().updateStatus(conn, "attempt_full_sync", String.valueOf(true));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
