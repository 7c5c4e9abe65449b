/*
 * Splits a URI path of the form /domain/app/rest into a domain ID, an application name and a
 * remaining string, or builds the same triple directly through create. Instances are immutable,
 * and equality covers all three fields, so they can be deduplicated in sets. The remaining string
 * also serves as the job name.
 */
package com.cybozu.common.deploy.servlet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

/**
 * 指定されたパターンから、ドメイン、アプリケーション名、その他の文字列を取り出すサービスを提供します。
 *
 */
@Getter(AccessLevel.PACKAGE)
@EqualsAndHashCode
@ToString
class DomainAppInfo {
    private final String domainId;
    private final String appName;
    private final String other;

    /**
     * Group 1 needs at least one non-slash character, group 2 may be empty or absent, and group 3
     * takes everything after the third slash, slashes included. For "/d1/app/a/b" the groups are
     * d1, app and a/b; for "/d1" groups 2 and 3 are null.
     */
    private static final Pattern pattern = Pattern.compile("/([^/]+)(?:/([^/]*))?(?:/(.*))?");

    private DomainAppInfo(String domainId, String appName, @Nullable String other) {
        this.domainId = domainId;
        this.appName = appName;
        this.other = other;
    }

    /**
     * DomainAppInfo インスタンスを生成
     *
     * @param domainId ドメインID
     * @param appName アプリケーション名
     * @param other それ以外の文字列
     * @return {@link DomainAppInfo} インスタンス
     */
    static DomainAppInfo create(String domainId, String appName, String other) {
        return new DomainAppInfo(domainId, appName, other);
    }

    /**
     * URIパスを分解します。
     *
     * @param path URIパス
     * @return {@link DomainAppInfo}。パターンに一致しない場合は {@code null}
     */
    static DomainAppInfo parsePath(String path) {
        // A null path becomes an empty string, which lacks the leading slash and cannot match, so
        // null input yields null rather than an exception.
        Matcher m = pattern.matcher(StringUtils.defaultString(path));
        if (m.matches()) {
            return new DomainAppInfo(m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    String domainAndAppString() {
        // An empty or absent application name, as from "/d1/" or "/d1", leaves only the domain ID.
        if (StringUtils.isNotBlank(appName)) {
            return domainId + "/" + appName;
        }
        return domainId;
    }

    String getJobName() {
        return getOther();
    }
}
