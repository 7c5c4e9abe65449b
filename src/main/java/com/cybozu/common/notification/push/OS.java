/*
 * Maps each client OS to its push service: APNS for iOS and Mac, GCM for Android.
 */
package com.cybozu.common.notification.push;

public enum OS {
	iOS(ServiceType.APNS),
	Android(ServiceType.GCM),
	Mac(ServiceType.APNS);

	private final ServiceType serviceType;

	OS(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}
}
