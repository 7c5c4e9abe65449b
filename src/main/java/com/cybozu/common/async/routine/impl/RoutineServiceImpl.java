/*
 * Thin facade over RoutineLogic that turns affected-row counts into booleans and lists only
 * app-derived routines.
 */
package com.cybozu.common.async.routine.impl;

import com.cybozu.common.async.routine.RoutineDto;
import com.cybozu.common.async.routine.RoutineLogic;
import com.cybozu.common.async.routine.RoutineService;

import java.sql.Connection;
import java.util.List;

import org.seasar.framework.container.annotation.tiger.Binding;

public class RoutineServiceImpl implements RoutineService {

	@Binding
	private RoutineLogic routineLogic;

	@Override
	public long add(Connection conn, RoutineDto dto) {
		return routineLogic.add(conn, dto);
	}

	@Override
	public boolean update(Connection conn, RoutineDto dto) {
		// True only when exactly one row changed; a count of 0, meaning no row has that id, gives
		// false.
		return routineLogic.update(conn, dto) == 1;
	}

	@Override
	public boolean remove(Connection conn, long id) {
		return routineLogic.remove(conn, id) == 1;
	}

	@Override
	public List<RoutineDto> get() {
		// Reads rows with appDerived true straight from the database, not from the cache.
		return routineLogic.get(Boolean.TRUE);
	}

}
