package com.cybozu.common.notification;

import com.cybozu.common.notification.dto.GCMContent;
import com.cybozu.common.notification.dto.PushNotificationMessageDto;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

/**
 * プッシュ通知サービスの公開メソッド群
 */
public interface INotificationService {

    /**
     * Service名定義
     */
    String SERVICE_NAME = "notification";

    /**
     * プッシュ通知リクエスト
     * <p>
     * 指定したユーザー群に、メッセージを送信する
     * @param userIds ユーザーID集合
     * @param serviceName サービス名
     * @param apnsContent APNS向けの送信内容Map
     * @param gcmContent GCM向けの送信内容
     */
    @Deprecated
    void enqueuePushRequest(Connection conn, Collection<Long> userIds, String serviceName,
    		Map<String, Object> apnsContent, GCMContent gcmContent);

    /**
     * プッシュ通知リクエスト
     * <p>
     * 指定したユーザー群に、メッセージを送信する
     * @param userIds ユーザーID集合
     * @param apnsContent APNS向けの送信内容Map
     * @param gcmContent GCM向けの送信内容
     */
    void enqueuePushRequest(Connection conn, Collection<Long> userIds,
    		Map<String, Object> apnsContent, GCMContent gcmContent);

    /**
     * プッシュ通知リクエスト
     * <p>
     * プッシュ通知メッセージに応じた通知をプッシュ通知サービスに依頼する。
     * @param message プッシュ通知メッセージ
     */
    void enqueuePushRequest(Connection conn, PushNotificationMessageDto message);

    /**
     * プッシュ通知を受け取れるユーザー一覧を返す
     * @param userIds ユーザーID集合
     * @param serviceName サービス名
     * @return ユーザーID集合
     */
    @Deprecated
    Collection<Long> getPushableUsers(Collection<Long> userIds, String serviceName);

    /**
     * プッシュ通知を受け取れるユーザー一覧を返す
     * @param userIds ユーザーID集合
     * @return 受け取れるユーザーIDの集合
     */
    Collection<Long> getPushableUsers(Collection<Long> userIds);

    /**
     * プッシュ通知を受け取れるユーザー一覧を返す
     * @param userIds ユーザーID集合
     * @param serviceName サービス名
     * @return ユーザーID集合
     */
    Collection<Long> getPushableUsersByServiceName(Collection<Long> userIds, String serviceName);

}
