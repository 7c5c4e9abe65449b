/*
 * Group-condition error for a code that matches no entity; it keeps both the code and its
 * EntityType, and IGroupLogic.encodeCondition declares it.
 */
package com.cybozu.common.directory.exception;

import com.cybozu.common.directory.EntityType;

public class NonExistentEntityCodeException extends InvalidGroupConditionException {
  private static final long serialVersionUID = 1L;

  private final String code;

  private final EntityType entityType;

  public NonExistentEntityCodeException(String code, EntityType entityType) {
    this.code = code;
    this.entityType = entityType;
  }

  public String getCode() {
    return code;
  }

  public EntityType getEntityType() {
    return entityType;
  }
}
