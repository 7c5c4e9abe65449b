/*
 * Recipient user, device key and service-specific payload C of one push.
 */
package com.cybozu.common.notification.push;

public interface Envelope<C> {
	long getUserId();

	String getDeviceKey();

	C getContent();
}
