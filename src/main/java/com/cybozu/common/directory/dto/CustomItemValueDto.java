package com.cybozu.common.directory.dto;

/**
 * ユーザーのカスタム項目の値のDto
 *
 */
public class CustomItemValueDto {
    /**
     * All three fields start as null. The ids are boxed Longs, so unboxing an unset id to long
     * throws a NullPointerException.
     */
    private Long userId;
    private Long itemId;
    private String value;

    /**
     * @return userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @return itemId
     */
    public Long getItemId() {
        return itemId;
    }

    /**
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param userId セットする userId
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @param itemId セットする itemId
     */
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * @param value セットする value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
