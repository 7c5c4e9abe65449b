/*
 * Enumerates the languages the search module knows, each with a numeric id and a lowercase code
 * such as "en" or "zh-cn". The ids run from 0 to 47 in declaration order, so each one equals its
 * constant's ordinal. getByName maps a code back to its constant and falls back to UNKNOWN.
 */
package com.cybozu.common.fts;

import com.google.common.collect.Maps;

import java.util.Map;

public enum Language {
    UNKNOWN(0, "") {
    },
    AFRIKAANS(1, "af") {
    },
    ARABIC(2, "ar") {
    },
    BULGARIAN(3, "bg") {
    },
    BENGALI(4, "bn") {
    },
    CZECH(5, "cs") {
    },
    GERMAN(6, "de") {
    },
    GREEK(7, "el") {
    },
    ENGLISH(8, "en") {
    },
    SPANISH(9, "es") {
    },
    PERSIAN(10, "fa") {
    },
    FINNISH(11, "fi") {
    },
    FRENCH(12, "fr") {
    },
    GUJARATI(13, "gu") {
    },
    HEBREW(14, "he") {
    },
    HINDI(15, "hi") {
    },
    CROATIAN(16, "hr") {
    },
    HUNGARIAN(17, "hu") {
    },
    INDONESIAN(18, "id") {
    },
    ITALIAN(19, "it") {
    },
    JAPANESE(20, "ja") {
    },
    KANNADA(21, "kn") {
    },
    KOREAN(22, "ko") {
    },
    MACEDONIAN(23, "mk") {
    },
    MALAYALAM(24, "ml") {
    },
    MARATHI(25, "mr") {
    },
    NEPALI(26, "ne") {
    },
    DUTCH(27, "nl") {
    },
    PUNJABI(28, "pa") {
    },
    POLISH(29, "pl") {
    },
    PORTUGUESE(30, "pt") {
    },
    ROMANIAN(31, "ro") {
    },
    RUSSIAN(32, "ru") {
    },
    SLOVAK(33, "sk") {
    },
    SOMALI(34, "so") {
    },
    ALBANIAN(35, "sq") {
    },
    SWEDISH(36, "sv") {
    },
    SWAHILI(37, "sw") {
    },
    TAMIL(38, "ta") {
    },
    TELUGU(39, "te") {
    },
    THAI(40, "th") {
    },
    TAGALOG(41, "tl") {
    },
    TURKISH(42, "tr") {
    },
    UKRAINIAN(43, "uk") {
    },
    URDU(44, "ur") {
    },
    VIETNAMESE(45, "vi") {
    },
    SIMPLIFIED_CHINESE(46, "zh-cn") {
    },
    TRADITIONAL_CHINESE(47, "zh-tw") {
    };
    private final int id;
    /**
     * Holds the language code used as the lookup key; the two Chinese variants use a hyphenated
     * region form.
     */
    private final String name;

    Language(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Filled lazily on first lookup; an unsynchronised HashMap, so all access goes through the
     * synchronized getByName.
     */
    private static final Map<String, Language> NAME_MAP = Maps.newHashMap();

    /**
     * Builds the map from values() on the first call. Lookups are exact and case-sensitive, so
     * "EN" or a null name returns UNKNOWN rather than throwing.
     */
    public static synchronized Language getByName(String name) {
        if (NAME_MAP.isEmpty()) {
            for (Language lang : Language.values()) {
                NAME_MAP.put(lang.name, lang);
            }
        }
        return NAME_MAP.containsKey(name) ? NAME_MAP.get(name) : UNKNOWN;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
