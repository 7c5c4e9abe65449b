package com.cybozu.common.fts.impl;

import com.cybozu.common.fts.Field;

/**
 * The entry of one document; it starts with its id stored under the "id" field, Solr's unique key.
 */
public class SearchDocumentEntryImpl extends AbstractEntry {

    public SearchDocumentEntryImpl(String id) {
        // Added in the constructor, so every entry carries its id from the start.
        addValue(Field.ID, id);
    }
}
