/*
 * Holds one custom attribute value for a user, pairing the item ID with its string value.
 */
package com.cybozu.common.sync.dto;

import com.google.common.base.Strings;

public class SyncCustomItemValue {
  private long itemId;
  private String value;

  public SyncCustomItemValue() {}

  public SyncCustomItemValue(long itemId, String value) {
    this.itemId = itemId;
    this.value = value;
  }

  @Override
  public String toString() {
    // Null value prints as empty, e.g. itemId 5 with a null value gives "itemId=5,value=".
    return "itemId=" + itemId + "," + "value=" + Strings.nullToEmpty(value);
  }

  public long getItemId() {
    return itemId;
  }

  public String getValue() {
    return value;
  }

  public void setItemId(long itemId) {
    this.itemId = itemId;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
