/*
 * Extends a job entry with start time, attempt count and job type.
 */
package com.cybozu.common.async;

import org.joda.time.DateTime;

public interface JobRequest extends JobEntry {

    DateTime getStartTime();

    int getAttemptCount();

    JobType getJobType();
}
