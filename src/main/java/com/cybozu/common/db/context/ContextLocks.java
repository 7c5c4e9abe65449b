/*
 * Keeps one ReentrantLock per domain/application pair in a static map, keyed by the database name
 * built from the pair. The no-argument methods lock on the pair of the calling thread's running
 * Context; the two-argument forms let callers lock any pair. Either way a null or empty domain ID
 * or application name makes Validate throw IllegalArgumentException.
 */
package com.cybozu.common.db.context;

import com.cybozu.common.db.DatabaseUtil;
import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.Validate;

/**
 * ドメインID・アプリケーション名ごとのロック。
 */
public class ContextLocks {

    /**
     * Entries are added lazily and never removed, so each distinct pair keeps its lock for the
     * life of the class.
     */
    private static final ConcurrentMap<String, ReentrantLock> lockMap = Maps.newConcurrentMap();

    public static boolean isLocked(String domainId, String applicationName) {
        return get(key(domainId, applicationName)).isLocked();
    }

    public static boolean isLocked() {
        return get().isLocked();
    }

    public static boolean tryLock() {
        return get().tryLock();
    }

    public static boolean tryLock(String domainId, String applicationName) {
        return get(key(domainId, applicationName)).tryLock();
    }

    public static void lock() {
        get().lock();
    }

    public static void unlock() {
        get().unlock();
    }

    public static void unlock(String domainId, String applicationName) {
        get(key(domainId, applicationName)).unlock();
    }

    private static ReentrantLock get() {
        return get(key());
    }

    private static ReentrantLock get(String key) {
        // putIfAbsent keeps the first lock when two threads race, and the following get hands that
        // same instance to both.
        lockMap.putIfAbsent(key, new ReentrantLock());
        return lockMap.get(key);
    }

    private static String key() {
        Validate.isTrue(Contexts.exists());
        Context context = Contexts.currentContext();
        return key(context.getDomainId(), context.getApplicationName());
    }

    private static String key(String domainId, String applicationName) {
        Validate.notEmpty(domainId);
        Validate.notEmpty(applicationName);
        return DatabaseUtil.buildDatabaseName(domainId, applicationName);
    }


}
