/*
 * Static helper that maps job names to canonical ones through a fixed alias table; for component
 * naming it first folds every dynamic HTTP job into httpJob.
 */
package com.cybozu.common.async;

import com.cybozu.common.async.http.HttpJobUtil;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class JobNameNormalizer {

    private static final Map<String, String> aliasMap;

    static {
        Map<String, String> map = Maps.newHashMap();

        // 一括インデックス系のジョブ名は fts-indexer にまとめる
        map.put("fts-bulk-file-indexer", "fts-indexer");
        map.put("fts-bulk-indexer", "fts-indexer");

        aliasMap = Collections.unmodifiableMap(map);
    }

    private JobNameNormalizer() {
        // Throwing here also blocks creating an instance through reflection.
        throw new AssertionError();
    }

    /**
     * ジョブ名を正しい名前に直します。
     *
     * @param jobName ジョブ名
     * @return 修正されたジョブ名
     */
    public static String normalize(String jobName) {
        // Names without an alias pass through unchanged, so fts-bulk-indexer becomes fts-indexer
        // while fts-indexer stays as is; a null name throws NullPointerException because Guava's
        // Optional.or rejects null.
        return Optional.fromNullable(aliasMap.get(jobName)).or(jobName);
    }

    /**
     * ジョブ名をコンポーネント名に直します
     *
     * @param jobName ジョブ名
     * @return 修正されたジョブ名
     */
    public static String normalizeForComponent(String jobName) {
        if (HttpJobUtil.isDynamicHttpJob(jobName)) {
            return "httpJob";
        } else {
            return normalize(jobName);
        }
    }
}
