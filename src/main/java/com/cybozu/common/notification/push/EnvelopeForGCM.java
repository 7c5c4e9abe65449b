/*
 * Holds one Android message; GCMService sends the GCMContent to the device key as a registration
 * ID, and may later replace or delete that ID in storage.
 */
package com.cybozu.common.notification.push;

import com.cybozu.common.notification.dto.GCMContent;

public class EnvelopeForGCM implements Envelope<GCMContent> {
	private final long userId;
	private final String deviceKey;
	private final GCMContent content;

	public EnvelopeForGCM(long userId, String deviceKey, GCMContent content) {
		this.userId = userId;
		this.deviceKey = deviceKey;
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

	@Override
	public GCMContent getContent() {
		return content;
	}
}
