/*
 * Turns a SolrJ QueryResponse into the search API's documents. Each SolrDocument is copied into a
 * SearchDocumentImpl keyed by its id field, with its score attached when present. Highlight
 * snippets are then matched to those documents by id. Counts and scores are read from the result
 * list captured in the constructor, and getDocuments builds new objects on every call.
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.fts.SearchDocument;
import com.cybozu.common.fts.impl.SearchDocumentImpl;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class SolrResponseProxy {
    private final QueryResponse solrRsp;
    private final SolrDocumentList solrDocs;

    /**
     * Consturctor.
     * @param solrRsp QueryResponse
     */
    public SolrResponseProxy(final QueryResponse solrRsp) {
        this.solrRsp = solrRsp;
        solrDocs = solrRsp.getResults();
    }

    public int getQueryTime() {
        return solrRsp.getQTime();
    }

    public long getNumFound() {
        return solrDocs.getNumFound();
    }

    public float getMaxScore() {
        Float score = solrDocs.getMaxScore();
        // A missing max score, as when scores were not requested, is reported as 0.0.
        return score == null ? 0.0f : score;
    }

    public List<? extends SearchDocument> getDocuments() {
        List<SearchDocumentImpl> docs = Lists.newArrayListWithCapacity(solrDocs.size());

        // map
        for (SolrDocument solrDoc : solrDocs) {
            // The id must be a non-empty String. A missing or empty id throws
            // IllegalStateException, and a non-string id fails the cast with ClassCastException.
            String id = (String) solrDoc.getFirstValue("id");
            if (StringUtils.isEmpty(id)) {
                throw new IllegalStateException("id=" + id);
            }
            SearchDocumentImpl doc = new SearchDocumentImpl(id);
            // Every field, id and score included, is also copied into the document's map.
            doc.putAll(solrDoc);
            if (solrDoc.containsKey("score")) {
                // The score is cast to Float; a document without a score field keeps 0.0.
                doc.setScore((Float) solrDoc.getFirstValue("score"));
            }
            docs.add(doc);
        }

        // highlights
        final Map<String, Map<String, List<String>>> idToHl = solrRsp.getHighlighting();
        if (MapUtils.isNotEmpty(idToHl)) {
            for (SearchDocumentImpl doc : docs) {
                if (idToHl.containsKey(doc.getId())) {
                    // HashMultimap drops duplicate snippets for a field and keeps no snippet
                    // order.
                    Multimap<String, String> hl = HashMultimap.create();
                    for (final Map.Entry<String, List<String>> entry: idToHl.get(doc.getId()).entrySet()) {
                        hl.putAll(entry.getKey(), entry.getValue());
                    }
                    doc.setHighlights(hl);
                }
            }
        }

        return docs;
    }
}
