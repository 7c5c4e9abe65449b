package com.cybozu.common.notification.push;

/**
 * APNS, GCM を統一的に扱うインターフェースです.
 * @param <E>
 */
public interface PushNotificationService<E extends Envelope<?>> extends AutoCloseable {
	/**
	 * Returns whether the message was accepted for delivery; implementations may always return
	 * true.
	 */
	boolean push(E envelope);

	@Override
	void close();
}
