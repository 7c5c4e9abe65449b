/*
 * Counts how many times each domain, application and job name was recorded within roughly the last
 * ten minutes. Each key maps to a deque of per-minute buckets, and addJob adds to the newest
 * bucket when the time falls in the same minute or else appends a new bucket, then drops buckets
 * older than the window. The getCount method sums the buckets inside the window under the same
 * deque lock that addJob takes. Expired buckets of keys that receive no more entries are skipped
 * by getCount rather than removed.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobHistory;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class JobHistoryImpl implements JobHistory {

    //*************************************************************************
    // フィールド
    //*************************************************************************

    @VisibleForTesting
    private ConcurrentHashMap<JobHistoryKey, Deque<JobCount>> historyMap = new ConcurrentHashMap<>();

    /**
     * Rounding works in whole minutes: at 12:34:50 the threshold 12:24:50 rounds to 12:24, so the
     * buckets from 12:24 to 12:34 all count, up to 11 in total.
     */
    static final Duration PRESERVE_DURATION = Duration.standardMinutes(10);

    //*************************************************************************
    // メソッド
    //*************************************************************************

    @Override
    public void addJob(String domain, String app, String jobName) {
        addJob(domain, app, jobName, DateTime.now());
    }

    @VisibleForTesting
    void addJob(String domain, String app, String jobName, DateTime datetime) {
        JobHistoryKey key = JobHistoryKey.create(domain, app, jobName);
        // putIfAbsent followed by get means that concurrent first calls for a key end up sharing
        // one deque.
        historyMap.putIfAbsent(key, new ArrayDeque<JobCount>());

        Deque<JobCount> jobCounts = historyMap.get(key);
        synchronized (jobCounts) {
            // Only the last bucket is compared, so a time in any other minute, earlier or later,
            // appends a new bucket at the end.
            if (!jobCounts.isEmpty() && jobCounts.getLast().equalsMinutes(datetime)) {
                jobCounts.getLast().increment();
            } else {
                jobCounts.addLast(new JobCount(datetime));
            }
            // Trimming uses the time just recorded as "now", not the clock.
            removeOldCounts(jobCounts, datetime);
        }
    }

    private void removeOldCounts(Deque<JobCount> deque, DateTime now) {
        DateTime threshold = now.minus(PRESERVE_DURATION);
        // Removal stops at the first bucket still inside the window, which relies on buckets being
        // in time order from the front.
        while (!deque.isEmpty() && deque.getFirst().isOlderThan(threshold)) {
            deque.removeFirst();
        }
    }

    @Override
    public Set<JobHistoryKey> getKeys() {
        // A live view; keys remain even after all of their buckets have expired.
        return historyMap.keySet();
    }

    @Override
    public int getCount(JobHistoryKey key) {
        return getCount(key, new DateTime());
    }

    @VisibleForTesting
    int getCount(JobHistoryKey key, DateTime now) {
        if (historyMap.containsKey(key)) {
            // The deque is iterated while holding its lock, as addJob does when changing it.
            Deque<JobCount> counts = historyMap.get(key);
            DateTime threshold = now.minus(PRESERVE_DURATION);

            int result = 0;
            synchronized (counts) {
                for (JobCount count : counts) {
                    // The cut-off is the same as in removeOldCounts, so buckets not yet trimmed
                    // but outside the window are not counted.
                    if (!count.isOlderThan(threshold)) {
                        result += count.getCount();
                    }
                }
            }
            return result;
        }
        // A key that was never recorded counts as 0.
        return 0;
    }

    ConcurrentHashMap<JobHistoryKey, Deque<JobCount>> getHistoryMap() {
        return historyMap;
    }

    //*************************************************************************
    // 一分単位のカウント
    //*************************************************************************

    @EqualsAndHashCode
    @ToString
    private static class JobCount {

        /**
         * Truncated to the start of its minute, e.g. 12:34:56.789 becomes 12:34:00.000.
         */
        private final DateTime roundedDateTime;

        /**
         * Starts at 1 because creating a bucket already counts the call that created it.
         */
        private final AtomicInteger count = new AtomicInteger(1);

        private DateTime roundDatetime(DateTime dateTime) {
            return dateTime
                    .withSecondOfMinute(0)
                    .withMillisOfSecond(0);
        }

        int getCount() {
            return count.intValue();
        }

        JobCount(DateTime dateTime) {
            roundedDateTime = roundDatetime(dateTime);
        }

        void increment() {
            count.incrementAndGet();
        }

        boolean equalsMinutes(DateTime datetime) {
            return roundedDateTime.equals(roundDatetime(datetime));
        }

        boolean isOlderThan(DateTime dateTime) {
            // Both sides are rounded, so the 12:24 bucket is not older than a threshold of
            // 12:24:50.
            return roundedDateTime.isBefore(roundDatetime(dateTime));
        }
    }
}
