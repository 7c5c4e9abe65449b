/*
 * Copies a queue entity's job name, times and message into a failed-queue entity, and adds the
 * failure cause and the source entity's id.
 */
package com.cybozu.common.async.mq;

public class FailedQueueEntity extends QueueEntity {

    private Long queueId;
    private Cause cause;

    public static FailedQueueEntity valueOf(QueueEntity entity, Cause cause) {
        FailedQueueEntity result = new FailedQueueEntity();
        // The source id goes into queueId, not id, so the new entity's own id is not copied from
        // the source.
        result.setQueueId(entity.getId());
        result.setJobName(entity.getJobName());
        result.setCause(cause);
        result.setCreateTime(entity.getCreateTime());
        result.setPublishTime(entity.getPublishTime());
        result.setMessage(entity.getMessage());
        return result;
    }

    public Long getQueueId() {
        return queueId;
    }

    public Cause getCause() {
        return cause;
    }

    public void setQueueId(Long queueId) {
        this.queueId = queueId;
    }

    public void setCause(Cause cause) {
        this.cause = cause;
    }
}
