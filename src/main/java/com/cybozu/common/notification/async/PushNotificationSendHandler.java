/*
 * Runs one queued push-notification job: it removes the queue record, decodes the JSON message
 * into receivers with per-user placeholder maps, and looks up device keys for those users under
 * the current application's service name. Each key becomes an APNS or GCM envelope whose content
 * is the message's template combined with that user's placeholders. Up to three rounds send every
 * pending envelope, carry only the failed ones forward and sleep between rounds, and whatever
 * still fails is logged as counts. The pushNotificationLogic field must be injected through its
 * setter before run is called.
 */
package com.cybozu.common.notification.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.notification.dto.GCMContent;
import com.cybozu.common.notification.dto.PushNotificationKeyDto;
import com.cybozu.common.notification.dto.PushNotificationMessageDto;
import com.cybozu.common.notification.logic.IPushNotificationLogic;
import com.cybozu.common.notification.push.APNSService;
import com.cybozu.common.notification.push.Envelope;
import com.cybozu.common.notification.push.EnvelopeForAPNS;
import com.cybozu.common.notification.push.EnvelopeForGCM;
import com.cybozu.common.notification.push.GCMService;
import com.cybozu.common.notification.push.PushNotificationService;
import com.cybozu.common.notification.push.PushNotificationUtil;
import com.cybozu.common.notification.push.ServiceType;
import com.cybozu.common.util.CyDECUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プッシュ通知ジョブハンドラ
 */
public class PushNotificationSendHandler extends AbstractJob {

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(PushNotificationSendHandler.class);

    /** リトライ回数 */
    private static final int RETRY = 3;

    /** スリープ時間（ミリ秒） */
    private static final int SLEEP_TIME = 10000;

    /**
     * APNS 用のキーを抽出する (an unknown os leaves getOs() null: that key is skipped)
     */
    private static final Predicate<PushNotificationKeyDto> PRED_GET_APNS = new Predicate<PushNotificationKeyDto>() {
        @Override
        public boolean apply(PushNotificationKeyDto key) {
            // A key whose os is null matches neither this predicate nor the GCM one, so it gets no
            // envelope and is left out of the totals.
            return key.getOs() != null && key.getOs().getServiceType() == ServiceType.APNS;
        }
    };

    /**
     * GCM 用のキーを抽出する
     */
    private static final Predicate<PushNotificationKeyDto> PRED_GET_GCM = new Predicate<PushNotificationKeyDto>() {
        @Override
        public boolean apply(PushNotificationKeyDto key) {
            return key.getOs() != null && key.getOs().getServiceType() == ServiceType.GCM;
        }
    };

    /** プッシュ通知ロジック */
    private IPushNotificationLogic pushNotificationLogic;

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception {

        // The attempt limit is 1 and the queue record is deleted before any send, so repeated
        // sending happens only in the retry loop below, and the record is gone whatever the send
        // outcome.
        rsp.setAttemptLimit(1);
        removeQueueRecord(req.getId());

        final PushNotificationMessageDto message = JSON.decode(req.getMessage(),
                PushNotificationMessageDto.class);
        // The key set of this map is the set of users looked up, so a receiver with a user id that
        // has no stored key simply produces no envelope.
        final Map<Long, Map<String, Object>> placeholders = createPlaceHolderMap(message);
        String appName = Contexts.currentContext().getApplicationName();

        // プッシュ通知対象ユーザーを取得する
        Collection<PushNotificationKeyDto> keys =
                pushNotificationLogic.get(placeholders.keySet(), CyDECUtil.getServiceName(appName));
        // APNS 用のEnvelopeを生成する
        Collection<EnvelopeForAPNS> apnsEnvelopes = Collections2.transform(
                Collections2.filter(keys, PRED_GET_APNS), new Function<PushNotificationKeyDto, EnvelopeForAPNS>() {
                    @Override
                    public EnvelopeForAPNS apply(PushNotificationKeyDto key) {
                        // The keys were queried with this map's key set as the user ids, so each
                        // key's user id is expected to have a placeholder entry here.
                        Map<String, Object> placeholder = placeholders.get(key.getUserId());
                        Map<String, Object> content = PushNotificationUtil.extract(message.getAPNSContent(),
                                placeholder);
                        // The mobile app name is kept on the envelope because pushToAPNS groups
                        // envelopes by it to pick one APNSService per app.
                        return new EnvelopeForAPNS(key.getUserId(), key.getDeviceKey(), key.getMobileAppName(), content);
                    }
                });
        // GCM 用のEnvelopeを生成する
        Collection<EnvelopeForGCM> gcmEnvelopes = Collections2.transform(
                Collections2.filter(keys, PRED_GET_GCM), new Function<PushNotificationKeyDto, EnvelopeForGCM>() {
                    @Override
                    public EnvelopeForGCM apply(PushNotificationKeyDto key) {
                        Map<String, Object> placeholder = placeholders.get(key.getUserId());
                        GCMContent content = PushNotificationUtil.extract(message.getGCMContent(), placeholder);
                        return new EnvelopeForGCM(key.getUserId(), key.getDeviceKey(), content);
                    }
                });

        // Both collections are lazy Guava views over keys, so size() walks keys through the
        // predicate. The totals are taken here because the loop replaces the views with plain
        // failure lists.
        int apnsTotalSize = apnsEnvelopes.size();
        int gcmTotalSize = gcmEnvelopes.size();
        // エラーになった要素のみループで実行する
        for (int i = 0; i < RETRY; i++) {
            // GCM is sent before APNS in every round, and only that round's failures are passed
            // on. For example, if 5 GCM envelopes give 2 failures in round one and none in round
            // two, the loop breaks after round two with nothing logged. If failures remain after
            // the third round, the code still sleeps once more before the loop ends.
            Collection<EnvelopeForGCM> gcmFailures = pushToGCM(gcmEnvelopes);
            Collection<EnvelopeForAPNS> apnsFailures = pushToAPNS(apnsEnvelopes);
            gcmEnvelopes = gcmFailures;
            apnsEnvelopes = apnsFailures;

            if (CollectionUtils.isEmpty(gcmFailures) && CollectionUtils.isEmpty(apnsFailures)) {
                break;
            } else {
                sleep();
            }
        }
        // After the loop these variables hold the failures of the last round that ran, which is
        // what gets logged.
        if (CollectionUtils.isNotEmpty(gcmEnvelopes) || CollectionUtils.isNotEmpty(apnsEnvelopes)) {
            loggingForFailures(apnsTotalSize, gcmTotalSize, apnsEnvelopes, gcmEnvelopes);
        }
    }

