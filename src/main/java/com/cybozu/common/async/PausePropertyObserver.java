package com.cybozu.common.async;

import java.util.Properties;

import org.apache.commons.lang.BooleanUtils;

/**
 * {@link JobObserver} to stop Job if "pause" property is true.
 * Suspend job control can be easily realized by setting Job's context.
 */
public class PausePropertyObserver extends JobObserver {

    public static final String PROPERTY_NAME = "pause";
    private final int sleepTime;

    public PausePropertyObserver() {
        this(1000);
    }

    public PausePropertyObserver(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * Sleeps in sleepTime steps for as long as the context property "pause" reads true. The
     * Properties object is re-read on every check, so clearing the property resumes the job.
     */
    @Override
    public void notifyRun(JobRunner runner) {
        final Properties props = runner.getContext().getProperties();

        try {
            while (BooleanUtils.toBoolean(props.getProperty(PROPERTY_NAME))) {
                Thread.sleep(sleepTime);
            }
        } catch (InterruptedException e) {
            // Wrapped unchecked; the thread's interrupt status is not restored here.
            throw new RuntimeException(e);
        }

    }
}
