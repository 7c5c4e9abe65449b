/*
 * Stores JobRunners in memory by id, and indexes their ids by domain id, application name and job
 * name, all guarded by the lock of the id map. Null or blank domain and application names are
 * normalized to a single space. A single space passed to a query works as a wildcard that matches
 * every value. The insert method rejects duplicate ids, deleteById removes an id from every index,
 * and dispose empties everything. CrossContextJobRunnerDaoImpl keeps one instance per context and
 * calls dispose when that context is destroyed.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextDisposable;
import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Manage all of the JobRunners.
 */
public class JobRunnerDaoImpl implements JobRunnerDao, ContextDisposable {

    //*************************************************************************
    // Internal
    //*************************************************************************

    private static final String WHITESPACE = " ";

    //*************************************************************************
    // Fields
    //*************************************************************************

    private final Map<String, JobRunner> jobIdToJobRunnerMap = Maps.newHashMap();

    /**
     * HashMultimap keeps a set of ids for each key, so the same pair added twice is stored once.
     */
    private final Multimap<String, String> domainIdToJobIdsMap = HashMultimap.create();

    private final Multimap<String, String> appNameToJobIdsMap = HashMultimap.create();

    /**
     * Kept in step with the other indexes by insert, deleteById and dispose.
     */
    private final Multimap<String, String> jobNameToJobIdsMap = HashMultimap.create();

    //*************************************************************************
    // Internal Methods
    //*************************************************************************

    private static String normalize(String value) {
        // trimToNull turns null, "" and "  " into null, which then becomes " "; "  app " becomes
        // "app".
        return Optional.fromNullable(StringUtils.trimToNull(value)).or(WHITESPACE);
    }

    //*************************************************************************
    // Public Methods
    //*************************************************************************

    @Override
    public void insert(JobRunner runner) {
        // A null runner throws IllegalArgumentException.
        Validate.notNull(runner);

        String id = runner.getId();
        Context context = runner.getContext();
        String domainId = normalize(context.getDomainId());
        String appName = normalize(context.getApplicationName());

        synchronized (jobIdToJobRunnerMap) {
            JobRunner pushedOut = jobIdToJobRunnerMap.put(id, runner);
            if (pushedOut != null) {
                // On a duplicate id, the exception names the runner that was already stored under
                // that id.
                throw new IllegalStateException("Already exists. " + pushedOut);
            }
            domainIdToJobIdsMap.put(domainId, id);
            appNameToJobIdsMap.put(appName, id);
            // The job name is indexed as given, without normalization.
            jobNameToJobIdsMap.put(runner.getName(), id);
        }
    }

    @Override
    public JobRunner deleteById(String id) {
        JobRunner runner;
        synchronized (jobIdToJobRunnerMap) {
            runner = jobIdToJobRunnerMap.remove(id);
            if (runner != null) {
                Context context = runner.getContext();
                // Normalizing the same way as insert makes these keys match the index entries that
                // insert made.
                String domainId = normalize(context.getDomainId());
                String appName = normalize(context.getApplicationName());

                domainIdToJobIdsMap.remove(domainId, id);
                appNameToJobIdsMap.remove(appName, id);
                jobNameToJobIdsMap.remove(runner.getName(), id);
            }
        }
        return runner;
    }

    @Override
    public JobRunner selectById(String id) {
        // Read under the lock, as the main map is a plain HashMap.
        synchronized (jobIdToJobRunnerMap) {
            return jobIdToJobRunnerMap.get(id);
        }
    }

    @Override
    public int count() {
        synchronized (jobIdToJobRunnerMap) {
            return jobIdToJobRunnerMap.size();
        }
    }

    @Override
    public Set<String> selectDomainIds() {
        // Returns a copy of the domain keys taken under the lock.
        synchronized (jobIdToJobRunnerMap) {
            // Copied under the lock, so callers can iterate the result without holding it.
            return Sets.newHashSet(domainIdToJobIdsMap.keySet());
        }
    }

    @Override
    public Set<String> selectApplicationNames(String domainId) {

        // A null or blank domain becomes the wildcard.
        domainId = normalize(domainId);

        Set<String> appNames = Sets.newHashSet();
        synchronized (jobIdToJobRunnerMap) {

            // The wildcard takes every indexed id; any other domain takes only its own ids, and an
            // unknown domain gives an empty collection and so no names.
            Collection<String> ids = StringUtils.equals(domainId, WHITESPACE) ? domainIdToJobIdsMap.values() : domainIdToJobIdsMap.get(domainId);

            // domainIdに対応するアプリケーション名の抽出
            for (Map.Entry<String, String> entry : appNameToJobIdsMap.entries()) {
                if (ids.contains(entry.getValue())) {
                    appNames.add(entry.getKey());
                }
            }
        }

        return appNames;
    }

    @Override
    public Set<JobRunner> selectByContext(String domainId, String appName) {

        domainId = normalize(domainId);
        appName = normalize(appName);

        // Collect the JobRunners that match the given domain and application.
        Set<JobRunner> runners = Sets.newHashSet();

        synchronized (jobIdToJobRunnerMap) {

            // 検索対象のJobIdを抽出
            Set<String> domainJobIds;
            if (StringUtils.equals(domainId, WHITESPACE)) {
                // Copies are made because Sets.intersection returns a view, and the sets are
                // filled from the indexes while the lock is held.
                domainJobIds = Sets.newHashSet(domainIdToJobIdsMap.values());
            } else {
                domainJobIds = Sets.newHashSet(domainIdToJobIdsMap.get(domainId));
            }

            Set<String> appJobIds;
            if (StringUtils.equals(appName, WHITESPACE)) {
                appJobIds = Sets.newHashSet(appNameToJobIdsMap.values());
            } else {
                appJobIds = Sets.newHashSet(appNameToJobIdsMap.get(appName));
            }

            // Domain d1 with ids {1, 2} and app appA with ids {2, 3} give {2}; two wildcards give
            // every id.
            for (String id : Sets.intersection(domainJobIds, appJobIds)) {
                // Every id in the indexes is also in the main map, because insert and deleteById
                // update them together under the lock.
                runners.add(jobIdToJobRunnerMap.get(id));
            }
        }

        return runners;
    }

    @Override
    public void dispose() {
        synchronized (jobIdToJobRunnerMap) {
            // All four maps are cleared under one lock, so no reader sees the indexes and the main
            // map out of step.
            jobIdToJobRunnerMap.clear();
            domainIdToJobIdsMap.clear();
            appNameToJobIdsMap.clear();
            jobNameToJobIdsMap.clear();
        }
    }
}