    private Collection<EnvelopeForGCM> pushToGCM(Collection<EnvelopeForGCM> envelopes) {
        // A new GCMService is created for every round, and push closes it when the batch ends.
        return push(new GCMService(), envelopes);
    }

    private Collection<EnvelopeForAPNS> pushToAPNS(Collection<EnvelopeForAPNS> source) {
        // アプリ名ごとにPostするため一度MultimapでEnvelopeを変換する
        ListMultimap<String, EnvelopeForAPNS> envelops = ArrayListMultimap.create();
        for (EnvelopeForAPNS e : source) {
            // ArrayListMultimap keeps envelopes in insertion order per app name and allows several
            // envelopes for the same key.
            envelops.put(e.getMobileAppName(), e);
        }

        Collection<EnvelopeForAPNS> result = Lists.newArrayList();
        for (String mobileAppName : envelops.keySet()) {
            // Each mobile app name gets its own APNSService per round. The failures of all apps
            // are merged into one list for the next round.
            PushNotificationService<EnvelopeForAPNS> service = new APNSService(mobileAppName);
            Collection<EnvelopeForAPNS> failures = push(service, envelops.get(mobileAppName));
            result.addAll(failures);
        }
        return result;
    }

    @VisibleForTesting
    <E extends Envelope<?>> Collection<E> push(PushNotificationService<E> service, Collection<E> envelopes) {
        List<E> failures = Lists.newArrayList();
        try (PushNotificationService<E> pushService = service) {
            for (E envelope : envelopes) {
                if (!doPush(pushService, envelope)) {
                    failures.add(envelope);
                }
            }
        }
        return failures;
    }

    private <E extends Envelope<?>> boolean doPush(PushNotificationService<E> service, E envelope) {
        try {
            // An envelope counts as failed when push returns false or throws, and a throw is
            // logged with the envelope's user id.
            return service.push(envelope);
        } catch (Exception e) {
            log.warn("Caught an exception while sending push notification. userId : " + envelope.getUserId(), e);
            return false;
        }
    }

    /**
     * プッシュ通知キューを削除する。
     * @param id キューID
     */
    @VisibleForTesting
    void removeQueueRecord(long id) {
        // The QueueLogic component is fetched from the container on each call, and a one-element
        // list is used for deletion.
        QueueLogic logic = S2Util.getComponent(QueueLogic.class);
        logic.delete(Lists.newArrayList(id));
    }

    /**
     * スリープを実行する。
     */
    private void sleep() {
        // Any exception, including an interruption, is ignored, and the retry loop goes on to its
        // next round.
        try {
            Thread.sleep(getSleepTime());
        } catch (Exception e) {
        }
    }

    @VisibleForTesting
    long getSleepTime() {
        // This method is package-private and non-final, so it can be overridden to change the
        // fixed 10000 ms delay between rounds.
        return SLEEP_TIME;
    }

    /**
     * 送信に失敗した場合にログを上げる
     * @param apnsSize APNS の送信対象件数
     * @param gcmSize GCM の送信対象件数
     * @param apnsEnvelopes 送信に失敗した APNS のEnvelope
     * @param gcmEnvelopes 送信に失敗した GCM のEnvelope
     */
    private void loggingForFailures(int apnsSize, int gcmSize,
            Collection<EnvelopeForAPNS> apnsEnvelopes, Collection<EnvelopeForGCM> gcmEnvelopes) {
        StringBuilder builder = new StringBuilder("Cannot send push notification. ");
        // Each pair is remaining failures over total envelopes, for example "Cannot send push
        // notification. APNS 1/4, GCM 0/2".
        builder.append(String.format("APNS %d/%d, ", apnsEnvelopes.size(), apnsSize));
        builder.append(String.format("GCM %d/%d", gcmEnvelopes.size(), gcmSize));
        log.warn(builder.toString());
    }

    /**
     * キューメッセージからPlaceHolderのMapを生成する。
     * @param message キューメッセージ
     * @return ユーザーIDごとのPlaceHolder
     */
    private Map<Long, Map<String, Object>> createPlaceHolderMap(PushNotificationMessageDto message) {
        Map<Long, Map<String, Object>> placeholders = Maps.newHashMap();
        for (PushNotificationMessageDto.Receiver receiver : message.getReceivers()) {
            // If two receivers share a user id, the later one's placeholder map replaces the
            // earlier one.
            placeholders.put(receiver.getUserId(), receiver.getPlaceHolder());
        }
        return placeholders;
    }

    public void setPushNotificationLogic(IPushNotificationLogic pushNotificationLogic) {
        this.pushNotificationLogic = pushNotificationLogic;
    }
}
