/*
 * Deletes audit-log archives older than a retention period read from settings, using the one slash
 * connection for settings, archive rows and blob removal. removeArchiveInfo first asks
 * calcRemoveArchiveInfoPeriod for the period, which checks the license setting before reading the
 * retention setting. It then selects the old archive rows and, for each one, removes its blob if
 * the ID is recognised, then deletes the row by partition date. The three collaborators are
 * injected through setters and must be set before use.
 */
package com.cybozu.common.log.logic.impl;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.log.dao.AuditLogDao;
import com.cybozu.common.log.dao.AuditLogSettingDao;
import com.cybozu.common.log.dto.LogArchiveDto;
import com.cybozu.common.log.logic.AuditLogLogic;
import com.cybozu.common.log.util.AuditLogUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;

public class AuditLogLogicImpl implements AuditLogLogic {

	private AuditLogDao auditLogDao;
	private IBlobService blobService;
	private AuditLogSettingDao auditLogSettingDao;

	@Override
	public void removeArchiveInfo(Connection slashConn) throws SQLException, IOException {
		int period = calcRemoveArchiveInfoPeriod(slashConn);
		List<LogArchiveDto> results = auditLogDao.selectOldArchiveInfo(slashConn, period);
		// Null or empty results mean there is nothing to delete.
		if (CollectionUtils.isEmpty(results)) {
			return;
		}

		for (LogArchiveDto dto : results) {
			String blobId = dto.getBlobId();

			// Rows whose blob ID the blob service does not recognise still have their archive row
			// deleted below.
			if (blobService.isBlobID(blobId)) {
				IBlob blob = blobService.get(blobId);
				blobService.remove(blob, slashConn);
			}
			auditLogDao.deleteArchiveInfo(slashConn, dto.getPartitionDate());
		}
	}

	/**
	 * 古い記録データを削除する経過年数を設定から取得する。
	 * 
	 * @param slashConn
	 * @return
	 * @throws SQLException
	 */
	@VisibleForTesting
	int calcRemoveArchiveInfoPeriod(Connection slashConn) throws SQLException {
		// Without the license the period is 0, and that value is still passed to
		// selectOldArchiveInfo rather than skipping the cleanup.
		if (!isAvailableAuditLicense(slashConn)) {
			return 0;
		}
		String periodString = auditLogSettingDao.getByName(slashConn, AuditLogUtil.AUDITLOG_LOG_RETENTION_PERIOD_KEY,
				AuditLogUtil.AUDITLOG_DEFAULT_LOG_RETENTION_PERIOD);
		// With no stored setting the default "3" yields 3; a non-numeric stored value throws
		// NumberFormatException.
		return Integer.valueOf(periodString);

	}

	private boolean isAvailableAuditLicense(Connection slashConn) throws SQLException {
		String license = auditLogSettingDao.getByName(slashConn, AuditLogUtil.AUDITLOG_LICENSE_KEY, AuditLogUtil.AUDITLOG_DEFAULT_LICENSE);
		// BooleanUtils.toBoolean accepts true, on or yes regardless of case; anything else,
		// including null, gives false.
		return BooleanUtils.toBoolean(license);
	}

	public AuditLogDao getAuditLogDao() {
		return auditLogDao;
	}

	public IBlobService getBlobService() {
		return blobService;
	}

	public AuditLogSettingDao getAuditLogSettingDao() {
		return auditLogSettingDao;
	}

	public void setAuditLogDao(AuditLogDao auditLogDao) {
		this.auditLogDao = auditLogDao;
	}

	public void setBlobService(IBlobService blobService) {
		this.blobService = blobService;
	}

	public void setAuditLogSettingDao(AuditLogSettingDao auditLogSettingDao) {
		this.auditLogSettingDao = auditLogSettingDao;
	}

}
