/*
 * Sort keys for directory entities. Each constant has a lookup name and overrides getValue to read
 * its own field (ID, code, times, name or sort order) from an IEntity. EntityComparator casts
 * these values to Comparable and compares them, so each override returns a comparable type. find
 * matches names ignoring case and returns ID for null or unknown text; for example,
 * find("SortOrder") gives SORTORDER and find("x") gives ID.
 */
package com.cybozu.common.directory;

import com.cybozu.common.directory.entity.IEntity;

import org.joda.time.DateTime;

public enum SortOrderKey {

    ID("id") {

        @Override
        public Long getValue(IEntity entity) {
            return entity.getId();
        }

    },
    CODE("code") {

        @Override
        public String getValue(IEntity entity) {
            return entity.getCode();
        }

    },
    CTIME("ctime") {

        @Override
        public DateTime getValue(IEntity entity) {
            return entity.getCtime();
        }

    },
    MTIME("mtime") {

        @Override
        public DateTime getValue(IEntity entity) {
            return entity.getMtime();
        }

    },
    NAME("name") {

        @Override
        public String getValue(IEntity entity) {
            return entity.getName();
        }

    },
    SORTORDER("sortOrder") {

        @Override
        public Integer getValue(IEntity entity) {
            return entity.getSortOrder();
        }
    };

    String name;

    SortOrderKey(String name) {
        this.name = name;
    }

    public Object getValue(IEntity entity) {
        return entity.getCode();
    }

    public static SortOrderKey find(String name) {
        if (name == null) {
            return ID;
        }
        for (SortOrderKey order : values()) {
            if (name.equalsIgnoreCase(order.getName())) {
                return order;
            }
        }
        return ID;
    }

    /**
     * Returns the same key that find falls back to.
     */
    public static SortOrderKey getShardingKey() {
        return ID;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

}
