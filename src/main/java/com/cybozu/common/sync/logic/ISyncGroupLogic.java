package com.cybozu.common.sync.logic;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * グループの同期メッセージを生成するロジックです。
 */
public interface ISyncGroupLogic {

    /**
     * グループ情報の登録メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたグループCodeリストのうち、ステージング中のグループ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param groupCodes 同期対象のグループCodeリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueAddGroups(Connection conn, List<String> groupCodes, Long operator);

    /**
     * グループ情報の削除メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたグループIDリストのうち、ステージング中のグループ情報が削除済みでないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param groupIds 同期対象グループIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueDeleteGroups(Connection conn, List<Long> groupIds, Long operator);

    /**
     * グループ情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたグループIDリストのうち、ステージング中のグループ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param groupIds 同期対象グループIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateGroups(Connection conn, List<Long> groupIds, Long operator);

    /**
     * グループの並び順の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたグループIDリストのうち、ステージング中のグループ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param groupIds 同期対象グループIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateGroupOrder(Connection conn, Collection<Long> groupIds, Long operator);
}
