/*
 * Adds no methods, so a shard is used as a plain JDBC DataSource.
 */
package com.cybozu.common.db;

import javax.sql.DataSource;

public interface IDatabaseShard extends DataSource {}
