package com.cybozu.common.log.logic;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Maintenance operations on audit log archives.
 */
public interface AuditLogLogic {

	/**
	 * 古い記録データを削除する。
	 * 
	 * @param slashConn
	 * @throws SQLException
	 * @throws IOException 
	 */
	void removeArchiveInfo(Connection slashConn) throws SQLException, IOException;

}
