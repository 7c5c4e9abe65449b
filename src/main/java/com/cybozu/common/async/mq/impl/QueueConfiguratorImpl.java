/*
 * Reads queue settings from the context's properties. load() turns the comma-separated unit list
 * into DequeueUnit objects, each with required job names and an optional capacity and interval.
 * loadHttpJobConf() gathers the HTTP job settings into one HttpJobConf. The context must be set
 * before either method is called.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.DequeueUnit;
import com.cybozu.common.async.mq.QueueConfigurator;
import com.cybozu.common.core.util.StringUtil;
import com.cybozu.common.db.context.Context;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;

public class QueueConfiguratorImpl implements QueueConfigurator {
    /**
     * Lists the unit ids; each id then selects keys under PREFIX, for example
     * "common.async.mq.dequeue.a.jobs" for unit a.
     */
    private static final String KEY_UNIT_IDS = "common.async.mq.dequeue.units";
    private static final String PREFIX = "common.async.mq.dequeue.";

    private static final String SUFFIX_JOB_NAMES = ".jobs";
    private static final String SUFFIX_CAPACITY = ".capacity";
    private static final String SUFFIX_INTERVAL = ".interval";

    private static final int DEFAULT_CAPACITY = 128;
    private static final long DEFAULT_INTERVAL = 3000;

    private static final String HTTP_JOB_CAPACITY_KEY = "common.async.mq.httpJob.capacity";
    private static final String HTTP_JOB_DEFAULT_THREADS_PER_JOB_KEY = "common.async.mq.httpJob.defaultThreadsPerJob";
    private static final String HTTP_JOB_INTERVAL_KEY = "common.async.mq.httpJob.interval";
    private static final String HTTP_JOB_THREADS_PER_UNIT_KEY = "common.async.mq.httpJob.threadsPerUnit";
    private static final String HTTP_JOB_UNIT_COUNT_KEY = "common.async.mq.httpJob.unitCount";

    private Context context;

    @Override
    public List<DequeueUnit> load() {
        final Properties props = context.getProperties();

        final List<String> unitIds = StringUtil.splitAndStripAll(props.getProperty(KEY_UNIT_IDS), ',');
        // Having no units configured is an error rather than an empty result.
        if (unitIds.isEmpty()) {
            throw new RuntimeException("not defined - " + KEY_UNIT_IDS);
        }

        final List<DequeueUnit> units = Lists.newLinkedList();
        for (String unitId : unitIds) {
            final String prefix = new StringBuilder(PREFIX).append(unitId).toString();

            final List<String> jobNames = StringUtil.splitAndStripAll(props.getProperty(prefix + SUFFIX_JOB_NAMES),
                    ',');
            // Every unit needs at least one job name; a single unit without one fails the whole
            // load.
            if (CollectionUtils.isEmpty(jobNames)) {
                throw new RuntimeException("no jobs assigned to the unit " + unitId);
            }

            DequeueUnit unit = new DequeueUnit();
            unit.setId(unitId);
            unit.setJobNames(jobNames);

            // NumberUtils falls back to the default for a missing or non-numeric value, so "abc"
            // or an absent key gives capacity 128 and interval 3000.
            unit.setCapacity(NumberUtils.toInt(props.getProperty(prefix + SUFFIX_CAPACITY), DEFAULT_CAPACITY));
            unit.setInterval(NumberUtils.toLong(props.getProperty(prefix + SUFFIX_INTERVAL), DEFAULT_INTERVAL));
            units.add(unit);
        }
        return units;
    }

    @Override
    public HttpJobConf loadHttpJobConf() {
        // Each value is read afresh from the properties on every call.
        HttpJobConf conf = new HttpJobConf();
        conf.setCapacity(httpJobCapacity());
        conf.setInterval(httpJobInterval());
        conf.setThreadsPerUnit(httpJobThreadsPerUnit());
        conf.setUnitCount(httpJobUnitCount());
        conf.setDefaultThreadsPerJob(httpJobDefaultThreadsPerJob());
        return conf;
    }

    private int httpJobCapacity() {
        // Each HTTP job value is cast to String and becomes 0 when missing or non-numeric, since
        // these calls pass no default.
        return NumberUtils.toInt((String)context.getProperties().get(HTTP_JOB_CAPACITY_KEY));
    }

    private long httpJobInterval() {
        return NumberUtils.toLong((String)context.getProperties().get(HTTP_JOB_INTERVAL_KEY));
    }

    private int httpJobThreadsPerUnit() {
        return NumberUtils.toInt((String)context.getProperties().get(HTTP_JOB_THREADS_PER_UNIT_KEY));
    }

    private int httpJobUnitCount() {
        return NumberUtils.toInt((String)context.getProperties().get(HTTP_JOB_UNIT_COUNT_KEY));
    }

    private int httpJobDefaultThreadsPerJob() {
        return NumberUtils.toInt((String)context.getProperties().get(HTTP_JOB_DEFAULT_THREADS_PER_JOB_KEY));
    }

    /* **********************************************************
     * setter/getter
     * **********************************************************/
    public void setContext(Context context) {
        this.context = context;
    }
}
