/*
 * Inserts each runner into a JobRunnerDao when its job starts and deletes it by id when it stops,
 * so the store lists jobs in progress.
 */
package com.cybozu.common.async;

public class JobRunnerDaoObserver extends JobObserver {
    private final JobRunnerDao jobRunnerDao;

    public JobRunnerDaoObserver(JobRunnerDao jobRunnerDao) {
        this.jobRunnerDao = jobRunnerDao;
    }

    @Override
    public void notifyStart(JobRunner runner) {
        jobRunnerDao.insert(runner);
    }

    @Override
    public void notifyStop(JobRunner runner) {
        jobRunnerDao.deleteById(runner.getId());
    }
}
