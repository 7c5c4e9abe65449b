/*
 * Sends push notifications to Apple devices through an ApnsService built once per instance from
 * the app's certificate, password and sandbox flag read via PushNotificationUtil. push
 * JSON-encodes the envelope content, sends it to the device key and always returns true. On a
 * random fraction of calls it also fetches the inactive-device list and discards it. close stops
 * the service.
 */
package com.cybozu.common.notification.push;

import com.google.common.annotations.VisibleForTesting;
import com.notnoop.apns.APNS;
import com.notnoop.apns.ApnsService;
import com.notnoop.apns.ApnsServiceBuilder;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.math.RandomUtils;

/**
 * iOS, Mac 向けの PUSH 通知を扱うクラスです.
 */
public class APNSService implements PushNotificationService<EnvelopeForAPNS> {
	private static final String KEY_GC_DENOMINATOR = "common.notification.apns.gc.denominator";
	private static final int DEFAULT_GC_DENOMINATOR = 1000;
	private final ApnsService service;

	public APNSService(String mobileAppName) {
		this.service = getApnsService(mobileAppName);
	}

	@Override
	public boolean push(EnvelopeForAPNS envelope) {
		// The payload is the JSON text of the content map.
		service.push(envelope.getDeviceKey(), JSON.encode(envelope.getContent()));

		// 一定の確率で非アクティブなデバイスの一覧を取得する. 取得結果は使わずに捨てる.
		if (RandomUtils.nextInt(getDenominator()) == 0) {
			service.getInactiveDevices();
		}

		return true;
	}

	@VisibleForTesting
	ApnsService getApnsService(String mobileAppName) {
		ApnsServiceBuilder builder = APNS.newService();

		String certPath = PushNotificationUtil.getCertificatePathForAPNS(mobileAppName);
		String certPass = PushNotificationUtil.getCertPasswordForAPNS(mobileAppName);
		// The path lookup already throws when the .cert file is missing, so this mainly stops
		// construction when no password property is set.
		Validate.notNull(certPath);
		Validate.notNull(certPass);

		builder.withCert(certPath, certPass);
		if (PushNotificationUtil.isAPNSDevelopMode(mobileAppName)) {
			builder.withSandboxDestination();
		} else {
			builder.withProductionDestination();
		}
		builder.withNoErrorDetection();
		return builder.build();
	}

	private int getDenominator() {
		// Read on every push; an unset or non-numeric property falls back to 1000.
		return NumberUtils.toInt(System.getProperty(KEY_GC_DENOMINATOR), DEFAULT_GC_DENOMINATOR);
	}

	@Override
	public void close() {
		service.stop();
	}
}
