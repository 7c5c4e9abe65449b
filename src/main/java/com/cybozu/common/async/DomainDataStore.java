/*
 * Declares a store of values grouped by domain and key, with removal of single keys or whole
 * domains and listing of keys and domains.
 */
package com.cybozu.common.async;

import java.util.Set;

public interface DomainDataStore {

    <T> T get(String domain, String key, T defaultValue);

    /**
     * @param value Serializable
     */
    void put(String domain, String key, Object value);

    void remove(String domain, String key);

    void removeDomain(String domain);

    Set<String> keySet(String domain);

    Set<String> domains();
}
