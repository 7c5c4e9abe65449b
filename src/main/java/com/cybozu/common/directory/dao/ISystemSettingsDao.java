/*
 * Declares lookups of system setting rows over the caller's connection, by one name, by several
 * names, or by prefix.
 */
package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.entity.SystemSetting;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * システム情報のDAO
 */
public interface ISystemSettingsDao {
  SystemSetting selectByName(Connection conn, String name);

  List<SystemSetting> selectByNames(Connection conn, Collection<String> names);

  List<SystemSetting> selectByPrefix(Connection conn, String prefix);
}
