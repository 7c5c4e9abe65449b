package com.cybozu.common.notification.push;

/**
 * Selects which PushNotificationService implementation delivers to a device.
 */
public enum ServiceType {
	/** iOS, Mac 向けサービス (Apple Push Notification Service) */
	APNS,
	/** Android 向けサービス (Google Cloud Messaging) */
	GCM;
}
