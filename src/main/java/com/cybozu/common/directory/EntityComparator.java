/*
 * Orders entities by the value a SortOrderKey reads from each, multiplied by the Order's value to
 * set the direction. When key values are equal, it falls back to comparing entity IDs in the same
 * direction.
 */
package com.cybozu.common.directory;

import com.cybozu.common.directory.entity.IEntity;

import java.util.Comparator;

public class EntityComparator implements Comparator<IEntity> {

    Order order;
    SortOrderKey key;

    public EntityComparator(SortOrderKey key, Order order) {
        this.order = order;
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(IEntity o1, IEntity o2) {
        int diff = ((Comparable<Object>) key.getValue(o1)).compareTo(key.getValue(o2));
        if (diff != 0) {
            return diff * order.getValue();
        }
        return o1.getId().compareTo(o2.getId()) * order.getValue();
    }

}
