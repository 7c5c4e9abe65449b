package com.cybozu.common.fts;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * Each write method returns a long; the overloads without expires leave that value to the
 * implementation.
 */
public interface ISearchService {
    public static final String SERVICE_NAME = "fts";

    /**
     * @param mode ドキュメントモード
     * @return SearchEntry
     */
    SearchEntry newDocumentEntry(String mode);

    SearchEntry newFileEntry();

    /**
     * @param field フィールド名
     * @param value 値
     * @return SearchFilter
     */
    SearchFilter newFilter(String field, Object value);

    /**
     * BoundPolicy chooses which of lower and upper are inclusive in the range filter.
     */
    SearchFilter newFilter(String field, Object lower, Object upper, SearchFilter.BoundPolicy boundPolicy);

    /**
     * Joins the given filters with a single AND or OR operator.
     */
    SearchFilter newFilter(Collection<SearchFilter> list, SearchFilter.Operator operator);

    SearchCondition newCondition();

    long addDocumentEntry(Connection conn, SearchEntry entry, boolean hilightFlag);

    long addDocumentEntry(Connection conn, SearchEntry entry, long expires, boolean hilightFlag);

    long addDocumentEntry(Connection conn, List<SearchEntry> entries, boolean hilightFlag);

    long addDocumentEntry(Connection conn, List<SearchEntry> entries, long expires, boolean hilightFlag);

    /**
     * A file entry is always paired with the document entry it belongs to.
     */
    long addFileEntry(Connection conn, SearchEntry document, SearchEntry file, boolean hilightFlag);

    long addFileEntry(Connection conn, SearchEntry document, SearchEntry file, long expires, boolean hilightFlag);

    /**
     * Each pair must have a doc whenever it has a file, as SearchEntryPair enforces.
     */
    long addFileEntry(Connection conn, List<SearchEntryPair> entries, boolean hilightFlag);

    long addFileEntry(Connection conn, List<SearchEntryPair> entries, long expires, boolean hilightFlag);

    long deleteByFilter(Connection conn, SearchFilter filter, boolean hilightFlag);

    long deleteByFilter(Connection conn, SearchFilter filter, long expires, boolean hilightFlag);

    long deleteByIds(Connection conn, Collection<String> ids, boolean hilightFlag);

    long deleteByIds(Connection conn, Collection<String> ids, long expires, boolean hilightFlag);

    /**
     * mode selects the document mode, as in newDocumentEntry.
     */
    SearchResponse search(String mode, SearchFilter filter, SearchCondition condition);

    SearchResponse search(String mode, SearchFilter filter, SearchCondition condition, long expires);
}
