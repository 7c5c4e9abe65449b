/*
 * Describes how results come back: which fields to load, the sort direction per field, how many
 * rows to return from which position, and whether matching text is highlighted and with which
 * markers.
 */
package com.cybozu.common.fts;

import java.util.Collection;
import java.util.Map;

public interface SearchCondition {

    public Collection<String> getFields();

    public void setFields(Collection<String> fields);

    public Map<String, Order> getOrders();

    public void setOrders(Map<String, Order> orders);

    public int getRowCount();

    public void setRowCount(int rowCount);

    public int getPosition();

    public void setPosition(int position);

    public boolean isHighlight();

    public void setHighlight(boolean highlight);

    public Collection<String> getHighlightFields();

    public void setHighlightFields(Collection<String> fields);

    public String getPreHighlight();

    public void setPreHighlight(String preHighlight);

    public String getPostHighlight();

    public void setPostHighlight(String postHighlight);

    /**
     * Sort direction, used as the values of the orders map, keyed by field name.
     */
    public static enum Order {
        ASC,
        DESC,
    }
}
