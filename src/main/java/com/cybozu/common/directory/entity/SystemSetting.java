package com.cybozu.common.directory.entity;

/**
 * システム設定 (system_settings の1行) のEntity
 *
 */
public class SystemSetting {
    /**
     * id is a primitive long, so an unsaved setting reads 0, never null. name and value start as
     * null.
     */
    private long id;
    /**
     * The setting key; unique in the table.
     */
    private String name;
    private String value;

    /** @return idを取得します */
    public long getId() {
        return id;
    }

    /** @return nameを取得します */
    public String getName() {
        return name;
    }

    /** @return valueを取得します */
    public String getValue() {
        return value;
    }

    /** @param id セットする id */
    public void setId(long id) {
        this.id = id;
    }

    /** @param name セットする name */
    public void setName(String name) {
        this.name = name;
    }

    /** @param value セットする value */
    public void setValue(String value) {
        this.value = value;
    }
}
