/*
 * Counts finished job results per job name, domain and application, and renders one tab-separated
 * line for each combination with its count. addJobResult increments the counter for the key, and
 * getBody sorts the lines and joins them with the platform line separator.
 */
package com.cybozu.common.deploy.logic.impl;

import com.cybozu.common.async.JobRunner;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.deploy.logic.StatusResponse;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;

/**
 * Represents response with text format
 *
 */
public class TextStatusResponse implements StatusResponse {

    private final Map<String, Integer> counts = Maps.newHashMap();

    @Override
    public String getContentType() {
        return "text/plain";
    }

    @Override
    public String getBody() {
        // Each key appears once, so sorting the formatted lines orders them by their text, which
        // begins with the job name.
        SortedSet<String> lines = Sets.newTreeSet();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            lines.add(entry.getKey() + '\t' + entry.getValue());
        }
        return StringUtils.join(lines, System.getProperty("line.separator"));
    }

    @Override
    public void addJobResult(JobRunner result) {
        Context config = result.getContext();
        // The key ends in a tab, so a line reads name, domain, app, an empty field, then the
        // count, e.g. "run\td1\tx\t\t3".
        String key = String.format("%s\t%s\t%s\t",
                result.getName(),
                config.getDomainId(),
                config.getApplicationName());
        Integer count = counts.containsKey(key) ? counts.get(key) : 0;
        counts.put(key, count + 1);
    }
}
