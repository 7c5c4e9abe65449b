package com.cybozu.common.directory.exception;

/**
 * Thrown when a group condition uses an operator that is not allowed for its key, for example a
 * range operator on a key that only supports equality.
 */
public class IllegalKeyOperatorPairException extends InvalidGroupConditionException {
  private static final long serialVersionUID = 1L;

  /**
   * Handlers read the rejected pair through the getters. Nothing checks either value, so both may
   * be null.
   */
  private final String key;

  private final String operator;

  /**
   * Both values are stored as given. No message or cause is set.
   */
  public IllegalKeyOperatorPairException(String key, String operator) {
    this.key = key;
    this.operator = operator;
  }

  public String getKey() {
    return key;
  }

  public String getOperator() {
    return operator;
  }
}
