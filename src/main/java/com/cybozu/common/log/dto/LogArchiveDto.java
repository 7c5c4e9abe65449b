/*
 * Mutable bean describing one archived log file: the partition date it covers, the blob ID it is
 * stored under, its format and its size. AuditLogLogicImpl reads the blob ID to delete the stored
 * file and the partition date to delete the archive row.
 */
package com.cybozu.common.log.dto;

import org.joda.time.DateTime;

public class LogArchiveDto {
	public static final String FORMAT_UTF8_CSV = "UTF8_CSV";
	public static final String FORMAT_SJIS_CSV = "SHIS_CSV";
	public static final String FORMAT_XLSX = "XLSX";

	private DateTime partitionDate;
	private String blobId;
	private String format;
	private Long size;

	public DateTime getPartitionDate() {

		return partitionDate;
	}

	public String getBlobId() {
		return blobId;
	}

	public String getFormat() {
		return format;
	}

	public Long getSize() {
		return size;
	}

	public void setPartitionDate(DateTime partitionDate) {
		this.partitionDate = partitionDate;
	}

	public void setBlobId(String blobId) {
		this.blobId = blobId;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSize(Long size) {
		this.size = size;
	}

}
