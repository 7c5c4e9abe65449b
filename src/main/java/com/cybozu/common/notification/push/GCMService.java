/*
 * Sends one Android push per call through the GCM Sender without retry, building the message from
 * whichever GCMContent fields are set. A result with a message ID counts as success, and a
 * canonical registration ID in it replaces the stored key. A NotRegistered error deletes the
 * stored key, and every error returns false after logging. Storage work goes through an
 * IPushNotificationLogic component looked up on each call, and IO or SQL failures are rethrown
 * unchecked.
 */
package com.cybozu.common.notification.push;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.notification.dto.GCMContent;
import com.cybozu.common.notification.logic.IPushNotificationLogic;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android 向けの PUSH 通知を扱うクラスです.
 */
public class GCMService implements PushNotificationService<EnvelopeForGCM> {
	private static final Logger log = LoggerFactory.getLogger(GCMService.class);

	/**
	 * Read once, when the class loads, from push.properties.
	 */
	private static final String API_KEY = PushNotificationUtil.getAPIKeyForGCM();
	/**
	 * Registration IDs are cut to 15 characters in logs; abbreviate keeps 12 and adds "...".
	 */
	private static final int KEY_LENGTH = 15;

	@Override
	public boolean push(EnvelopeForGCM envelope) {
		String regId = envelope.getDeviceKey();
		Message message = createMessage(envelope.getContent());
		Result result = send(message, regId);
		// A message ID means GCM accepted the message, even when it also returns a newer ID.
		if (result.getMessageId() != null) {
			String canonicalRegId = result.getCanonicalRegistrationId();
			if (canonicalRegId != null) {
				updateRegistrationId(regId, canonicalRegId);
			}
			return true;
		} else {
			handleError(result.getErrorCodeName(), regId);
			return false;
		}
	}

	private void handleError(String errorCode, String regId) {
		if ("NotRegistered".equals(errorCode)) {
			deleteRegistrationId(regId);
		}
		log.warn("Send error. regId : " + StringUtils.abbreviate(regId, KEY_LENGTH) + ", error code : " + errorCode);
	}

	private Result send(Message message, String regId) {
		// A new Sender per push; sendNoRetry makes a single attempt.
		Sender sender = new Sender(API_KEY);
		try {
			return sender.sendNoRetry(message, regId);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private Message createMessage(GCMContent content) {
		Message.Builder builder = new Message.Builder();
		// Each option is set only when non-null, so the builder's defaults apply otherwise.
		if (content.isDelayWhileIdle() != null) {
			builder.delayWhileIdle(content.isDelayWhileIdle());
		}
		if (content.getTimeToLive() != null) {
			builder.timeToLive(content.getTimeToLive());
		}
		if (content.getCollapseKey() != null) {
			builder.collapseKey(content.getCollapseKey());
		}
		if (content.getData() != null) {
			Map<String, String> data = content.getData();
			for (String key : data.keySet()) {
				builder.addData(key, data.get(key));
			}
		}
		return builder.build();
	}

	@VisibleForTesting
	void updateRegistrationId(String oldRegId, String newRegId) {
		IPushNotificationLogic logic = getLogic();
		try {
			// When the canonical ID is already stored, the old row is deleted instead of renamed,
			// so the device ends up with one stored key either way.
			if (logic.exists(newRegId)) {
				logic.delete(oldRegId);
			} else {
				logic.update(oldRegId, newRegId);
			}
			log.info("Key updated from " + StringUtils.abbreviate(oldRegId, KEY_LENGTH)
					+ " to " + StringUtils.abbreviate(newRegId, KEY_LENGTH));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private void deleteRegistrationId(String regId) {
		IPushNotificationLogic logic = getLogic();
		try {
			logic.delete(regId);
			log.info("Key deleted : " + StringUtils.abbreviate(regId, KEY_LENGTH));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private IPushNotificationLogic getLogic() {
		return S2Util.getComponent(IPushNotificationLogic.class);
	}

	@Override
	public void close() {
	}
}
