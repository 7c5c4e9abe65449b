/*
 * Converts a map of field names to raw values into Solr input fields, choosing a path by value
 * type. Maps are read as descriptors with value, boost and update keys, collections become
 * multi-valued fields, and strings or other objects become single-valued fields. Every string,
 * including each string element of a collection, is run through the injected TextSanitizer before
 * it is stored. Map descriptors recurse through build for their value, so a descriptor's value may
 * itself be a collection or another map.
 */
package com.cybozu.common.fts.logic.impl;

import com.cybozu.common.fts.logic.SolrInputFieldBuilder;
import com.cybozu.common.fts.logic.TextSanitizer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.solr.common.SolrInputField;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation of {@link SolrInputFieldBuilder}.
 */
public class SolrInputFieldBuilderImpl implements SolrInputFieldBuilder {

    private static final Logger log = LoggerFactory.getLogger(SolrInputFieldBuilderImpl.class);

    /**
     * Atomic update operations accepted in a descriptor's update key; anything else is only
     * logged.
     */
    private static final List<String> UPDATE_VALUES = Collections.unmodifiableList(Lists.newArrayList("add", "set", "inc"));

    @Binding
    TextSanitizer stringReplacer;

    /*
     * @see com.cybozu.common.fts.logic.SolrInputFieldBuilder#build(java.util.Map)
     */
    @Override
    public Map<String, SolrInputField> build(Map<String, Object> unsolved) {

        Map<String, SolrInputField> ret = Maps.newHashMap();

        if (MapUtils.isNotEmpty(unsolved)) {
            for (Map.Entry<String, Object> entry : unsolved.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();

                // build always returns a field here, so every entry of the input appears in the
                // result, including those with null values.
                SolrInputField inputField = build(name, value);
                if (inputField != null) {
                    ret.put(name, inputField);
                }
            }
        }
        return ret;
    }

    SolrInputField build(String name, Object object) {

        SolrInputField ret;

        if (object instanceof Map) {
            ret = buildFromMap(name, (Map<String, Object>) object);

        } else if (object instanceof Collection) {
            ret = buildFromCollection(name, (Collection<Object>) object, 1.0f);

        } else if (object instanceof String) {
            ret = buildFromString(name, (String) object, 1.0f);

        } else {
            ret = buildFromObject(name, object, 1.0f);
        }

        return ret;
    }

    SolrInputField buildFromMap(String name, Map<String, Object> m) {

        // A missing value key yields null, which falls through to buildFromObject and gives a
        // field holding null.
        SolrInputField ret = build(name, m.get("value"));

        Float boost = 1.0f;
        if (m.containsKey("boost")) {
            // The boost is converted via its string form, so a number and a numeric string like
            // "2.5" both become 2.5f.
            boost = (Float) ConvertUtils.convert(String.valueOf(m.get("boost")), Float.class);
            ret.setBoost(boost);
        }

        Object updateValue = m.get("update");
        if (updateValue != null) {

            if (UPDATE_VALUES.contains(updateValue.toString())) {
                // add/set/inc
                Map<String, Object> inner = Maps.newHashMap();
                // Wraps the built value under the operation key: {value: "x", update: "set"}
                // becomes a field whose value is {set: sanitized x}. Passing boost keeps a boost
                // given in the descriptor, which setValue would otherwise reset to 1.0.
                inner.put(updateValue.toString(), ret.getValue());
                ret.setValue(inner, boost);

            } else {
                log.warn("invalid attribute \"update=" + updateValue + "\"");
            }
        }

        return ret;
    }

    SolrInputField buildFromCollection(String name, Collection<Object> c, float boost) {

        Collection<Object> values = Lists.newLinkedList();

        // A null or empty collection still produces a field, holding an empty list.
        if (CollectionUtils.isNotEmpty(c)) {
            for (Object o : c) {
                values.add(sanitizeIfString(o));
            }
        }

        SolrInputField target = new SolrInputField(name);
        target.setValue(values, boost);

        return target;
    }

    SolrInputField buildFromString(String name, String str, float boost) {
        return buildFromObject(name, str, boost);
    }

    SolrInputField buildFromObject(String name, Object obj, float boost) {
        SolrInputField target = new SolrInputField(name);
        target.setValue(sanitizeIfString(obj), boost);
        return target;
    }

    Object sanitizeIfString(Object value) {
        return (value instanceof String)
                ? stringReplacer.sanitize((String) value)
                : value;
    }

}
