package com.cybozu.common.fts.logic.impl;

import com.cybozu.common.fts.logic.TextSanitizer;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;

/**
 * default implementation {@link TextSanitizer}.
 */
public class TextSanitizerImpl implements TextSanitizer {

    /**
     * A LinkedHashMap keeps insertion order, so replacements run in the order the patterns were
     * added. Keys are compiled Patterns, which compare by identity, so adding the same regex again
     * adds a second entry at the end rather than replacing the first.
     */
    private Map<Pattern, String> patterns;

    public void addPattern(
            String target,
            String replacement) {

        if (patterns == null) {
            patterns = Maps.newLinkedHashMap();
        }

        patterns.put(Pattern.compile(target), replacement);
    }

    /*
     * @see com.cybozu.common.fts.logic.TextSanitizer#sanitize(java.lang.String)
     */
    @Override
    public String sanitize(String target) {

        // With no patterns registered, the input is returned unchanged.
        if (MapUtils.isNotEmpty(patterns)) {
            for (Map.Entry<Pattern, String> entry : patterns.entrySet()) {
                Matcher m = entry.getKey().matcher(target);
                // Each pattern runs on the previous pattern's output, so later rules see text
                // already changed by earlier ones.
                target = m.replaceAll(entry.getValue());
            }
        }

        return target;
    }

}
