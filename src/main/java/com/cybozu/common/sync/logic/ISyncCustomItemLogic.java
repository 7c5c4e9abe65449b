package com.cybozu.common.sync.logic;

import com.cybozu.common.directory.dto.CustomItemDto;

import java.sql.Connection;
import java.util.List;

/**
 * ユーザ属性カスタムアイテムの同期メッセージを生成するロジックです。
 * 
 */
public interface ISyncCustomItemLogic {
    /**
     * ユーザ属性カスタムアイテムの更新メッセージを同期キューに投入します。同期対象情報の更新として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateCustomItems(Connection conn, Long operator);

    /**
     * 同期対象のユーザ属性カスタムアイテム情報一覧を取得します。
     * <p>
     * このメソッドでは、ステージング中の製品群・同期サービスの利用可否状況を確認しません。
     * </p>
     * @param conn DBコネクション
     * @return 同期対象のユーザ属性カスタムアイテム情報一覧
     */
    List<CustomItemDto> getAllSyncCustomItems(Connection conn);
}
