/*
 * Holds per-domain key/value data in memory as a map from domain id to a concurrent map of keys to
 * values, with one shared instance returned by getInstance. Writes are synchronized on the
 * instance, while get, keySet and domains read the concurrent maps without locking. The get method
 * returns the caller's default when the domain is absent, the key is absent, or the key maps to
 * null.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.DomainDataStore;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * DomainDataStoreの実装。コンストラクタは指定しない事。getInstanceで取得する事。
 */
public class DomainDataStoreImpl implements DomainDataStore {

    //*************************************************************************
    // インスタンス
    //*************************************************************************

    private static final DomainDataStoreImpl INSTANCE = new DomainDataStoreImpl();

    //*************************************************************************
    // フィールド
    //*************************************************************************

    private final ConcurrentMap<String, ConcurrentMap<String, Object>> maps = new ConcurrentHashMap<>();

    //*************************************************************************
    // コンストラクタ
    //*************************************************************************

    static DomainDataStoreImpl getInstance() {
        // Package-private, so only classes in this package, such as JobControlServiceImpl, reach
        // the shared instance.
        return INSTANCE;
    }

    /**
     * Package-private so that tests can build separate stores.
     */
    @VisibleForTesting
    DomainDataStoreImpl() {
    }

    //*************************************************************************
    // メソッド
    //*************************************************************************

    @Override
    public <T> T get(String domainId, String key, T defaultValue) {
        // This read takes no lock, which is why writes must leave every stored inner map complete.
        ConcurrentMap<String, Object> m = maps.get(domainId);
        if (m == null) {
            return defaultValue;
        }

        // The cast is unchecked, so a stored value of the wrong type fails with ClassCastException
        // at the caller's assignment, e.g. get(d, k, false) when k holds a String.
        @SuppressWarnings("unchecked")
        T value = (T) m.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public synchronized void put(String domainId, String key, Object value) {
        // Both put and removeDomain are synchronized, so no removal can run between putIfAbsent
        // and get, and get always finds the inner map.
        maps.putIfAbsent(domainId, new ConcurrentHashMap<String, Object>());
        maps.get(domainId).put(key, value);
    }

    @Override
    public synchronized void remove(String domainId, String key) {
        ConcurrentMap<String, Object> map = maps.get(domainId);
        if (map != null) {
            map.remove(key);
        }
    }

    @Override
    public synchronized void removeDomain(String domainId) {
        maps.remove(domainId);
    }

    @Override
    public Set<String> keySet(String domainId) {
        if (maps.containsKey(domainId)) {
            // Returns the live key set of the domain's map, so later puts and removes show through
            // it; an unknown domain gives a new, empty, mutable set.
            return maps.get(domainId).keySet();
        }
        return new HashSet<>();
    }

    @Override
    public Set<String> domains() {
        // The view is read-only but still live, so domains added or removed later appear in it.
        return Collections.unmodifiableSet(maps.keySet());
    }

    @Override
    public String toString() {
        return "DomainDataStoreImpl(maps=" + this.maps + ")";
    }

}
