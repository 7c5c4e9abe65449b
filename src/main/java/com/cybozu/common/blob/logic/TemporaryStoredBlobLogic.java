/*
 * Declares cleanup of stale temporarily stored blobs: deleting records older than a given time on
 * a connection, and a full cleanup pass.
 */
package com.cybozu.common.blob.logic;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

public interface TemporaryStoredBlobLogic {
	
	public List<String> deleteStaled(Connection conn, DateTime before) throws SQLException;
	
	public void cleanUpStaled(Connection conn) throws Exception;
	

}
