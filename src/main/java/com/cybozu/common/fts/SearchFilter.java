/*
 * Defines a filter condition. setPositive returns a filter so calls can chain, Operator joins
 * filters, and BoundPolicy says which range ends count.
 */
package com.cybozu.common.fts;

public interface SearchFilter {
    SearchFilter setPositive(boolean positive);

    @Override
    String toString();

    enum Operator {
        AND,
        OR,
    }

    enum BoundPolicy {
        INCLUDE_NEITHER,
        INCLUDE_LOWER,
        INCLUDE_UPPER,
        INCLUDE_BOTH,
    }
}
