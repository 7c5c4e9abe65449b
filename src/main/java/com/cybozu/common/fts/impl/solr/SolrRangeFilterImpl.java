/*
 * Renders a Solr range filter on one named field, such as age:["20" TO *]. Bounds are converted
 * through the field's Field type and stored as strings. A bound that was never set, or whose
 * string form is blank, renders as the open wildcard *. The bound policy picks square brackets for
 * inclusive ends and curly braces for exclusive ends, and a negated filter gets "NOT " in front.
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.fts.Field;
import com.cybozu.common.fts.SearchFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class SolrRangeFilterImpl implements SearchFilter {

    private static final String TO = " TO ";

    private final String name;
    /**
     * Null means unbounded; each bound stays null until a non-null value is set.
     */
    private String lowerBound;
    private String upperBound;
    private SearchFilter.BoundPolicy boundPolicy = SearchFilter.BoundPolicy.INCLUDE_BOTH;

    protected boolean positive = true;

    /**
     * Constructor.
     * @param name String
     */
    public SolrRangeFilterImpl(final String name) {
        Validate.notEmpty(name);
        this.name = name;
    }

    /**
     * Set lower bound.
     *
     * For all bounds, 'null' means no constraint.
     * @param lowerBound Object
     */
    public SolrRangeFilterImpl setLowerBound(final Object lowerBound) {
        if (lowerBound != null) {
            // The value is converted with the type Field.getType returns for this field. A null
            // argument leaves any earlier bound in place instead of clearing it.
            this.lowerBound = Field.getType(name).toInternal(lowerBound).toString();
        }
        return this;
    }

    /**
     * Set upper bounds.
     * For all bounds, 'null' means no constraint.
     * @param upperBound Object
     */
    public SolrRangeFilterImpl setUpperBound(final Object upperBound) {
        if (upperBound != null) {
            this.upperBound = Field.getType(name).toInternal(upperBound).toString();
        }
        return this;
    }

    /**
     * Set lower and upper bound inclusion (default: INCLUDE_BOTH).
     * @param boundPolicy BoundPolicy
     */
    public SolrRangeFilterImpl setBoundPolicy(final SearchFilter.BoundPolicy boundPolicy) {
        // Null is rejected here because the bracket switches would throw on it when the filter is
        // rendered.
        Validate.notNull(boundPolicy);
        this.boundPolicy = boundPolicy;
        return this;
    }

    @Override
    public SolrRangeFilterImpl setPositive(final boolean positive) {
        this.positive = positive;
        return this;
    }

    @Override
    public String toString() {
        // Example: field age, bounds converted to 20 and 30, INCLUDE_LOWER and positive false
        // render as NOT age:["20" TO "30"}.
        final StringBuilder builder = new StringBuilder();
        if (!positive) {
            builder.append(SolrConstants.NOT);
        }
        builder.append(name).append(SolrConstants.COLON);
        builder.append(getLowerBracket());
        builder.append(toRangeValue(lowerBound)).append(TO).append(toRangeValue(upperBound));
        builder.append(getUpperBracket());
        return builder.toString();
    }

    private String toRangeValue(final String value) {
        // Blank covers empty and whitespace-only strings. replaceEach makes all substitutions in
        // one pass, so the backslash added before a quote is not escaped again: a"b\c becomes
        // "a\"b\\c".
        if (StringUtils.isBlank(value)) {
            return SolrConstants.WILDCARD;
        } else {
            // Bound values are quoted, a quote or a backslash in them escaped.
            return SolrConstants.QUOTE + StringUtils.replaceEach(value, new String[] {"\\", "\""}, new String[] {"\\\\", "\\\""}) + SolrConstants.QUOTE;
        }
    }

    /**
     * Returns a boxed Character, while getLowerBracket returns a char; StringBuilder appends the
     * same single character either way.
     */
    private Object getUpperBracket() {
        switch (boundPolicy) {
        case INCLUDE_BOTH:
        case INCLUDE_UPPER:
            return ']';
        case INCLUDE_LOWER:
        case INCLUDE_NEITHER:
            return '}';
        default:
            throw new AssertionError();
        }
    }

    private char getLowerBracket() {
        switch (boundPolicy) {
        case INCLUDE_BOTH:
        case INCLUDE_LOWER:
            return '[';
        case INCLUDE_UPPER:
        case INCLUDE_NEITHER:
            return '{';
        default:
            throw new AssertionError();
        }
    }
}
