/*
 * Records which jobs are disabled as Boolean flags in a DomainDataStore, with one flag per domain
 * and application plus one domain-wide flag that disables every application in that domain. Flag
 * reads and writes go through a static read/write lock shared by all instances. The
 * disabledDomainApps method lists every flag that is set to true as a sorted "domain" or
 * "domain/app" string.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.DomainDataStore;
import com.cybozu.common.async.JobControlService;
import com.cybozu.common.db.context.Context;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

public class JobControlServiceImpl implements JobControlService {

    /**
     * App flags are stored under PREFIX plus the app name, e.g. app "mail" gives
     * "com.cybozu.common.async.jobs.disabled.mail". DOMAIN_KEY uses the same prefix, so
     * disabledDomainApps tells it apart by exact equality.
     */
    private static final String PREFIX = "com.cybozu.common.async.jobs.disabled.";
    private static final String DOMAIN_KEY = PREFIX + "__DOMAIN__";

    /**
     * The lock is static, so it is shared even by instances that use different stores.
     */
    private static final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * This is replaced through setDomainDataStore; by default it is the shared
     * DomainDataStoreImpl.
     */
    @VisibleForTesting
    private DomainDataStore domainDataStore = DomainDataStoreImpl.getInstance();

    private String key(String app) {
        return PREFIX + app;
    }

    @Override
    public boolean isJobDisabled(@NonNull String domainId, @NonNull String app) {
        readWriteLock.readLock().lock();
        try {
            // Either flag being true disables the job, and an unset flag counts as false through
            // the default.
            return domainDataStore.get(domainId, DOMAIN_KEY, false) || domainDataStore.get(domainId, key(app), false);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    @Override
    public boolean isJobDisabled(Context context) {
        return isJobDisabled(context.getDomainId(), context.getApplicationName());
    }

    @Override
    public void setJobDisabled(String domainId, String app, boolean isDisabled) {
        readWriteLock.writeLock().lock();
        try {
            domainDataStore.put(domainId, key(app), isDisabled);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public void setJobDisabled(String domainId, boolean isDisabled) {
        readWriteLock.writeLock().lock();
        try {
            domainDataStore.put(domainId, DOMAIN_KEY, isDisabled);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public List<String> disabledDomainApps() {
        List<String> result = new ArrayList<>();
        // The listing takes no lock and reads every key stored for every domain.
        for (String domainId : domainDataStore.domains()) {
            for (String key : domainDataStore.keySet(domainId)) {
                boolean disabled = domainDataStore.get(domainId, key, false);
                // A flag set back to false keeps its key in the store but is left out of the list.
                if (disabled) {
                    if (DOMAIN_KEY.equals(key)) {
                        result.add(domainId);
                    } else {
                        // For domain "d1" and key PREFIX + "mail", this adds "d1/mail".
                        result.add(domainId + "/" + StringUtils.removeStart(key, PREFIX));
                    }
                }
            }
        }

        // Natural string order puts a domain-wide entry such as "d1" before "d1/mail".
        Collections.sort(result);
        return result;
    }

    void setDomainDataStore(DomainDataStore domainDataStore) {
        this.domainDataStore = domainDataStore;
    }
}
