package com.cybozu.common.sync.logic;

import com.cybozu.common.sync.dto.SyncImportDto;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * 組織の同期メッセージを生成するロジックです。
 * 
 */
public interface ISyncOrganizationLogic {
    /**
     * 組織情報の登録メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力された組織Codeリストのうち、ステージング中の組織情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param orgCodes 同期対象の組織Codeリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueAddOrganizations(Connection conn, List<String> orgCodes, Long operator);

    /**
     * 組織情報の削除メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力された組織IDリストのうち、ステージング中の組織情報が削除済みでないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param orgIds 同期対象組織IDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueDeleteOrganizations(Connection conn, List<Long> orgIds, Long operator);

    /**
     * 組織情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力された組織IDリストのうち、ステージング中の組織情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param orgIds 同期対象組織IDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateOrganizations(Connection conn, List<Long> orgIds, Long operator);

    /**
     * 組織の並び順の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力された組織IDリストのうち、ステージング中の組織情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param orgIds 同期対象組織IDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateOrganizationOrder(Connection conn, Collection<Long> orgIds, Long operator);

    /**
     * 一括情報反映に伴う組織情報の同期メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param dto 一括情報反映データ
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueImportOrganizations(Connection conn, SyncImportDto dto, Long operator);
}
