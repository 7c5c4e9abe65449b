/*
 * Keeps one JobRunnerDaoImpl per context id in a static concurrent map shared by every instance,
 * and answers each lookup by going through all of the per-context DAOs. The insert method creates
 * the current context's DAO on first use and registers this object to run before that context is
 * destroyed. The dispose method then empties that DAO and drops its map entry. Deleting a runner
 * by id also records one entry in a static job history, keyed by domain, application and job name.
 * Reads walk the concurrent map without the map lock and rely on each DAO locking its own data.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobHistory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextDisposable;
import com.cybozu.common.db.context.Contexts;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manage the JobRunners over multiple contexts.
 */
public class CrossContextJobRunnerDaoImpl implements JobRunnerDao.CrossContextJobRunnerDao, ContextDisposable {

    //*************************************************************************
    // Internal
    //*************************************************************************

    private static final ConcurrentMap<Long, JobRunnerDaoImpl> contextIdToJobRunnerDaoMap = new ConcurrentHashMap<Long, JobRunnerDaoImpl>();

    //*************************************************************************
    // job history
    //*************************************************************************

    private static final JobHistory JOB_HISTORY = new JobHistoryImpl();

    //*************************************************************************
    // public
    //*************************************************************************

    @Override
    public void dispose() {
        // Only the current context's DAO is disposed; this runs through the hook that insert
        // registered for that context.
        Context context = Contexts.currentContext();
        // The lock is the same one insert holds for its look-up-or-create, so removal and creation
        // for a context id never interleave.
        synchronized (contextIdToJobRunnerDaoMap) {
            JobRunnerDaoImpl dao = contextIdToJobRunnerDaoMap.get(context.getId());
            if (dao != null) {
                dao.dispose();
                // With the entry gone, a later insert under the same context id creates a fresh
                // DAO and registers the hook again.
                contextIdToJobRunnerDaoMap.remove(context.getId());
            }
        }
    }

    @Override
    public void insert(JobRunner job) {

        Context context = Contexts.currentContext();
        JobRunnerDaoImpl dao = null;

        synchronized (contextIdToJobRunnerDaoMap) {
            // Check-then-create under the lock gives at most one DAO per context id, and the hook
            // is registered once for each DAO created.
            dao = contextIdToJobRunnerDaoMap.get(context.getId());
            if (dao == null) {
                dao = new JobRunnerDaoImpl();
                contextIdToJobRunnerDaoMap.put(context.getId(), dao);
                context.hookBeforeDestroy(this);
            }
        }
        // This runs outside the map lock; JobRunnerDaoImpl.insert takes its own lock and throws
        // IllegalStateException for an id it already holds.
        dao.insert(job);

    }

    @Override
    public JobRunner deleteById(String id) {
        JobRunner runner = null;

        // The search stops at the first DAO that actually removed a runner with this id.
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            runner = dao.deleteById(id);
            if (runner != null) {
                break;
            }
        }

        // Once the job has deleted, update a job history count.
        if (runner != null) {
            // The history key comes from the runner's own context, which need not be the current
            // context.
            Context context = runner.getContext();
            JOB_HISTORY.addJob(context.getDomainId(), context.getApplicationName(), runner.getName());
        }

        // Null when no DAO held the id, and in that case nothing is added to the history.
        return runner;
    }

    @Override
    public JobRunner selectById(String id) {
        JobRunner runner = null;
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            runner = dao.selectById(id);
            if (runner != null) {
                break;
            }
        }
        return runner;
    }

    @Override
    public Set<JobRunner> selectByContext(String domainId, String appName) {
        Set<JobRunner> runners = Sets.newHashSet();
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            // Results from all contexts are merged into one set, so a runner found in several DAOs
            // appears only once.
            runners.addAll(dao.selectByContext(domainId, appName));
        }
        return runners;
    }

    @Override
    public Set<String> selectDomainIds() {
        Set<String> domainIds = Sets.newHashSet();
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            domainIds.addAll(dao.selectDomainIds());
        }
        return domainIds;
    }

    @Override
    public Set<String> selectApplicationNames(String domainId) {
        Set<String> appNames = Sets.newHashSet();
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            appNames.addAll(dao.selectApplicationNames(domainId));
        }
        return appNames;
    }

    @Override
    public int count() {
        int count = 0;
        for (JobRunnerDao dao : contextIdToJobRunnerDaoMap.values()) {
            // Each DAO's size is read in turn with no lock across DAOs, so the total is not a
            // single snapshot of all contexts.
            count += dao.count();
        }
        return count;
    }

    @VisibleForTesting
    public static void clear() {
        // The map is static, so this empties it for every instance.
        contextIdToJobRunnerDaoMap.clear();
    }

    @Override
    public JobHistory getJobHistory() {
        // Every instance returns the same static history.
        return JOB_HISTORY;
    }
}
