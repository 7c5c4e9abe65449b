/*
 * Builds a Request from servlet parameters. The reserved names domain, application and action are
 * taken out as sets, and every remaining parameter becomes a configuration entry. parse fills all
 * four fields once, and the getters hand out copies so callers cannot alter the parsed state. The
 * action and domain arguments of the scoped getters are ignored, so every action sees the same
 * domains, applications and configuration.
 */
package com.cybozu.common.deploy.logic.impl;

import com.cybozu.common.deploy.logic.Request;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;

public class HttpRequest implements Request{

    /**
     * Null when the parameter was absent; duplicateOrEmpty turns that into an empty set for
     * callers.
     */
    private Set<String> domains;

    private Set<String> applications;

    private Set<String> actions;

    private Multimap<String, String> config;

    private HttpRequest() {
    }

    public static Request parse(HttpServletRequest req) {
        // The copy is needed because the servlet parameter map is immutable; removing the reserved
        // keys from it leaves only configuration parameters for the loop below.
        Map<String, String[]> params = Maps.newHashMap(req.getParameterMap());
        HttpRequest parser = new HttpRequest();
        parser.domains = asSet(params.remove("domain"));
        parser.applications = asSet(params.remove("application"));
        parser.actions = asSet(params.remove("action"));
        Multimap<String, String> config = HashMultimap.create();
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            // HashMultimap merges repeated values for one key, so ?env=a&env=a&env=b stores env
            // with {a, b}.
            config.putAll(entry.getKey(), asSet(entry.getValue()));
        }
        parser.config = config;
        return parser;
    }

    /**
     * Null input gives null, so an absent parameter stays distinct from a present one; duplicate
     * values collapse into one.
     */
    protected static Set<String> asSet(String[] values) {
        return values == null ? null : Sets.newHashSet(values);
    }

    /**
     * Returns a new mutable set every time, empty for null or empty input, so callers never
     * receive null or a field itself.
     */
    protected Set<String> duplicateOrEmpty(Collection<String> list) {
        Set<String> ret = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(list)){
            ret.addAll(list);
        }
        return ret;
    }

    @Override
    public Set<String> getActions() {
        return duplicateOrEmpty(actions);
    }

    @Override
    public Set<String> getDomains() {
        return duplicateOrEmpty(domains);
    }

    @Override
    public Set<String> getDomains(String action) {
        return getDomains();
    }

    @Override
    public Set<String> getApplications() {
        return duplicateOrEmpty(applications);
    }

    @Override
    public Multimap<String, String> getConfiguration() {
        // Copied so callers can modify the result without touching the parsed configuration.
        return HashMultimap.create(config);
    }

    @Override
    public Multimap<String, String> getConfiguration(String action) {
        return getConfiguration();
    }

    @Override
    public Set<String> getApplications(String action, String domain) {
        return getApplications();
    }

    @Override
    public Set<String> getApplicationsByAction(String action) {
        return getApplications();
    }

    @Override
    public Set<String> getApplicationsByDomain(String domain) {
        return getApplications();
    }
}
