package com.cybozu.common.sync.logic;

import com.cybozu.common.sync.message.SyncOrgRelationMessage;

import java.sql.Connection;
import java.util.List;

/**
 * ユーザと所属組織の関連についての同期メッセージを生成するロジックです。
 * 
 */
public interface ISyncUserOrgRelationLogic {
    /**
     * ユーザの所属組織情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * 入力されたユーザIDリストのうち、ステージング中のユーザと組織のリレーション情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateUsersOrganizations(Connection conn, List<Long> userIds, Long operator);

    /**
     * ユーザと所属組織の関連についての同期情報を生成します。
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @return ユーザと所属組織の関連についての同期情報
     */
    SyncOrgRelationMessage createUORelationMessage(Connection conn, List<Long> userIds);
}
