/*
 * Couples a document entry with an optional file entry for batch file indexing.
 */
package com.cybozu.common.fts;

public class SearchEntryPair {
    private SearchEntry doc;

    private SearchEntry file;

    public SearchEntryPair(SearchEntry doc, SearchEntry file) {
        // A file requires a document, while a document alone, or both null, is accepted; the
        // setters do not repeat this check.
        if (null == doc && null != file) {
            throw new RuntimeException("Must be assigned doc if file exist.");
        }
        this.doc = doc;
        this.file = file;
    }

    public SearchEntry getDoc() {
        return doc;
    }

    public SearchEntry getFile() {
        return file;
    }

    public void setDoc(SearchEntry doc) {
        this.doc = doc;
    }

    public void setFile(SearchEntry file) {
        this.file = file;
    }

}
