package com.cybozu.common.async;

/**
 * ジョブオブジェクトを生成するファクトリーインタフェース
 */
public interface JobFactory {

    /**
     * ジョブ名を返す
     *
     * @return ジョブ名
     */
    String getJobName();

    /**
     * ジョブを返す
     *
     * @see AbstractJob
     * @return ジョブ
     */
    Job getJob();

    /**
     * ジョブ要求を返す
     *
     * @return ジョブ要求
     */
    JobRequest getJobRequest();

    /**
     * ジョブ応答を返す
     *
     * @return ジョブ応答
     */
    JobResponse getJobResponse();
}
