package com.cybozu.common.directory.dto;

import com.cybozu.common.directory.util.CustomItemType;

/**
 * カスタム項目のDto
 *
 */
public class CustomItemDto {
    /**
     * Boxed: null until set, unlike the primitive fields below.
     */
    private Long id;
    private String code;
    private String name;
    /**
     * Primitive, so 0 when never set. Such items sort with the ones set to 0.
     */
    private int sortOrder;
    /**
     * Primitive: false unless set, as is editable.
     */
    private boolean published;
    private boolean editable;
    /**
     * Null until set; no default type is chosen here.
     */
    private CustomItemType type;

    /**
     * @return id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @return published
     */
    public boolean isPublished() {
        return published;
    }

    /**
     * @return editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @return type
     */
    public CustomItemType getType() {
        return type;
    }

    /**
     * @param id セットする id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @param code セットする code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param name セットする name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param sortOrder セットする sortOrder
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @param published セットする published
     */
    public void setPublished(boolean published) {
        this.published = published;
    }

    /**
     * @param editable セットする editable
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @param type セットする type
     */
    public void setType(CustomItemType type) {
        this.type = type;
    }
}
