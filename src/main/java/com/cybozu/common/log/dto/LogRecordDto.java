/*
 * Mutable bean holding one audit-log record: when it was created, the acting user and remote
 * address, the service and application, a priority, the action and its result, an error number and
 * free-form information. toString reflects over every field and prints them one per line, which
 * suits debug logging.
 */
package com.cybozu.common.log.dto;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class LogRecordDto {

	private DateTime createdAt;
	/**
	 * Boxed Long, so an unset user ID stays null rather than becoming 0.
	 */
	private Long userId;
	private String remoteAddr;
	private String serviceName;
	private String applicationName;
	private Integer priority;
	private String action;
	private String result;
	private String errorNumber;
	private String information;

	/**
	 * ReflectionToStringBuilder reads fields by reflection, so a field added later is included
	 * without editing this method.
	 */
	@Override
	public String toString() {

		return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
	}

	public DateTime getCreatedAt() {
		return createdAt;
	}

	public Long getUserId() {
		return userId;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getAction() {
		return action;
	}

	public String getResult() {
		return result;
	}

	public String getErrorNumber() {
		return errorNumber;
	}

	public String getInformation() {
		return information;
	}

	public void setCreatedAt(DateTime createdAt) {
		this.createdAt = createdAt;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setErrorNumber(String errorNumber) {
		this.errorNumber = errorNumber;
	}

	public void setInformation(String information) {
		this.information = information;
	}

}
