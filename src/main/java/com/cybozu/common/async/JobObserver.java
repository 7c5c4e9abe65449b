/*
 * Base for job event listeners: every notify hook takes the runner and does nothing, so subclasses
 * override only the events they care about.
 */
package com.cybozu.common.async;

public abstract class JobObserver {

    public void notifyStart(JobRunner runner) {

    }

    public void notifyRun(JobRunner runner) {

    }

    public void notifySuccess(JobRunner runner) {

    }

    public void notifyContinue(JobRunner runner) {

    }

    public void notifyRetry(JobRunner runner) {

    }

    public void notifyAbort(JobRunner runner) {

    }

    public void notifyStop(JobRunner runner) {

    }

    public void notifyTerminate(JobRunner runner) {

    }
}
