/*
 * Row-shaped bean for a routine, with the schedule pattern held as plain text. Equality and
 * hashing are reflective over the fields, so two entities whose id, message, job name, pattern and
 * flag are all equal compare equal.
 */
package com.cybozu.common.async.routine;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RoutineEntity {

    private Long id;

    private String message;

    private String jobName;

    private String pattern;

    private boolean appDerived;

    /**
     * The reflective hash reads the field values, so changing a field after adding the entity to a
     * hash-based collection changes its hash and can hide it there.
     */
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * Reflective comparison checks field by field and treats two null ids as equal.
     */
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getJobName() {
        return jobName;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isAppDerived() {
        return appDerived;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setAppDerived(boolean appDerived) {
        this.appDerived = appDerived;
    }

    /**
     * Prints every field, including a null id or message as "null".
     */
    @Override
    public String toString() {
        return "RoutineEntity(id=" + this.getId() + ", message=" + this.getMessage() + ", jobName=" + this.getJobName()
                + ", pattern=" + this.getPattern() + ", appDerived=" + this.isAppDerived() + ")";
    }
}
