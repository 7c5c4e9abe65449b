/*
 * Supplies only a JDBC Connection, with no commit, rollback or close.
 */
package com.cybozu.common.directory.service;

import java.sql.Connection;

public interface ILockoutDatabaseService {

  Connection getConnection();
}
