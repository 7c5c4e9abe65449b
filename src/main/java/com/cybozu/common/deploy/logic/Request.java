/*
 * Describes a request as sets of action, domain and application names, with lookups narrowed by
 * action, domain or both that Strategy walks, plus configuration entries as multimaps.
 */
package com.cybozu.common.deploy.logic;

import com.google.common.collect.Multimap;

import java.util.Set;

public interface Request {

    static final String PARAM_DOMAIN = "domain";

    static final String PARAM_APPLICATION = "application";

    static final String PARAM_ACTION = "action";

    Set<String> getActions();

    Set<String> getDomains();

    Set<String> getDomains(String actionName);

    Set<String> getApplications();

    Set<String> getApplications(String actionName, String domainId);

    Set<String> getApplicationsByAction(String actionName);

    Set<String> getApplicationsByDomain(String domainId);

    Multimap<String, String> getConfiguration();

    Multimap<String, String> getConfiguration(String key);
}
