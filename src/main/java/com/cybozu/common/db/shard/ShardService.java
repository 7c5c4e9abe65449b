/*
 * Supplies an application's range-to-shard-list map, by name or from a stream, with switchable
 * caching of lookups by name.
 */
package com.cybozu.common.db.shard;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public interface ShardService {

	public ShardListMap load(String applicationName) throws IOException;

	public ShardListMap load(InputStream input) throws IOException;

	public void enableCache(long duration, TimeUnit unit);

	public void disableCache();
}
