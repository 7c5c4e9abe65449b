/*
 * Combines other filters into one parenthesized Solr filter clause. Child filters are kept in
 * insertion order, rendered by their own toString and joined with AND or OR, with "NOT " in front
 * when the group is negated. Because a group is itself a SearchFilter, groups can nest to mix
 * operators. A group with no children renders as (*:*), which matches every document.
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.fts.SearchFilter;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class SolrGroupFilterImpl implements SearchFilter {

    private static final String AND = " AND ";
    private static final String OR = " OR ";
    private static final String BRACKET_OPEN = "(";
    private static final String BRACKET_CLOSE = ")";

    private final Collection<SearchFilter> filters = Lists.newArrayList();
    /**
     * A single operator applies between every pair of children, so mixing AND and OR takes nested
     * groups.
     */
    private SearchFilter.Operator operator = SearchFilter.Operator.AND;

    protected boolean positive = true;

    /**
     * Constructor.
     */
    public SolrGroupFilterImpl() {
    }

    @Override
    public SolrGroupFilterImpl setPositive(final boolean positive) {
        this.positive = positive;
        return this;
    }

    /**
     * Add filters.
     * @param filters SearchFilter
     * @return
     */
    public SolrGroupFilterImpl addFilters(final SearchFilter... filters) {
        addFilters(Lists.newArrayList(filters));
        return this;
    }

    /**
     * Add filters.
     * @param filters Collection<? extends SearchFilter>
     * @return
     */
    public SolrGroupFilterImpl addFilters(final Collection<? extends SearchFilter> filters) {
        // A null or empty collection is ignored. A null element throws IllegalArgumentException,
        // and the elements before it stay added.
        if (CollectionUtils.isNotEmpty(filters)) {
            for (SearchFilter filter : filters) {
                Validate.notNull(filter);
                this.filters.add(filter);
            }
        }
        return this;
    }

    /**
     * Set operator between subqueries.
     */
    public SolrGroupFilterImpl setOperator(final SearchFilter.Operator operator) {
        // Any value other than AND, null included, renders as OR.
        this.operator = operator;
        return this;
    }

    @Override
    public String toString() {
        // Example: children a:1 and b:2 with OR and positive false render as NOT (a:1 OR b:2).
        // With no children and positive true, the result is (*:*).
        final StringBuilder builder = new StringBuilder();
        if (!positive) {
            builder.append(SolrConstants.NOT);
        }
        builder.append(BRACKET_OPEN);
        if (CollectionUtils.isEmpty(filters)) {
            builder.append(SolrConstants.WILDCARD).append(SolrConstants.COLON).append(SolrConstants.WILDCARD);
        } else {
            Collection<String> ss = Lists.newArrayList();
            for (SearchFilter filter : filters) {
                ss.add(filter.toString());
            }

            final String op = (operator == SearchFilter.Operator.AND) ? (AND) : (OR);
            builder.append(StringUtils.join(ss, op));
        }
        builder.append(BRACKET_CLOSE);
        return builder.toString();
    }
}
