/*
 * Service-level routine operations: list all, add, and update or remove with a boolean result.
 */
package com.cybozu.common.async.routine;

import java.sql.Connection;
import java.util.List;

public interface RoutineService {

    public List<RoutineDto> get();

    public long add(Connection conn, RoutineDto dto);

    public boolean update(Connection conn, RoutineDto dto);

    public boolean remove(Connection conn, long id);

}
