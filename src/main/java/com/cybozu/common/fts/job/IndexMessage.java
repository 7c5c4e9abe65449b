/*
 * Payload that the search service encodes to JSON and the index job decodes. It holds a method
 * name, its argument maps, an optional forward value and an optional shard key, which stays null
 * when absent.
 */
package com.cybozu.common.fts.job;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public class IndexMessage {

  private Long shardKey;

  private String method;

  private List<Map<String, Object>> arg;

  private String forward;

  /**
   * A single map is stored as a one-element list and a list is kept as it is; null or any other
   * type throws, with the message invalid type : null for null.
   */
  @SuppressWarnings("unchecked")
  public void setArg(Object arg) {
    if (arg instanceof Map) {
      this.arg = Lists.newArrayList((Map<String, Object>) arg);
    } else if (arg instanceof List) {
      this.arg = (List<Map<String, Object>>) arg;
    } else {
      throw new RuntimeException("invalid type : " + ClassUtils.getShortCanonicalName(arg, "null"));
    }
  }

  public Long getShardKey() {
    return shardKey;
  }

  public String getMethod() {
    return method;
  }

  public List<Map<String, Object>> getArg() {
    return arg;
  }

  public String getForward() {
    return forward;
  }

  public void setShardKey(Long shardKey) {
    this.shardKey = shardKey;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setForward(String forward) {
    this.forward = forward;
  }
}
