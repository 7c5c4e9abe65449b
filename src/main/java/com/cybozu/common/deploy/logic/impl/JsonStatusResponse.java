/*
 * Collects finished job results into a tree keyed by job name, then domain ID, holding the sorted
 * application names, and renders it as JSON. addJobResult may be called any number of times before
 * getBody. TreeMap and TreeSet keep the output order stable. A repeated name, domain and
 * application is stored once, so this format records which combinations ran, not how often.
 */
package com.cybozu.common.deploy.logic.impl;

import com.cybozu.common.async.JobRunner;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.deploy.logic.StatusResponse;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.SortedMap;
import java.util.SortedSet;

import net.arnx.jsonic.JSON;

/**
 * Represents response with json format
 *
 */
public class JsonStatusResponse implements StatusResponse {

    private final SortedMap<String, SortedMap<String, SortedSet<String>>> counts
            = Maps.newTreeMap();

    /**
     * When true getBody pretty-prints the JSON; it defaults to false.
     */
    private boolean indent;

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getBody() {
        return JSON.encode(counts, indent);
    }

    @Override
    public void addJobResult(JobRunner result) {
        Context config = result.getContext();
        String name = result.getName();
        SortedMap<String, SortedSet<String>> domainAppMap = counts.get(name);
        // Inner levels are created lazily, so a result named "migrate" for domain "d1" and app "x"
        // yields {"migrate":{"d1":["x"]}}.
        if (domainAppMap == null) {
            domainAppMap = Maps.newTreeMap();
            counts.put(name, domainAppMap);
        }
        String domainId = config.getDomainId();
        SortedSet<String> apps = domainAppMap.get(domainId);
        if (apps == null) {
            apps = Sets.newTreeSet();
            domainAppMap.put(domainId, apps);
        }
        apps.add(config.getApplicationName());
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }
}
