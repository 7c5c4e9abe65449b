/*
 * Carries one routine as a job entry: the job name to enqueue, its message, the parsed
 * RoutinePattern schedule and the appDerived flag. Implementing JobEntry lets job code such as
 * RoutineJobFactoryImpl read the id, job name and message.
 */
package com.cybozu.common.async.routine;

import com.cybozu.common.async.JobEntry;

public class RoutineDto implements JobEntry {

    private Long id;

    private String jobName;

    private String message;

    /**
     * Kept in parsed form, unlike RoutineEntity, which stores its pattern as a String.
     */
    private RoutinePattern pattern;

    private boolean appDerived;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public RoutinePattern getPattern() {
        return pattern;
    }

    public boolean isAppDerived() {
        return appDerived;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPattern(RoutinePattern pattern) {
        this.pattern = pattern;
    }

    public void setAppDerived(boolean appDerived) {
        this.appDerived = appDerived;
    }

}
