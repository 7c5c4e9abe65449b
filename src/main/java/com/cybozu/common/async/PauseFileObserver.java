/*
 * Before each attempt, blocks the runner's thread while a file named .pause exists in the current
 * context's config directory, checking every sleepTime milliseconds, 1000 by default. The waiting
 * is done by Pauser. Interruption or timeout becomes a RuntimeException, and because notifyRun is
 * called outside JobRunner's attempt try block, that exception ends the run instead of counting as
 * a retry.
 */
package com.cybozu.common.async;

import com.cybozu.common.db.context.Pauser;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.util.concurrent.TimeoutException;

public class PauseFileObserver extends JobObserver {
    private static final String FILE_NAME = ".pause";
    private final int sleepTime;

    public PauseFileObserver() {
        this(1000);
    }

    @VisibleForTesting
    PauseFileObserver(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    public void notifyRun(JobRunner runner) {
        String path = new StringBuilder(runner.getContext().getConfigDirectory().getPath())
                .append(File.separatorChar)
                .append(FILE_NAME)
                .toString();

        // waits while the pause file exists in the config directory
        final Pauser pauser = new Pauser();
        pauser.setVerifyPath(path);
        pauser.setVerifyInterval(sleepTime);
        pauser.setTimeout(0);

        try {
            pauser.pause();
        } catch (InterruptedException | TimeoutException e) { // NOSONAR
            throw new RuntimeException(e);
        }
    }
}
