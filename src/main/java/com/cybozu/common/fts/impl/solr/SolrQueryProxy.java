/*
 * Translates a keyword, a SearchFilter and a SearchCondition into the parts of a Solr query: the
 * main query text, the filter query, the returned fields, the sort order, paging and highlighting.
 * Only the keyword is fixed in the constructor; every other getter reads the condition or filter
 * at call time, so later changes to them show up. condition must not be null, because every getter
 * except getQuery and getFilterQuery dereferences it.
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.fts.SearchCondition;
import com.cybozu.common.fts.SearchFilter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.Normalizer;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;

public class SolrQueryProxy {
    private String keyword;
    private SearchFilter filter;
    private SearchCondition condition;

    /**
     * Solr's match-all query, used for a blank keyword and for a null filter.
     */
    private static final String ANY_VALUES = "*:*";

    /**
     * NFKC folds compatibility forms; for example, a full-width "Ａ" becomes "A", so inputs typed
     * in either width search the same text.
     */
    public SolrQueryProxy(final String keyword,
                          final SearchFilter filter,
                          final SearchCondition condition) {
        // normalize unicode (NFKC); a blank keyword matches everything
        this.keyword = Normalizer.normalize(StringUtils.isBlank(keyword) ? ANY_VALUES : keyword, Normalizer.Form.NFKC);
        this.filter = filter;
        this.condition = condition;
    }

    public String getQuery() {
        return keyword;
    }

    public String getFilterQuery() {
        // The filter's toString output is used directly as the filter query, so each SearchFilter
        // must render itself in Solr syntax.
        return (filter == null) ? (ANY_VALUES) : (filter.toString());
    }

    public String[] getFields() {
        Collection<String> fields = condition.getFields();
        // A null list is replaced with a new one, but an empty list from the condition gets "*"
        // added in place. That list must therefore be mutable, and the condition holds "*"
        // afterwards.
        if (fields == null) {
            fields = Lists.newArrayList();
        }
        if (fields.isEmpty()) {
            fields.add("*"); // any fields
        }
        // Example: [title, body] gives {"title", "body"}; null or empty gives {"*"}.
        return fields.toArray(new String[fields.size()]);
    }

    public Map<String, SolrQuery.ORDER> getSortFields() {
        // The LinkedHashMap keeps the condition's key order, which sets the sort priority. Any
        // order other than ASC, null included, becomes desc.
        final Map<String, SolrQuery.ORDER> solrOrders = Maps.newLinkedHashMap();
        final Map<String, SearchCondition.Order> orders = condition.getOrders();
        // Null or empty orders give an empty map, so no explicit sort is requested.
        if (MapUtils.isNotEmpty(orders)) {
            for (Map.Entry<String, SearchCondition.Order> entry : orders.entrySet()) {
                String name = entry.getKey();
                SearchCondition.Order order = entry.getValue();
                SolrQuery.ORDER solrOrder = (order == SearchCondition.Order.ASC) ? (SolrQuery.ORDER.asc) : (SolrQuery.ORDER.desc);
                solrOrders.put(name, solrOrder);
            }
        }
        return solrOrders;
    }

    /**
     * Rows and start pass through unchanged: rowCount 20 with position 40 asks Solr for hits 41 to
     * 60.
     */
    public int getRows() {
        return condition.getRowCount();
    }

    public int getStart() {
        return condition.getPosition();
    }

    public boolean isHighlight() {
        return condition.isHighlight();
    }

    public String getHighlightSimplePre() {
        return condition.getPreHighlight();
    }

    public String getHighlightSimplePost() {
        return condition.getPostHighlight();
    }

    public Collection<String> getHighlitFields() {
        // Like getFields, this adds "*" in place to an empty collection from the condition.
        Collection<String> fields = condition.getHighlightFields();
        if (fields == null) {
            fields = Lists.newArrayList();
        }
        if (fields.isEmpty()) {
            fields.add("*"); // any fields
        }
        return fields;
    }
}
