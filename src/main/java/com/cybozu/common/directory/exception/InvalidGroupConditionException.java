/*
 * Checked base type for invalid group conditions, subclassed by the errors that carry a code, a
 * key or a query element.
 */
package com.cybozu.common.directory.exception;

public class InvalidGroupConditionException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidGroupConditionException() {
    super();
  }

  public InvalidGroupConditionException(Throwable cause) {
    super(cause);
  }
}
