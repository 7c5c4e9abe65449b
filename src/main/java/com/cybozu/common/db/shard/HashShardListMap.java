/*
 * Maps half-open key ranges to shard lists, backed by a hash map, so iteration order is
 * unspecified. Lookups by key or range scan all entries and return the first list whose range
 * overlaps. They return a new empty list when none does or the key is null. Sub-maps collect the
 * entries whose ranges overlap the requested bounds or keys, and they share the same list objects.
 */
package com.cybozu.common.db.shard;

import com.google.common.collect.Maps;
import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class HashShardListMap implements ShardListMap {

	private Map<Range<Long>, ShardList> map;

	public HashShardListMap() {
		map = Maps.newHashMap();
	}

	public HashShardListMap(Map<? extends Range<Long>, ? extends ShardList> map) {
		this.map = Maps.newHashMap(map);
	}

	public HashShardListMap(int expectedSize) {
		map = Maps.newHashMapWithExpectedSize(expectedSize);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	@Override
	public ShardList get(Integer key) {
		return (key == null) ? new ArrayShardList(0) : get(Long.valueOf(key));
	}

	@Override
	public ShardList get(Long key) {
		// A single key becomes the one-point range [key,key], so it matches the range that
		// contains it.
		return (key == null) ? new ArrayShardList(0) : get(Range.closed(key, key));
	}

	/**
	 * 引数で指定された範囲が、原理的に関係する範囲の ShardList が単一でない場合、未定義な値を返します.<br>
	 *
	 */
	@Override
	public ShardList get(Object key) {
		if (key instanceof Range<?>) {
			// This is a linear scan; with non-overlapping ranges, at most one entry matches a
			// point. A key that is not a Range returns an empty list, not null.
			for (Entry<Range<Long>, ShardList> entry : map.entrySet()) {
				if (hasIntersection((Range<Long>) key, entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return new ArrayShardList(0);
	}

	@Override
	public ShardList put(Range<Long> key, ShardList value) {
		return map.put(key, value);
	}

	@Override
	public ShardList remove(Object key) {
		return map.remove(key);
	}

	@Override
	public void putAll(Map<? extends Range<Long>, ? extends ShardList> m) {
		map.putAll(m);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<Range<Long>> keySet() {
		return map.keySet();
	}

	@Override
	public Collection<ShardList> values() {
		return map.values();
	}

	@Override
	public Set<Entry<Range<Long>, ShardList>> entrySet() {
		return map.entrySet();
	}


	/**
	 * 切れ目なくシャード群をカバーしない指定範囲に対しては、その指定された範囲の一部分しか
	 * カバーしていない可能性があるため注意してください.<br>
	 *
	 */
	@Override
	public ShardListMap subMap(long lowerBound, long upperBound) {
		// The upper bound is exclusive.
		return subMap(Range.closedOpen(lowerBound, upperBound));
	}

	@Override
	public ShardListMap subMap(Collection<Long> keys) {
		HashShardListMap subMap = new HashShardListMap();

		if (CollectionUtils.isNotEmpty(keys)) {
			for (Long key : keys) {
				// Each key is looked up as a point. A shard range holding several keys ends up in
				// the result once, because equal ranges overwrite each other.
				subMap.putAll(subMap(Range.closed(key, key)));
			}
		}

		return subMap;
	}

	/*package*/ HashShardListMap subMap(Range<Long> keyRange) {
		HashShardListMap subMap = new HashShardListMap();

		for (Entry<Range<Long>, ShardList> entry : map.entrySet()) {
			if (hasIntersection(keyRange, entry.getKey())) {
				subMap.put(entry.getKey(), entry.getValue());
			}
		}

		return subMap;
	}

	@SuppressWarnings("rawtypes")
	/*package*/ static <T extends Comparable<T>> boolean hasIntersection(Range<T> r1, Range<T> r2) {
		Range<T> intersection = null;

		try {
			intersection = r1.intersection(r2);
		} catch (IllegalArgumentException e) {
			return false;
		}

		// Disconnected ranges make intersection throw, which counts as no overlap. Touching ranges
		// such as [0,10) and [10,20) intersect in the empty [10,10), which contains neither
		// endpoint, so they do not overlap. A point range [5,5] contains 5 and does count.
		return intersection.contains(intersection.lowerEndpoint()) || intersection.contains(intersection.upperEndpoint());
	}

	@Override
	public Range<Long> toRange(Integer key) {
		return toRange(Long.valueOf(key));
	}

	@Override
	public Range<Long> toRange(Long key) {
		for (Range<Long> range : keySet()) {
			if (range.contains(key)) {
				return range;
			}
		}

		// Returns null when no range contains the key.
		return null;
	}
}
