/*
 * Maps key ranges to shard lists and adds lookups by a single key, the range holding a key, and
 * sub-maps by bounds or keys.
 */
package com.cybozu.common.db.shard;

import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Map;

public interface ShardListMap extends Map<Range<Long>, ShardList> {

	public ShardList get(Integer key);

	public ShardList get(Long key);

	public Range<Long> toRange(Integer key);

	public Range<Long> toRange(Long key);

	public ShardListMap subMap(long lowerBound, long upperBound); 

	public ShardListMap subMap(Collection<Long> keys);
}
