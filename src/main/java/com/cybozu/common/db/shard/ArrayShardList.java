/*
 * A modifiable shard list backed by an array list. The constructors copy the given array or
 * collection. Overriding get, size, set, and add and remove at an index lets the inherited add,
 * clear and iterator methods change the list.
 */
package com.cybozu.common.db.shard;

import com.google.common.collect.Lists;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

public class ArrayShardList extends AbstractList<Shard> implements ShardList {

	private final List<Shard> shards;

	public ArrayShardList(Shard... collection) {
		shards = Lists.newArrayList(collection);
	}

	public ArrayShardList(Collection<? extends Shard> collection) {
		shards = Lists.newArrayList(collection);
	}

	public ArrayShardList(int initialCapacity) {
		shards = Lists.newArrayListWithCapacity(initialCapacity);
	}

	@Override
	public Shard get(int index) {
		return shards.get(index);
	}

	@Override
	public int size() {
		return shards.size();
	}

	@Override
	public Shard set(int index, Shard element) {
		return shards.set(index, element);
	}

	@Override
	public void add(int index, Shard element) {
		shards.add(index, element);
	}

	@Override
	public Shard remove(int index) {
		return shards.remove(index);
	}
}
