/*
 * Record tying one user id to a device key, mobile app name, service name and OS, as returned by
 * the IPushNotificationLogic.get lookups. The OS is stored as an enum but supplied as a string, so
 * the constructor and setOS both pass it through the same case-insensitive lookup.
 */
package com.cybozu.common.notification.dto;

import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.notification.push.OS;

public class PushNotificationKeyDto {
	private long userId;
	private String deviceKey;
	private String mobileAppName;
	private String serviceName;
	private OS os;

	public PushNotificationKeyDto() {
	}

	public PushNotificationKeyDto(long userId, String deviceKey, String mobileAppName, String serviceName, String osname) {
		this.setUserId(userId);
		this.setOS(osname);
		this.setDeviceKey(deviceKey);
		this.setMobileAppName(mobileAppName);
		this.setServiceName(serviceName);
	}

	/**
	 * Takes a name rather than an OS constant, resolving it through EnumUtil with null given as
	 * the fallback value.
	 */
	public void setOS(String osname) {
		os = EnumUtil.valueOfOrElseIgnoreCase(OS.class, osname, null);
	}

	public long getUserId() {
		return userId;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getMobileAppName() {
		return mobileAppName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public OS getOs() {
		return os;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public void setMobileAppName(String mobileAppName) {
		this.mobileAppName = mobileAppName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
