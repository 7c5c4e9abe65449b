/*
 * Static helpers and constants for audit-log code: setting keys with their default values,
 * partition and MySQL date formatting, query validation, LIKE-pattern building and splitting of
 * multi-line mail address settings. Callers pair the key constants with their defaults.
 * AuditLogLogicImpl, for example, reads the license and retention-period keys with
 * AUDITLOG_DEFAULT_LICENSE and AUDITLOG_DEFAULT_LOG_RETENTION_PERIOD.
 */
package com.cybozu.common.log.util;

import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.log.AuditLogQuery;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.DateTime;

public class AuditLogUtil {
	public static final String SLASH_NAME = "slash";

	public static final String AUDITLOG_NONE = "None";
	public static final String AUDITLOG_SLASH_NOTIFICATION = "Notification";
	public static final String AUDITLOG_MAIL_NOTIFICATION = "Mail";

	public static final String AUDITLOG_DEFAULT_REPORT_TIMING = "None";
	/**
	 * Held as a string because settings are read as text and parsed by the caller, for example
	 * with Integer.valueOf in AuditLogLogicImpl.
	 */
	public static final String AUDITLOG_DEFAULT_LOG_RETENTION_PERIOD = "3";
	public static final String AUDITLOG_DEFAULT_LICENSE = "true";
	public static final String AUDITLOG_DEFAULT_MAIL_ADDRESSES = "";
	public static final String AUDITLOG_DEFAULT_DONT_MAIL = "false";
	public static final String AUDITLOG_DEFAULT_LOG_FORMAT = "XLSX";

	public static final String AUDITLOG_CHECK_ACTION = "com.cybozu.slash.auditLog.checkAction";
	public static final String AUDITLOG_INFORMATION_ACTION = "com.cybozu.slash.auditLog.informationAction";
	public static final String AUDITLOG_INFORMATION_MAILADDRESSES = "com.cybozu.slash.auditLog.informationMailAddresses";
	public static final String AUDITLOG_CRITICAL_ACTION = "com.cybozu.slash.auditLog.criticalAction";
	public static final String AUDITLOG_CRITICAL_MAILADDRESSES = "com.cybozu.slash.auditLog.criticalMailAddresses";

	public static final String AUDITLOG_REPORT_TIMING_KEY = "com.cybozu.slash.auditLog.reportTiming";
	public static final String AUDITLOG_LOG_RETENTION_PERIOD_KEY = "com.cybozu.slash.auditLog.LogRetentionPeriod";
	public static final String AUDITLOG_LICENSE_KEY = "com.cybozu.slash.license.audit";
	public static final String AUDITLOG_LOG_FORMAT_KEY = "com.cybozu.slash.auditLog.LogFormat";
	public static final String AUDITLOG_SEND_CHECK_MAIL_KEY = "com.cybozu.slash.auditLog.sendCheckMail";

	public static final int DEFAULT_LIMIT_SIZE = 100;

	private static final String PARTITION_NAME_PATTERN = "yyyyMMdd";
	/**
	 * The time part is literal text, so the output always shows midnight whatever the DateTime's
	 * time, e.g. 2014-11-04 15:30 becomes 2014-11-04 00:00:00.
	 */
	private static final String MYSQL_DATE_PATTERN = "yyyy-MM-dd 00:00:00";

	private AuditLogUtil() {
		throw new AssertionError("Constrcutor is not allowed to call");
	}

	/**
	 * パーティションの名前を作成する。例.2014-11-04⇒p20141104
	 * 
	 * @param date
	 * @return
	 */
	public static String createPartitionName(DateTime date) {
		// Formatting uses the DateTime's own time zone, so the same instant can give different
		// partition names in different zones.
		return "p" + date.toString(PARTITION_NAME_PATTERN);
	}

	/**
	 * sqlに使うための日時のフォーマットの文字列を返す。
	 * 
	 * @param date
	 * @return 例.2014-11-04 00:00:00
	 */
	public static String formatMySQLDateTime(DateTime date) {
		return date.toString(MYSQL_DATE_PATTERN);
	}

	/**
	 * クエリのバリデートを行う。
	 * 
	 * 
	 * @param query クエリ
	 */
	public static void validateQuery(AuditLogQuery query) {
		if (query.getLowestPriority() != null) {
			// A null lowest priority is allowed; only a negative value fails, with
			// IllegalArgumentException.
			Validate.isTrue(query.getLowestPriority() >= 0);
		}
		Validate.isTrue(query.getFrom() != null);
		Validate.isTrue(query.getTo() != null);
	}

	/**
	 * SQLのLIKEのための文字列にする。
	 * 
	 * @param term
	 * @return
	 */
	public static String convertLike(String term) {
		// Escapes the term with SQLUtil.escapeLike before wrapping it in wildcards, so the pattern
		// matches the term anywhere in the column.
		return "%" + SQLUtil.escapeLike(term) + "%";
	}

	/**
	 * マルチライン形式の文字列をコレクションにする。
	 * @param addresses
	 * @return
	 */
	public static Collection<String> convertMailAddressCollection(String addresses) {
		Collection<String> addressList = Lists.newArrayList();
		// Splitting on CR or LF alone turns each CRLF into an empty element between the two; the
		// blank check drops those, so "a\r\nb" yields [a, b].
		String[] addressArray = addresses.split("[\r\n]");
		for (String address : addressArray) {
			if (StringUtils.isNotBlank(address)) {
				addressList.add(address);
			}
		}
		return addressList;
	}

}
