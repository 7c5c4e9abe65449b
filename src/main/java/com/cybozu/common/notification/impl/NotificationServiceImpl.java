/*
 * Turns push requests into JSON messages on the ntf-push queue and answers which users can receive
 * pushes. The overloads that take receiver ids build a PushNotificationMessageDto and pass it to
 * enqueuePushRequest(Connection, dto), which encodes it and enqueues it on the caller's
 * connection. The pushable-user lookups end in getPushableUsersByServiceName, which delegates to
 * the logic layer. Both collaborators are injected through @Binding.
 */
package com.cybozu.common.notification.impl;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.notification.INotificationService;
import com.cybozu.common.notification.dto.GCMContent;
import com.cybozu.common.notification.dto.PushNotificationMessageDto;
import com.cybozu.common.notification.logic.IPushNotificationLogic;
import com.cybozu.common.util.CyDECUtil;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.Validate;
import org.seasar.framework.container.annotation.tiger.Binding;

public class NotificationServiceImpl implements INotificationService {
	private static final String QUEUE_PUSH_ADDRESS = "ntf-push";

	@Binding
	private IPushNotificationLogic pushNotificationLogic;
	@Binding
	private QueueService queueService;

	@Override
	@Deprecated
	public void enqueuePushRequest(Connection conn, Collection<Long> receiverIds, String mobileAppName, Map<String, Object> apnsContent, GCMContent gcmContent) {
		// mobileAppNameは無視
		enqueuePushRequest(conn, receiverIds, apnsContent, gcmContent);
	}

	@Override
	public void enqueuePushRequest(Connection conn, Collection<Long> receiverIds, Map<String, Object> apnsContent, GCMContent gcmContent) {
		// A null collection or any null id throws IllegalArgumentException before anything is
		// queued. An empty collection yields an empty receiver list, which the dto overload then
		// skips.
		Validate.notNull(receiverIds);

		List<PushNotificationMessageDto.Receiver> receivers = Lists.newArrayList();
		for (Long receiverId : receiverIds) {
			Validate.notNull(receiverId);
			PushNotificationMessageDto.Receiver receiver = new PushNotificationMessageDto.Receiver();
			receiver.setUserId(receiverId);
			receivers.add(receiver);
		}

		PushNotificationMessageDto dto = new PushNotificationMessageDto();
		dto.setReceivers(receivers);
		dto.setAPNSContent(apnsContent);
		dto.setGCMContent(gcmContent);

		enqueuePushRequest(conn, dto);
	}

	@Override
	public void enqueuePushRequest(Connection conn, PushNotificationMessageDto dto) {
		Validate.notNull(dto);
		Validate.notNull(dto.getReceivers());

		// 受信者0人なら何もしない
		if (dto.getReceivers().size() == 0) {
			return;
		}


		// Because of the JSONHint names on the dto, this text uses the keys apnsContent and
		// gcmContent.
		String message = JSON.encode(dto);

		queueService.enqueue(conn, message, QUEUE_PUSH_ADDRESS);
	}

	@Override
	public Collection<Long> getPushableUsers(Collection<Long> userIds, String mobileAppName) {
		// 引数にあるmobileAppNameは無視
		return getPushableUsers(userIds);
	}

	@Override
	public Collection<Long> getPushableUsers(Collection<Long> userIds) {
		// The service name is the current context's application name mapped through CyDECUtil, so
		// this overload needs an active context.
		String appName = Contexts.currentContext().getApplicationName();
		return getPushableUsersByServiceName(userIds, CyDECUtil.getServiceName(appName));
	}

	@Override
	public Collection<Long> getPushableUsersByServiceName(Collection<Long> userIds, String serviceName) {
		// An SQLException from the logic layer is wrapped in RuntimeException, so callers see only
		// an unchecked exception.
		try {
			return pushNotificationLogic.getPushableUsers(userIds, serviceName);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
