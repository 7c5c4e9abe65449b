/*
 * Declared by IGroupLogic.decodeCondition when an encoded condition string cannot be reversed into
 * an expression.
 */
package com.cybozu.common.directory.exception;

public class CannotReverseToExpressionException extends Exception {
  private static final long serialVersionUID = 1L;

  public CannotReverseToExpressionException() {
    super();
  }

  public CannotReverseToExpressionException(Throwable cause) {
    super(cause);
  }
}
