/*
 * Loads an application's shard layout from its JSON config file and caches the result by
 * application name, for at most eight names, for a number of seconds read from a system property.
 * The JSON holds a map whose keys are range lower bounds and whose values are shard lists. load
 * turns each key into a half-open range that ends at the next key, and the last range ends at
 * Long.MAX_VALUE. A custom parser builds the shard lists and shards directly. setContext must have
 * run before the first file load.
 */
package com.cybozu.common.db.shard;

import com.cybozu.common.db.context.ContextUtil;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Range;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイルからDB情報をロードします.<br>
 *
 *
 * @see ShardList
 */
public class FileShardService implements ShardService {

	private static final Logger log = LoggerFactory.getLogger(FileShardService.class);

	/** 秒を指定します */
	private static final String KEY_DURATION = "common.db.cache.json.duration";
	/** デフォルトでは1分 */
	private static final int DEFAULT_DURATION = 60; 

	private final JSON jsonParser = new JsonParser();

	private LoadingCache<String, ShardListMap> cache;

	private com.cybozu.common.db.context.Context context;

	@SuppressWarnings("unused")
	public FileShardService() {
		// A missing or non-numeric property falls back to 60 seconds.
		int duration = NumberUtils.toInt(System.getProperty(KEY_DURATION), DEFAULT_DURATION);
		enableCache(duration, TimeUnit.SECONDS);
	}

	@Override
	public ShardListMap load(String appName) throws IOException {
		try {
			// An IOException from reading the file arrives wrapped in ExecutionException. It is
			// logged and the file is read once more without the cache, so a second failure
			// surfaces as IOException. Unchecked failures, such as an unset context, are not
			// caught here.
			return cache.get(appName);
		} catch (ExecutionException e) {
			log.warn("failed to load cache - ", e);
			return loadFile(appName);
		}
	}

	/**
	 * InputStreamからロードします.
	 * 
	 * @throws IOException
	 */
	@Override
	public ShardListMap load(InputStream input) throws IOException {
		JsonTemplate jsonTemplate = null;

		try {
			jsonTemplate = jsonParser.parse(input, JsonTemplate.class);
		} finally {
			IOUtils.closeQuietly(input);
		}

		// A config without any lower bound is rejected, since at least one range is needed.
		if (MapUtils.isEmpty(jsonTemplate.map)) {
			throw new RuntimeException("empty");
		}

		TreeSet<Long> lowerBounds = new TreeSet<Long>(jsonTemplate.map.keySet());
		TreeSet<Long> upperBounds = new TreeSet<Long>(lowerBounds);

		// The upper bounds are the lower bounds shifted by one place, plus Long.MAX_VALUE. Bounds
		// {0,100,500} give [0,100), [100,500) and [500,MAX). Keys below the smallest bound fall in
		// no range.
		upperBounds.pollFirst();
		upperBounds.add(Long.MAX_VALUE);

		HashShardListMap map = new HashShardListMap(4);
		while (!lowerBounds.isEmpty()) {
			Range<Long> range = Range.closedOpen(lowerBounds.pollFirst(), upperBounds.pollFirst());

			map.put(range, jsonTemplate.map.get(range.lowerEndpoint()));
		}

		return map;
	}

	@Override
	public void enableCache(long duration, TimeUnit unit) {
		cache = CacheBuilder.newBuilder()
			.expireAfterWrite(duration, unit)
			.maximumSize(8)
			.build(new CacheLoader<String, ShardListMap>() {
				@Override
				public ShardListMap load(String appName) throws Exception {
					return loadFile(appName);
				}
			});
	}

	@Override
	public void disableCache() {
		// A zero expiry keeps nothing cached, so each load reads the file; the earlier cache and
		// its entries are replaced.
		enableCache(0, TimeUnit.NANOSECONDS);
	}

	/*package*/ ShardListMap loadFile(String appName) throws IOException {
		// Throws NullPointerException until setContext has run.
		Preconditions.checkNotNull(context, "not bound - context");

		File file = ContextUtil.getConfigJsonFile(context, appName);
		return loadFile(file);
	}

	/*package*/ ShardListMap loadFile(File file) throws IOException {
		Preconditions.checkNotNull(file);
		Preconditions.checkArgument(file.isFile(), "not file - %s", file);

		try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
			return load(input);
		}
	}

	/**
	 * DI 用の setter
	 */
	public void setContext(com.cybozu.common.db.context.Context context) {
		this.context = context;
	}

	private static class JsonParser extends JSON {
		@Override
		protected <T> T postparse(JSON.Context context, Object value, Class<? extends T> type, java.lang.reflect.Type type_) throws Exception {
 
			// A JSON array bound to a shard list is built element by element, and each element is
			// parsed as a shard.
			if (ShardList.class.isAssignableFrom(type) && value instanceof Collection<?>) {
				Collection<?> objects = (Collection<?>) value;
				ShardList shardList = (ShardList) create(context, type);

				for (Object object : objects) {
					shardList.add(postparse(context, object, Shard.class, Shard.class));
				}

				return type.cast(shardList);
			}

			if (Shard.class.isAssignableFrom(type) && value instanceof Map<?, ?>) {
				Map<?,?> map = (Map<?,?>) value;
				MutableShard shard = (MutableShard) create(context, type);
				
				shard.setHost((String) map.get(HOST));
				// The cast expects the port's JSON number as a BigDecimal. A missing port makes
				// intValue throw NullPointerException.
				shard.setPort(((BigDecimal) map.get(PORT)).intValue());
				shard.setUsername((String) map.get(USERNAME));
				shard.setPassword((String) map.get(PASSWORD));

				return type.cast(shard);
			}

			return super.postparse(context, value, type, type_);
		}
		

		@Override
		protected <T> T create(JSON.Context context, Class<? extends T> type) throws Exception {
			// Supplies concrete types for the shard list and shard interfaces, which the JSON
			// binding cannot instantiate itself.
			if (ShardList.class.isAssignableFrom(type)) {
				return type.cast(new ArrayShardList(2));
			}

			if (Shard.class.isAssignableFrom(type)) {
				return type.cast(new MutableShard());
			}

			return super.create(context, type);
		}

		private static final String HOST = "host";
		private static final String PORT = "port";
		private static final String USERNAME = "username";
		private static final String PASSWORD = "password";
	}

	private static class JsonTemplate {
		/**
		 * Bound from the top-level JSON member of the same name; its keys become the Long lower
		 * bounds.
		 */
		public Map<Long, ShardList> map;
	}
}
