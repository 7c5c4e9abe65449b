/*
 * A fluent view over an application's shard map, loaded through the container's shard service. to,
 * in and between narrow the held map in place and return the same object. get returns the first
 * shard for key 0.
 */
package com.cybozu.common.db.shard;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.google.common.collect.Range;

import java.io.IOException;
import java.util.Collection;

/**
 * {@link ShardList}
 *
 *
 */
public class Shards {

	private ShardListMap map;

	private Shards(ShardListMap map) {
		this.map = map;
	}

	public static Shards of(String appName) {
		ShardService loader = S2Util.getComponent(ShardService.class);
		try {
			return new Shards(loader.load(appName));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Shards ofApplication() {
		return of(Contexts.currentContext().getApplicationName());
	}

	public Shard get() {
		return map.get(0).get(0);
	}

	public Shards to(long key) {
		HashShardListMap map = new HashShardListMap(1);
		// The key's shards are stored under a range from 0 to Long.MAX_VALUE, so a following get,
		// which looks up key 0, returns them.
		map.put(Range.closedOpen(0L, Long.MAX_VALUE), this.map.get(key));

		this.map = map;
		return this;
	}

	public Shards in(Collection<Long> keys) {
		map = map.subMap(keys);
		return this;
	}

	public Shards between(long lowerBound, long upperBound) {
		map = map.subMap(lowerBound, upperBound);
		return this;
	}

	public static Shard build(String host, int port) {
		return build(host, port, null, null);
	}

	public static Shard build(String host, int port, String username, String password) {
		MutableShard shard = new MutableShard();
		shard.setHost(host);
		shard.setPort(port);
		shard.setUsername(username);
		shard.setPassword(password);

		return shard;
	}

}
