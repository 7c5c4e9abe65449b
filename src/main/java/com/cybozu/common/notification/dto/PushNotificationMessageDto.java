/*
 * Queue message body that NotificationServiceImpl serializes with JSONIC. It holds one APNs
 * content map and one GCMContent shared by every receiver, plus the list of receivers. version
 * starts at 2 unless setVersion changes it.
 */
package com.cybozu.common.notification.dto;

import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSONHint;

public class PushNotificationMessageDto {
	private int version = 2;
	private Map<String, Object> apnsContent;

	private GCMContent gcmContent;

	@Deprecated
	private String appName;

	private List<Receiver> receivers;

	/**
	 * The hint fixes the JSON key as apnsContent instead of a name derived from the getter. The
	 * setter carries the same hint so that decoding reads the same key.
	 */
	@JSONHint(name="apnsContent")
	public Map<String, Object> getAPNSContent() {
		return apnsContent;
	}

	@JSONHint(name="apnsContent")
	public void setAPNSContent(Map<String, Object> apnsContent) {
		this.apnsContent = apnsContent;
	}

	@JSONHint(name="gcmContent")
	public GCMContent getGCMContent() {
		return gcmContent;
	}

	@JSONHint(name="gcmContent")
	public void setGCMContent(GCMContent gcmContent) {
		this.gcmContent = gcmContent;
	}

	public int getVersion() {
		return version;
	}

	@Deprecated
	public String getAppName() {
		return appName;
	}

	public List<Receiver> getReceivers() {
		return receivers;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Deprecated
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setReceivers(List<Receiver> receivers) {
		this.receivers = receivers;
	}

	/**
	 * One target user. NotificationServiceImpl fills only userId and leaves placeHolder null.
	 */
	public static class Receiver {
		private long userId;

		private Map<String, Object> placeHolder;

		public long getUserId() {
			return userId;
		}

		public Map<String, Object> getPlaceHolder() {
			return placeHolder;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public void setPlaceHolder(Map<String, Object> placeHolder) {
			this.placeHolder = placeHolder;
		}
	}
}
