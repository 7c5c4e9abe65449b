package com.cybozu.common.sync.logic;

import java.sql.Connection;
import java.util.List;

/**
 * ユーザとグループの関連情報についての同期メッセージを生成するロジックです。
 */
public interface ISyncUserGroupRelationLogic {

    /**
     * ユーザの所属グループ情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * 入力されたユーザIDリストのうち、ステージング中のユーザと組織のリレーション情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateUsersGroups(Connection conn, List<Long> userIds, Long operator);

    /**
     * グループの所属ユーザ情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * 入力されたグループIDリストのうち、ステージング中のグループ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param groupIds 同期対象グループのIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateGroupsUsers(Connection conn, List<Long> groupIds, Long operator);
}
