/*
 * Consumes one queued directory-sync job: the payload is decoded into a SyncMessage, and the job
 * is then routed to a full sync, a skip, or normal delivery to ISyncService. Full-sync messages
 * always run; other messages are skipped while either the "fatal_error_sync" or
 * "attempt_full_sync" status flag is set. Each delivery attempt goes through handleMQMessage,
 * which commits on success, or rolls back and records a result row, and classifies the outcome as
 * SUCCESS, RECOVERABLE or FATAL. Recoverable outcomes are retried every ten seconds with no
 * attempt limit. A fatal outcome sets the fatal flag, which only a successful full sync clears.
 */
package com.cybozu.common.sync.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.sync.ISyncTarget;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.dto.SyncResultDto;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.service.ISyncService;
import com.cybozu.common.sync.util.SyncUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ディレクトリからのメッセージを消費して、各種ソースシステムに連携するクラス。
 *
 *
 */
public class DirectorySyncHandler extends AbstractJob {

	private static final Logger log = LoggerFactory.getLogger(DirectorySyncHandler.class);

	/**
	 * Pause between retry attempts in milliseconds: 10000 is ten seconds.
	 */
	private static final int SLEEP_MSEC = 10000;
	/**
	 * Arguments are filled in as message type, operation, queue id and attempt number, in that
	 * order.
	 */
	private static final String SUCCESS_LOG_FORMAT = "[DirectorySync] sync successfully. TYPE=%s, OPERATION=%s, syncId=%d, numAttempts=%d ";

	/**
	 * Resolves the service from the container on every call instead of caching it, so every
	 * commit, rollback and close in this class goes through this lookup.
	 */
	public ISyncDatabaseService syncDatabaseService() {
		return S2Util.getComponent(ISyncDatabaseService.class);
	}

	@Override
	public void run(JobRequest param, JobResponse rsp) throws Exception {
		// The request's string payload is encoded as UTF-8 bytes before parsing; the request id
		// becomes the syncId used in logs and result rows.
		SyncMessage msg = SyncMessage.create(param.getMessage().getBytes(StandardCharsets.UTF_8));
		long qid = param.getId();
		int numAttempts = param.getAttemptCount();

		log.info("[DirectorySync] start handle request. syncId = " + qid);

		// The full-sync check comes before the skip check so a full sync still runs while the
		// flags are set, which is the only route here that clears them.
		try {
			if (msg.getType() == SyncMessage.Type.FULL_SYNC) {
				handleFullSync(msg, qid, numAttempts);
			} else if (isSkip()) {
				handleSkip(msg, qid, numAttempts);
			} else {
				handleMessage(msg,qid,numAttempts);
			}
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
			throw e;
		} finally {
			syncDatabaseService().close();
		}

	}

	/**
	 * Post-increment gives the first attempt the request's own count, so a request with count 1
	 * records attempts 1, 2, 3 and so on; the loop stops only on SUCCESS or FATAL.
	 */
	private void handleMessage(SyncMessage message, long qid, int numAttempts) throws SQLException, IOException, InterruptedException {
		ReturnType returyType = handleMQMessage(message, qid, numAttempts++);
		while (returyType == ReturnType.RECOVERABLE) {
			Thread.sleep(SLEEP_MSEC);
			returyType = handleMQMessage(message, qid, numAttempts++);
		}
	}

	/**
	 * Both flags are read through SyncUtil on every call, so a flag set by an earlier job takes
	 * effect for the next message.
	 */
	private boolean isSkip() throws SQLException {
		boolean fatalError = SyncUtil.getStatus("fatal_error_sync");
		boolean attemptFullSync = SyncUtil.getStatus("attempt_full_sync");
		return (fatalError || attemptFullSync);
	}

	/**
	 * The base result is built before delivery so that any failure row carries the queue id,
	 * operation, type, operator and attempt number. On success, blobs are removed before the
	 * commit, so their removal is committed together with the sync work. The two sync exception
	 * types are caught ahead of RuntimeException, so only other runtime errors reach the generic
	 * handler.
	 */
	@VisibleForTesting
	ReturnType handleMQMessage(SyncMessage message, long qid, int numAttempts) throws SQLException, IOException {

		ISyncService syncService = S2Util.getComponent(ISyncService.class);
		SyncResultDto syncResult = createBaseResult(message, qid, numAttempts);

		try {
			syncService.handleMessage(message, qid);
			log.info(String.format(SUCCESS_LOG_FORMAT, message.getType(), message.getOperation(), qid, numAttempts));
			cleanUpBlob(message);
			syncDatabaseService().commit();

			return ReturnType.SUCCESS;
		} catch (SyncFatalException e) {
			return handleFatalExeption(e, syncResult, message);
		} catch (SyncRecoverableException e) {
			return handleRecoverableException(e, syncResult);
		} catch (RuntimeException e) {
			return handleRuntimeException(e, syncResult);
		}
	}

	/**
	 * The failed attempt's work is rolled back before the fatal flag and the SYNC00001 result are
	 * written and committed. Blobs are removed here because FATAL ends the retry loop and the
	 * message is not processed again.
	 */
	private ReturnType handleFatalExeption(SyncFatalException e, SyncResultDto dto, SyncMessage message) throws SQLException, IOException {

		log.error(ExceptionUtils.getStackTrace(e));
		log.error(e.getMessage());

		syncDatabaseService().rollback();
		syncDatabaseService().close();

		setFatalErrorStatus(true);

		SyncResultDto.Type type = SyncResultDto.Type.FATAL;
		String errorCode = "SYNC00001";
		insertSyncResult(dto, type, e.getSyncTarget(), errorCode, e.getMessage());

		cleanUpBlob(message);

		syncDatabaseService().commit();
		return ReturnType.FATAL;
	}

