/*
 * Routine operations: changes go through a caller's Connection, and lookups filter by the
 * appDerived flag or by a DateTime; RoutineWorker enqueues the entries returned for the current
 * time.
 */
package com.cybozu.common.async.routine;

import java.sql.Connection;
import java.util.List;

import org.joda.time.DateTime;

public interface RoutineLogic {

    public long add(Connection conn, RoutineDto schedule);

    public int update(Connection conn, RoutineDto schedule);

    public int remove(Connection conn, long scheduleId);

    public List<RoutineDto> get(Boolean appDerived);

    public List<RoutineDto> get(DateTime time);

}
