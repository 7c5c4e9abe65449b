/*
 * Job that sends one queued mail. run deserializes the queue message into a MailDto and passes it
 * to IMailLogic.sendMail, and destroy deletes the Blob that message referred to. The two share
 * threadIdToBlobMap keyed by the current thread id, so destroy finds the blob only when called on
 * the thread that ran run. Validation failures abort without retry; all other exceptions leave
 * run.
 */
package com.cybozu.common.mail.job;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.mail.logic.IMailLogic;
import com.cybozu.common.mail.logic.MailDto;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * メール送信ジョブ用のクラス
 */
public class MailSender extends AbstractJob {

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(MailSender.class);
    
    /** メールの送信ロジックを担当するサービス */
    private IMailLogic mailLogic;
    
    /** ThreadIdとBlob ID のマップ */
    private final ConcurrentMap<Long, String> threadIdToBlobMap = new ConcurrentHashMap<Long, String>();

    /** Blobの読み書きを担当するサービス */
    private IBlobService blobService;

    /**
     * {@inheritDoc}
     */
    public void run(final JobRequest job, final JobResponse res) throws Exception
    {
        try 
        {
            MailDto dto = this.mailLogic.deserialize(job.getMessage());
            String blobId = dto.getBlobId();
            
            // A blank id counts as no blob, so nothing is recorded and destroy later has nothing
            // to delete.
            if (StringUtils.isNotBlank(blobId)) 
            {
                long tid = Thread.currentThread().getId();

                // putIfAbsent keeps the first id recorded for this thread; entries are only
                // removed in destroy, so an existing one was left by an earlier run on this
                // thread.
                String oldBlobId = this.threadIdToBlobMap.putIfAbsent(tid, blobId);
                
                // The same id again, as on a retry, is accepted and sending goes ahead.
                if(oldBlobId != null) 
                {
                    // 同じスレッドに別の BlobId が既に登録されている場合は異常とする
                    if(!blobId.equals(oldBlobId))
                    {
                        // IllegalStateException is not caught below, so it leaves run rather than
                        // aborting the job.
                        throw new IllegalStateException("thread=" + tid + ", blobId=" + blobId + "," + oldBlobId);
                    }
                }
            }

            this.mailLogic.sendMail(dto);
        }
        catch (IllegalArgumentException e) 
        {
            // 妥当性チェックのエラーは再実行しない
            res.setStatus(JobResponse.SC_ABORT);
            res.setCause(Cause.valueOf("MAIL-IA", "", e));
            // One attempt stops retries, because the same message would fail the same checks
            // again.
            res.setAttemptLimit(1);
        }
    }

    @Override
    public void destroy() throws Exception
    {
        long tid = Thread.currentThread().getId();
        // The entry is removed before deleting, so a failed delete is not tried again by a later
        // destroy on this thread.
        String blobId = this.threadIdToBlobMap.remove(tid);
        
        if(blobId == null)
        {
            return;
        }
        
        try
        {
            // The blob is deleted only after the thread's entry was found; with no entry, destroy
            // returns early.
            IBlob b = this.blobService.get(blobId);
            b.remove();
        }
        catch (IOException e)
        {
            // 例外発生時点で削除されていなくてもゴミが残っている可能性があることを記録
            log.error("failed to delete a blob - " + blobId, e);
        }
    }

    /** メールの送信ロジックを担当するサービス */
    public void setMailLogic(final IMailLogic mailLogic) {
        this.mailLogic = mailLogic;
    }

    /** Blobの読み書きを担当するサービス */
    public void setBlobService(final IBlobService blobService) {
        this.blobService = blobService;
    }

}
