/*
 * Asynchronous cleanup job. It takes one connection from shard 0 of "slash", runs the audit
 * archive, temporary blob and queue cleanup calls on it in a fixed order, and commits them all
 * with a single commit. All four dependencies must be injected through the setters before run, or
 * it fails with NullPointerException.
 */
package com.cybozu.common.log.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.blob.logic.TemporaryStoredBlobLogic;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.log.logic.AuditLogLogic;

import java.sql.Connection;

/**
 * ログのアーカイブファイル削除用非同期処理
 * 
 */
public class ArchiveRemover extends AbstractJob {

    /** 失敗したレコードを削除せずに残しておくレコード数 */
    public static final int FAILED_QUEUE_RECENT_RECORDS = 10;

    /**
     * DB接続
     */
    private IDatabaseService databaseService;

    private AuditLogLogic auditLogLogic;

    private TemporaryStoredBlobLogic temporaryStoredBlobLogic;

    private QueueLogic queueLogic;

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception {
        // The same connection is handed to every cleanup call, so all their changes fall under the
        // single commit at the end.
        final Connection conn = databaseService.getShardFor("slash", 0L, false).getConnection();
        auditLogLogic.removeArchiveInfo(conn);
        temporaryStoredBlobLogic.cleanUpStaled(conn);
        // Passes 10 so that, per the constant's own comment, that many recent failed queue records
        // are kept and not deleted.
        queueLogic.deleteFailedEntities(conn, FAILED_QUEUE_RECENT_RECORDS);
        queueLogic.cleanUpStaled(conn);
        // Runs only after all four calls return, so an exception in any of them skips the commit.
        databaseService.commit();
    }

    /**
     * @param databaseService
     *            The databaseService to set.
     */
    public void setDatabaseService(IDatabaseService databaseService) {
        this.databaseService = databaseService;
    }

    /**
     * @param auditLogLogic
     *            The auditLogLogic to set
     */
    public void setAuditLogLogic(AuditLogLogic auditLogLogic) {
        this.auditLogLogic = auditLogLogic;
    }

    /**
     * @param temporaryStoredBlobLogic
     *            The temporaryStoredBlobLogic to set.
     */
    public void setTemporaryStoredBlobLogic(TemporaryStoredBlobLogic temporaryStoredBlobLogic) {
        this.temporaryStoredBlobLogic = temporaryStoredBlobLogic;
    }

    /**
     * @param queueLogic
     *            The queueLogic to set.
     */
    public void setQueueLogic(QueueLogic queueLogic) {
        this.queueLogic = queueLogic;
    }
}
