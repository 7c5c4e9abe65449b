/*
 * Finds temporarily stored blob records older than a cutoff, deletes those rows through the DAO,
 * then removes each listed blob through the blob service on the same connection. The DAO and
 * service are set through the property setters before use.
 */
package com.cybozu.common.blob.logic.impl;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.blob.dao.TemporaryStoredBlobDao;
import com.cybozu.common.blob.logic.TemporaryStoredBlobLogic;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemporaryStoredBlobLogicImpl implements TemporaryStoredBlobLogic {
	
	private static final Logger log = LoggerFactory.getLogger(TemporaryStoredBlobLogicImpl.class);
	
	/**
	 * 現在日時に加える日数。これより前に一時保存されたものを古いとみなす。
	 */
	public static final int STALED_OFFSET = -3;
	
	private TemporaryStoredBlobDao temporaryStoredBlobDao;
	private IBlobService blobService;
	
	@Override
	public List<String> deleteStaled(Connection conn, DateTime beforeThis) throws SQLException {
		// Keys are read before deleting, since the rows are gone afterwards; the loop repeats
		// until a call deletes nothing.
		List<String> blobKeys = this.temporaryStoredBlobDao.selectStaled(conn, beforeThis);
		while (this.temporaryStoredBlobDao.deleteStaled(conn, beforeThis) > 0) {
			// the DAO deletes at most 100 rows a call
		}
		return blobKeys;
	}
	
	@Override
	public void cleanUpStaled(Connection conn) throws Exception {
		// The cutoff is now plus STALED_OFFSET days; with -3, a run at noon on day 10 uses noon on
		// day 7.
		MutableDateTime dt = new MutableDateTime();
		dt.addDays(STALED_OFFSET);
		List<String> blobIds = deleteStaled(conn, dt.toDateTime());
		// The rows are already deleted when the blobs are removed; ids the service does not
		// recognise are logged and skipped, not removed.
		for (String blobId : blobIds) {
			if (this.blobService.isBlobID(blobId)) {
				IBlob blob = this.blobService.get(blobId);
				this.blobService.remove(blob, conn);
			} else {
				log.error("illegal blob id = " + blobId);
			}
		}
	}
	
	//	-- property ----------------------------------------------------
	public TemporaryStoredBlobDao getTemporaryStoredBlobDao() {
		return temporaryStoredBlobDao;
	}
	
	public IBlobService getBlobService() {
		return blobService;
	}
	
	public void setTemporaryStoredBlobDao(
			TemporaryStoredBlobDao temporaryStoredBlobDao) {
		this.temporaryStoredBlobDao = temporaryStoredBlobDao;
	}
	
	public void setBlobService(IBlobService blobService) {
		this.blobService = blobService;
	}

}
