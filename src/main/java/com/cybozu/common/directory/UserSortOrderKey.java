/*
 * Sort keys for user listings, looked up by name ignoring case, with ID as the fallback for null
 * or unknown text. Unlike SortOrderKey, these constants hold only names and read no values.
 */
package com.cybozu.common.directory;

public enum UserSortOrderKey {

    ID("id"), CODE("code"), CTIME("ctime"), MTIME("mtime"), NAME("name"), BIRTHDATE("birthDate"),
    EMPLOYEENUMBER("employeeNumber"), JOINDATE("joinDate"), INITIALS("initials"), SURNAMEREADING("surNameReading"),
    /**
     * RELATION shares the name "sortOrder" with SORTORDER, and find returns the first match in
     * declaration order, so find("sortOrder") yields SORTORDER and never RELATION.
     */
    GIVENNAMEREADING("givenNameReading"), SORTORDER("sortOrder"), RELATION("sortOrder");

    String name;

    UserSortOrderKey(String name) {
        this.name = name;
    }

    public static UserSortOrderKey find(String name) {
        if (name == null) {
            return ID;
        }
        for (UserSortOrderKey order : values()) {
            if (name.equalsIgnoreCase(order.getName())) {
                return order;
            }
        }
        return ID;
    }

    public static UserSortOrderKey getShardingKey() {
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
