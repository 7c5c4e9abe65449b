/*
 * Bridges routine callers and RoutineDao, converting between RoutineDto, which holds a parsed
 * RoutinePattern, and RoutineEntity, which holds the pattern as a string. Writes run on the
 * caller's connection, while reads open and close their own read-only application-shard
 * connection. get(DateTime) serves from a one-entry Guava cache holding up to maxRoutineCount
 * routines. That cache is cleared when the current second lines up with the refresh period, and
 * the method keeps only routines whose pattern matches the time. SQLExceptions go to
 * ThrowableUtil.propagate rather than being declared.
 */
package com.cybozu.common.async.routine.impl;

import com.cybozu.common.async.routine.RoutineDao;
import com.cybozu.common.async.routine.RoutineDto;
import com.cybozu.common.async.routine.RoutineEntity;
import com.cybozu.common.async.routine.RoutineLogic;
import com.cybozu.common.async.routine.RoutinePattern;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.util.ThrowableUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.joda.time.DateTime;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutineLogicImpl implements RoutineLogic {

	private static final Logger log = LoggerFactory.getLogger(RoutineLogicImpl.class);

	/**
	 * The cache holds one list, so every lookup uses this single constant key.
	 */
	private static final Boolean CACHE_KEY = Boolean.TRUE;

	@Binding
	private RoutineDao routineDao;

	@Binding
	private IDatabaseService databaseService;

	/**
	 * Loaded on the first get(DateTime) and again after invalidateAll; it holds routines of both
	 * appDerived values.
	 */
	private final LoadingCache<Boolean, List<RoutineDto>> routineCache;
	private final int lifetime;
	private final int maxRoutineCount;

	private static final int DEFAULT_MAX_ROUTINE_COUNT = 10000;

	public RoutineLogicImpl() {
		int maxRoutineCountProp = NumberUtils.toInt(System
				.getProperty("common.async.routine.maxRoutineCount"),
				DEFAULT_MAX_ROUTINE_COUNT);

		// Missing, non-numeric, zero or negative values fall back to 10000, so the LIMIT passed to
		// selectAll is at least 1.
		maxRoutineCount = (maxRoutineCountProp >= 1) ? maxRoutineCountProp
				: DEFAULT_MAX_ROUTINE_COUNT;

		routineCache = CacheBuilder.newBuilder().initialCapacity(1).concurrencyLevel(1)
				.build(new CacheLoader<Boolean, List<RoutineDto>>() {
					@Override
					public List<RoutineDto> load(Boolean key) throws Exception {
						List<RoutineEntity> rows;

						// Runs lazily on a cache lookup, not in the constructor, so the injected
						// routineDao and databaseService are in place by then.
						try (Connection conn = getConnection(true)) {
							rows = routineDao.selectAll(conn, null, maxRoutineCount, 0);
						}

						List<RoutineDto> dtos = Lists.newArrayList();
						for (RoutineEntity row : rows) {
							dtos.add(convert(row));
						}

						return dtos;
					}
				});

		// Refresh period in seconds, default 60, used as the modulus in get(DateTime).
		lifetime = NumberUtils.toInt(System.getProperty("common.async.routine.refresh"), 60);
	}

	private Connection getConnection(boolean isReadOnly) {
		try {
			// Wraps the checked SQLException in a RuntimeException, so a failure to obtain a
			// connection surfaces unchecked.
			return databaseService.getShardForApplication(isReadOnly).getConnection();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public long add(Connection conn, RoutineDto dto) {
		RoutineEntity entity = convert(dto);

		long id = 0;
		try {
			id = routineDao.insert(conn, entity);
		} catch (SQLException e) {
			ThrowableUtil.propagate(e);
		}

		// insert stored the id only on the temporary entity; copying it here lets the caller see
		// it on its own dto.
		dto.setId(id);
		return id;
	}

	@Override
	public List<RoutineDto> get(Boolean appDerived) {
		List<RoutineEntity> entities = null;

		try (Connection conn = getConnection(true)) {
			// Bypasses the cache: each call queries the database, filtered by appDerived when
			// non-null and capped at maxRoutineCount rows.
			entities = routineDao.selectAll(conn, appDerived, maxRoutineCount, 0);
		} catch (SQLException e) {
			ThrowableUtil.propagate(e);
		}

		List<RoutineDto> dtos = Lists.newArrayList();
		// Guards the path where entities was never assigned, returning an empty list instead.
		if (CollectionUtils.isNotEmpty(entities)) {
			for (RoutineEntity entity : entities) {
				dtos.add(convert(entity));
			}
		}

		return dtos;
	}

	@Override
	public List<RoutineDto> get(DateTime current) {
		// Adding hashCode shifts the refresh second per instance. Example: lifetime 60, hashCode
		// 5, current at epoch second 115 gives (5+115)%60 = 0, so the cache is cleared; at second
		// 116 it is kept. The clear happens only if a call falls in that exact second.
		if (((hashCode() + current.getMillis() / 1000) % lifetime) == 0) {
			routineCache.invalidateAll();
		}

		/*
		 * List: null occurs only when cache fails, or list: cache
		 */
		List<RoutineDto> cachedDtos = null;

		try {
			// On a load failure the error is logged and cachedDtos stays null, so an empty list is
			// returned instead of an exception.
			cachedDtos = routineCache.get(CACHE_KEY);
		} catch (ExecutionException e) {
			log.error(Contexts.info("cannot load records"), e);
		}

		List<RoutineDto> runnableDtos = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(cachedDtos)) {
			for (RoutineDto dto : cachedDtos) {
				// Builds a new list without changing the cached one, but the DTO objects it holds
				// are the cached instances shared across calls.
				if (dto.getPattern().matches(current)) {
					runnableDtos.add(dto);
				}
			}
		}

		return runnableDtos;
	}

	protected static RoutineDto convert(RoutineEntity entity) {
		RoutineDto dto = new RoutineDto();

		dto.setId(entity.getId());
		dto.setJobName(entity.getJobName());
		dto.setMessage(entity.getMessage());
		// Parses the string that convert(RoutineDto) stored with toString.
		dto.setPattern(RoutinePattern.fromString(entity.getPattern()));
		dto.setAppDerived(entity.isAppDerived());
		return dto;
	}

	protected static RoutineEntity convert(RoutineDto dto) {
		RoutineEntity entity = new RoutineEntity();

		entity.setId(dto.getId());
		entity.setJobName(dto.getJobName());
		entity.setMessage(dto.getMessage());
		// getPattern() must not be null here; insert later skips the column only when this string
		// is empty.
		entity.setPattern(dto.getPattern().toString());
		entity.setAppDerived(dto.isAppDerived());

		return entity;
	}

	@Override
	public int update(Connection conn, RoutineDto dto) {
		try {
			return routineDao.update(conn, convert(dto));
		} catch (SQLException e) {
			ThrowableUtil.propagate(e);
			// Java needs a return on this path; it is reached only if propagate returns instead of
			// throwing.
			return 0;
		}
	}

	@Override
	public int remove(Connection conn, long id) {
		try {
			return routineDao.delete(conn, id);
		} catch (SQLException e) {
			ThrowableUtil.propagate(e);
			return 0;
		}
	}

	void setRoutineDao(RoutineDao routineDao) {
		this.routineDao = routineDao;
	}

	void setDatabaseService(IDatabaseService databaseService) {
		this.databaseService = databaseService;
	}
}
