/*
 * Group-condition error holding the query key and QueryElement that failed;
 * IGroupLogic.encodeCondition declares it.
 */
package com.cybozu.common.directory.exception;

import com.cybozu.gaia.query.node.QueryElement;

public class InvalidQueryParameterException extends InvalidGroupConditionException {
  private static final long serialVersionUID = 1L;

  private final String key;

  private final QueryElement queryElement;

  /**
   * Sets no message or cause, so the details come only from the getters.
   */
  public InvalidQueryParameterException(String key, QueryElement queryElement) {
    this.key = key;
    this.queryElement = queryElement;
  }

  public String getKey() {
    return key;
  }

  public QueryElement getQueryElement() {
    return queryElement;
  }
}
