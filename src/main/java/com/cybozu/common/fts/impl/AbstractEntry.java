/*
 * Builds a document for indexing as a map from field name to value. Each add method first checks
 * the name with Field.validName, then converts the value through the type that Field.getType
 * returns for that name, and stores the result. A later add with the same name replaces the
 * earlier value. A boosted add wraps the converted value in a small map holding "boost" and
 * "value". toMap returns the live backing map, so adds made after the call still show up in it.
 */
package com.cybozu.common.fts.impl;

import com.cybozu.common.fts.Field;
import com.cybozu.common.fts.SearchEntry;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

abstract class AbstractEntry implements SearchEntry {

    private final Map<String, Object> doc = Maps.newHashMap();

    @Override
    public SearchEntry addValue(String name, Object value) {
        Field.validName(name);
        doc.put(name, Field.getType(name).toInternal(value));
        return this;
    }

    @Override
    public SearchEntry addValue(String name, Object value, double boost) {
        Field.validName(name);
        doc.put(name, boostValue(Field.getType(name).toInternal(value), boost));
        return this;
    }

    @Override
    public SearchEntry addValues(String name, Collection<?> values) {
        Field.validName(name);
        doc.put(name, encodeAll(name, values));
        return this;
    }

    @Override
    public SearchEntry addValues(String name, Collection<?> values, double boost) {
        Field.validName(name);
        doc.put(name, boostValue(encodeAll(name, values), boost));
        return this;
    }

    @Override
    public Map<String, Object> toMap() {
        return doc;
    }

    /**
     * Example: boost 2.0 with an already converted value v gives the map {boost=2.0, value=v} as
     * the field's stored value.
     */
    private static Map<String, Object> boostValue(Object value, double boost) {
        Map<String, Object> map = Maps.newHashMap();
        map.put("boost", boost);
        map.put("value", value);
        return map;
    }

    /**
     * Looks up the type once and converts each element in iteration order. An empty collection
     * yields an empty list, and a null collection throws NullPointerException at the loop.
     */
    private static List<Object> encodeAll(String name, Collection<?> values) {
        final Field.Type type = Field.getType(name);
        final List<Object> list = Lists.newArrayList();
        for (Object value : values) {
            list.add(type.toInternal(value));
        }
        return list;
    }
}
