/*
 * Walks a Request as a decision tree over actions, domains and applications and calls exactly one
 * protected hook per resulting combination. Without actions it uses the call* hooks; with actions,
 * each action is handled separately through the execute* hooks, using lookups narrowed by that
 * action. At each level an empty or null set means that dimension is unspecified, so the
 * combination stops there instead of iterating. Subclasses override the hooks they need; the
 * defaults only log.
 */
package com.cybozu.common.deploy.logic;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Strategy {

    private static final Logger log = LoggerFactory.getLogger(Strategy.class);

    //
    // =========================================================================
    // 要求への応答方針を決定する群
    //

    public void handleRequest(Request request) throws Exception {

        // Hooks run in the iteration order of the returned sets, and an exception from any hook
        // propagates at once, skipping the remaining combinations. Example: actions {deploy},
        // domains of deploy {d1}, applications of (deploy, d1) {a1, a2} give
        // executeByContext(deploy, d1, a1), then executeByContext(deploy, d1, a2).
        Set<String> actionNames = request.getActions();

        if (CollectionUtils.isEmpty(actionNames)) {
            // アクションの指定がない:

            doHandle(request);

        } else {
            // アクションが指定されている:

            for (String actionName : actionNames) {
                doHandle(request, actionName);
            }
        }
    }

    private void doHandle(Request request) throws Exception {

        // In the action-less path, domains decide the branch: applications are looked up per
        // domain when domains exist, otherwise globally. A domain with no applications yields one
        // callByDomain.
        Collection<String> domainIds = request.getDomains();

        // CollectionUtils.isEmpty treats null as empty, so a Request may return null for an
        // unspecified dimension.
        if (CollectionUtils.isEmpty(domainIds)) {
            // ドメインの指定がない:

            Collection<String> appNames = request.getApplications();

            if (CollectionUtils.isEmpty(appNames)) {
                // アプリケーション名の指定がない:

                callOnce();

            } else {
                // アプリケーション名の指定がある:

                for (String appName : appNames) {
                    callByApplication(appName);
                }
            }

        } else {
            // ドメインが指定されている:

            for (String domainId : domainIds) {
                // Applications narrowed to this domain, not the global list from getApplications.
                Collection<String> appNames = request.getApplicationsByDomain(domainId);

                if (CollectionUtils.isEmpty(appNames)) {
                    // アプリケーション名の指定がない:

                    callByDomain(domainId);

                } else {
                    // アプリケーション名の指定がある:

                    for (String appName : appNames) {
                        callByContext(domainId, appName);
                    }
                }
            }
        }
    }

    private void doHandle(Request request, String actionName) throws Exception {

        // Same tree as the action-less path, but each lookup is narrowed by actionName, so each
        // action can have its own domains and applications. getApplicationsByAction is consulted
        // only when the action has no domains.
        Collection<String> domainIds = request.getDomains(actionName);

        if (CollectionUtils.isEmpty(domainIds)) {
            // ドメインの指定がない:

            Collection<String> appNames = request.getApplicationsByAction(actionName);

            if (CollectionUtils.isEmpty(appNames)) {
                // アプリケーション名の指定がない:

                executeByAction(actionName);

            } else {
                // アプリケーション名の指定がある:

                for (String appName : appNames) {
                    executeByApplication(actionName, appName);
                }
            }

        } else {
            // ドメインが指定されている:

            for (String domainId : domainIds) {
                Collection<String> appNames = request.getApplications(actionName, domainId);

                if (CollectionUtils.isEmpty(appNames)) {
                    // アプリケーション名の指定がない:

                    executeByDomain(actionName, domainId);

                } else {
                    // アプリケーション名の指定がある:

                    for (String appName : appNames) {
                        executeByContext(actionName, domainId, appName);
                    }
                }
            }
        }
    }

    //
    // =========================================================================
    // アクション無しの操作
    //

    protected void callOnce() throws Exception {
        // Default hooks only log at info level and are reached whenever a subclass does not
        // override them.
        log.info("callOnce()");
    }

    protected void callByDomain(String domainId) throws Exception {
        log.info("callByDomain(" + domainId + ")");
    }

    protected void callByApplication(String appName) throws Exception {
        log.info("callByApplication(" + appName + ")");
    }

    protected void callByContext(String domainId, String appName) throws Exception {
        log.info("callByContext(" + domainId + ", " + appName + ")");
    }

    //
    // =========================================================================
    // アクション指定の操作
    //

    protected void executeByAction(String actionName) throws Exception {
        log.info("executeByAction(" + actionName + ")");
    }

    protected void executeByDomain(String actionName, String domainId) throws Exception {
        log.info("executeByDomain(" + actionName + ", " + domainId + ")");
    }

    protected void executeByApplication(String actionName, String appName) throws Exception {
        log.info("executeByApplication(" + actionName + ", " + appName + ")");
    }

    protected void executeByContext(String actionName, String domainId, String appName) throws Exception {
        log.info("executeByContext(" + actionName + ", " + domainId + ", " + appName + ")");
    }
}