	/**
	 * Blobs are kept because RECOVERABLE makes the caller retry the same message. The error code
	 * and target come from the exception itself.
	 */
	private ReturnType handleRecoverableException(SyncRecoverableException e, SyncResultDto dto) throws SQLException{

		log.error(ExceptionUtils.getStackTrace(e));
		log.error(e.getMessage());

		syncDatabaseService().rollback();
		syncDatabaseService().close();

		SyncResultDto.Type type = SyncResultDto.Type.RECOVERABLE;
		insertSyncResult(dto, type, e.getSyncTarget(), e.getErrorCode(), e.getMessage());
		syncDatabaseService().commit();
		return ReturnType.RECOVERABLE;
	}

	/**
	 * Unexpected runtime errors are treated as recoverable and are retried. They are recorded as
	 * SYNC00009 with no target and no message.
	 */
	private ReturnType handleRuntimeException(RuntimeException e, SyncResultDto dto) throws SQLException {
		log.error(ExceptionUtils.getStackTrace(e));
		log.error(e.getMessage());

		syncDatabaseService().rollback();
		syncDatabaseService().close();

		SyncResultDto.Type type = SyncResultDto.Type.RECOVERABLE;
		String errorCode = "SYNC00009";
		insertSyncResult(dto, type, null, errorCode, null);
		syncDatabaseService().commit();
		return ReturnType.RECOVERABLE;
	}

	/**
	 * Retries like handleMessage. The fatal flag is cleared only when the full sync succeeds,
	 * while the attempt flag is cleared after either outcome. The flag changes are then committed.
	 * run discards the returned value.
	 */
	private ReturnType handleFullSync(SyncMessage message, long qid, int numAttempts) throws SQLException, IOException, InterruptedException {

		ReturnType returnType = handleMQMessage(message, qid, numAttempts++);
		while (returnType == ReturnType.RECOVERABLE) {
			Thread.sleep(SLEEP_MSEC);
			returnType = handleMQMessage(message, qid, numAttempts++);
		}

		if(returnType == ReturnType.SUCCESS){
			setFatalErrorStatus(false);
		}

		setAttemptFullSyncStatus(false);
		syncDatabaseService().commit();

		return ReturnType.SUCCESS;
	}

	private void setFatalErrorStatus(boolean status) throws SQLException {
		SyncUtil.setStatus("fatal_error_sync", status);
	}

	private void setAttemptFullSyncStatus(boolean status) throws SQLException {
		SyncUtil.setStatus("attempt_full_sync", status);
	}

	/**
	 * Records a SKIP row with no error details and removes the message's blobs without passing the
	 * message to the sync service.
	 */
	private ReturnType handleSkip(SyncMessage message, long qid, int numAttempts) throws SQLException, IOException {
		SyncResultDto dto = createBaseResult(message, qid, numAttempts);
		SyncResultDto.Type type = SyncResultDto.Type.SKIP;

		insertSyncResult(dto, type, null, null, null);

		cleanUpBlob(message);

		syncDatabaseService().commit();
		return ReturnType.SUCCESS;
	}

	/**
	 * Does nothing for messages without blob data. Ids that the blob service does not recognise
	 * are skipped, and only blobs that exist are removed. Removal is given the sync database
	 * service's connection, which the callers commit afterwards.
	 */
	@VisibleForTesting
	void cleanUpBlob(SyncMessage message) throws SQLException, IOException {
		if (!message.hasBlobData()) {
			return;
		}
		for (String blobId : message.getBlobIds()) {

			IBlobService bs = S2Util.getComponent(IBlobService.class);
			if (!bs.isBlobID(blobId)) {
				continue;
			}
			IBlob blob = bs.get(blobId);
			if (blob.exists()) {
				blob.remove(syncDatabaseService().getConnection());
			}
		}
	}

	/**
	 * The message type is stored as the result's operand, and the attempt number is the one for
	 * this attempt.
	 */
	private SyncResultDto createBaseResult(SyncMessage message, long qid, int numAttempts) {
		SyncResultDto result = new SyncResultDto();
		result.setQid(qid);
		result.setOperation(message.getOperation());
		result.setOperand(message.getType());
		result.setOperator(message.getOperator());
		result.setNumAttempts(numAttempts);
		return result;
	}

	/**
	 * The timestamp is the current time. The target name is set only when a target is given, and
	 * null codes or messages are stored as passed.
	 */
	private void insertSyncResult(SyncResultDto dto, SyncResultDto.Type type, ISyncTarget errorTarget, String errorCode, String errorMessage) throws SQLException {
		dto.setType(type);
		dto.setErrorMessage(errorMessage);
		dto.setErrorCode(errorCode);
		dto.setTime(new DateTime());
		if (errorTarget != null) {
			dto.setErrorTarget(errorTarget.getName());
		}

		SyncUtil.insertResult(dto);
	}

	/**
	 * Outcome of one attempt, which drives the retry loops and flag updates above.
	 */
	enum ReturnType {
		SUCCESS, RECOVERABLE, FATAL
	}
}
