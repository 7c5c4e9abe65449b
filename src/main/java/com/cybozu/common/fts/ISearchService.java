/*
 * Declares the search service contract. Factory methods create entries, filters and conditions.
 * Write methods add or delete index entries through a caller-supplied JDBC Connection. Search runs
 * a keyword query narrowed by a filter and shaped by a condition. Each write and search method has
 * an overload that takes an explicit shard key.
 */
package com.cybozu.common.fts;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * Each write method returns a long; the overloads without a shard key use 0 as the shard
 * key.
 */
public interface ISearchService {
    public static final String SERVICE_NAME = "fts";

    /**
     * @param id ドキュメントID
     * @return SearchEntry
     */
    SearchEntry newDocumentEntry(String id);

    /**
     * Unlike newDocumentEntry, this takes no id, and the entry is passed alongside its document
     * entry to addFileEntry.
     */
    SearchEntry newFileEntry();

    /**
     * @param field フィールド名
     * @param value 値
     * @return SearchFilter
     */
    SearchFilter newFilter(String field, Object value);

    /**
     * Builds a range filter between lower and upper, with boundPolicy deciding whether each end is
     * included.
     */
    SearchFilter newFilter(String field, Object lower, Object upper, SearchFilter.BoundPolicy boundPolicy);

    /**
     * Combines existing filters into one, joined by the given operator.
     */
    SearchFilter newFilter(Collection<SearchFilter> list, SearchFilter.Operator operator);

    SearchCondition newCondition();

    long addDocumentEntry(Connection conn, SearchEntry entry, boolean isBulk);

    long addDocumentEntry(Connection conn, SearchEntry entry, long shardKey, boolean isBulk);

    long addDocumentEntry(Connection conn, List<SearchEntry> entries, boolean isBulk);

    long addDocumentEntry(Connection conn, List<SearchEntry> entries, long shardKey, boolean isBulk);

    long addFileEntry(Connection conn, SearchEntry document, SearchEntry file, boolean isBulk);

    long addFileEntry(Connection conn, SearchEntry document, SearchEntry file, long shardKey, boolean isBulk);

    /**
     * In this batch form, each SearchEntryPair couples a document with an optional file entry.
     */
    long addFileEntry(Connection conn, List<SearchEntryPair> entries, boolean isBulk);

    long addFileEntry(Connection conn, List<SearchEntryPair> entries, long shardKey, boolean isBulk);

    long deleteByFilter(Connection conn, SearchFilter filter, boolean isBulk);

    long deleteByFilter(Connection conn, SearchFilter filter, long shardKey, boolean isBulk);

    long deleteByIds(Connection conn, Collection<String> ids, boolean isBulk);

    long deleteByIds(Connection conn, Collection<String> ids, long shardKey, boolean isBulk);

    /**
     * keyword is the text of the search query.
     */
    SearchResponse search(String keyword, SearchFilter filter, SearchCondition condition);

    SearchResponse search(String keyword, SearchFilter filter, SearchCondition condition, long shardKey);
}
