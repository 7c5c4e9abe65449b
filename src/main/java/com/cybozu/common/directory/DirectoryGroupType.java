/*
 * Two group kinds, each paired with a boolean flag and a lowercase name. The find methods map a
 * flag or a name back to a constant, and the name lookup falls back to STATIC when nothing
 * matches.
 */
package com.cybozu.common.directory;

public enum DirectoryGroupType {

    STATIC (false, "static"),
    SMART (true, "smart");

    boolean id;
    String name;

    DirectoryGroupType(boolean id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static DirectoryGroupType find(boolean id) {
        for (DirectoryGroupType type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return STATIC;
    }

    public static DirectoryGroupType find(String name) {
        for (DirectoryGroupType type : values()) {
            // equalsIgnoreCase is called on the argument, so "Smart" finds SMART and a null name
            // throws NullPointerException.
            if (name.equalsIgnoreCase(type.getName())) {
                return type;
            }
        }
        return STATIC;
    }

    @Override
    public String toString() {
        return name;
    }

}
