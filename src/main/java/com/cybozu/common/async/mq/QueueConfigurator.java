/*
 * Declares loading dequeue units, which may fail with IOException, and loading HTTP job settings,
 * which are held in the nested HttpJobConf bean.
 */
package com.cybozu.common.async.mq;

import java.io.IOException;
import java.util.List;

public interface QueueConfigurator {

    List<DequeueUnit> load() throws IOException;

    HttpJobConf loadHttpJobConf();

    /**
     * Plain holder of five numeric settings; because they are primitives, any field never set
     * reads as 0.
     */
    public static class HttpJobConf {
        private int capacity; // the internal queue's capacity
        private long interval; // polling interval
        private int threadsPerUnit; // the number of threads to poll
        private int unitCount; // the number of units
        private int defaultThreadsPerJob; // the number of threads per job for default processor

        /**
         * No setter checks its range, so zero or negative values are stored exactly as given.
         */
        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public void setThreadsPerUnit(int threadsPerUnit) {
            this.threadsPerUnit = threadsPerUnit;
        }

        public void setUnitCount(int unitCount) {
            this.unitCount = unitCount;
        }

        public void setDefaultThreadsPerJob(int defaultThreadsPerJob) {
            this.defaultThreadsPerJob = defaultThreadsPerJob;
        }

        public int getCapacity() {
            return capacity;
        }

        public long getInterval() {
            return interval;
        }

        public int getThreadsPerUnit() {
            return threadsPerUnit;
        }

        public int getUnitCount() {
            return unitCount;
        }

        public int getDefaultThreadsPerJob() {
            return defaultThreadsPerJob;
        }
    }
}
