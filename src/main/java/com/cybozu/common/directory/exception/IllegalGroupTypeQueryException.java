/*
 * Group-condition error carrying the group code involved; IGroupLogic.encodeCondition declares it,
 * and it sets no message or cause.
 */
package com.cybozu.common.directory.exception;

public class IllegalGroupTypeQueryException extends InvalidGroupConditionException {
  private static final long serialVersionUID = 1L;

  private final String groupCode;

  public IllegalGroupTypeQueryException(String groupCode) {
    this.groupCode = groupCode;
  }

  public String getGroupCode() {
    return groupCode;
  }
}
