/*
 * Mutable holder for the Android-side push settings that NotificationServiceImpl places into a
 * PushNotificationMessageDto before JSON encoding. Each field is a wrapper type, so options that
 * were never set stay null.
 */
package com.cybozu.common.notification.dto;

import java.util.Map;

public class GCMContent {

	private Integer timeToLive;
	private String collapseKey;
	private Boolean delayWhileIdle;
	private Map<String, String> data;

	/**
	 * Reads the same field as getDelayWhileIdle, and both return null when the option was never
	 * set.
	 */
	public Boolean isDelayWhileIdle() {
		return delayWhileIdle;
	}

	public Integer getTimeToLive() {
		return timeToLive;
	}

	public String getCollapseKey() {
		return collapseKey;
	}

	public Boolean getDelayWhileIdle() {
		return delayWhileIdle;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setTimeToLive(Integer timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void setCollapseKey(String collapseKey) {
		this.collapseKey = collapseKey;
	}

	public void setDelayWhileIdle(Boolean delayWhileIdle) {
		this.delayWhileIdle = delayWhileIdle;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}
