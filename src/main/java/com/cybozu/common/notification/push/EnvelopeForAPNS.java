/*
 * Holds one APNS message; APNSService sends the content map as JSON to the device key, and the app
 * name travels alongside without being used by push.
 */
package com.cybozu.common.notification.push;

import java.util.Map;

public class EnvelopeForAPNS implements Envelope<Map<String, Object>> {
	private final long userId;
	private final String deviceKey;
	private final String mobileAppName;
	private final Map<String, Object> content;

	public EnvelopeForAPNS(long userId, String deviceKey, String mobileAppName, Map<String, Object> content) {
		this.userId = userId;
		this.deviceKey = deviceKey;
		this.mobileAppName = mobileAppName;
		// The map is stored as passed, so later changes by the caller appear in what gets encoded.
		this.content = content;
	}

	@Override
	public long getUserId() {
		return userId;
	}

	@Override
	public String getDeviceKey() {
		return deviceKey;
	}

	public String getMobileAppName() {
		return mobileAppName;
	}

	@Override
	public Map<String, Object> getContent() {
		return content;
	}
}
