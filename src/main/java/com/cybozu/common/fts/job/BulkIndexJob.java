/*
 * Same indexing as IndexJob, but a missing forward defaults to NEW.
 */
package com.cybozu.common.fts.job;

import com.cybozu.common.fts.proxy.Forward;

public class BulkIndexJob extends IndexJob {

  @Override
  protected Forward getDefaultForward() {
    return Forward.NEW;
  }
}
