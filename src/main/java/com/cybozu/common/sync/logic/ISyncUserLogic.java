package com.cybozu.common.sync.logic;

import java.sql.Connection;
import java.util.List;

/**
 * ユーザの同期メッセージを生成するロジックです。
 *
 */
public interface ISyncUserLogic {
    /**
     * ユーザ情報の登録メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたユーザコードリストのうち、ステージング中のユーザ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userCodes 同期対象のユーザコードリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueAddUsers(Connection conn, List<String> userCodes, Long operator);

    /**
     * ユーザ情報の削除メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * 入力されたユーザIDリストのうち、ステージング中のユーザ情報が削除済みでないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueDeleteUsers(Connection conn, List<Long> userIds, Long operator);

    /**
     * ユーザ情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * 入力されたユーザIDリストのうち、ステージング中のユーザ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @param updatePhoto 写真を更新する場合true（falseの場合、写真は更新されません）
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateUsers(Connection conn, List<Long> userIds, boolean updatePhoto, Long operator);

    /**
     * 汎用サービス同期用のユーザ情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * 入力されたユーザIDリストのうち、ステージング中のユーザ情報が存在しないものがあれば、それらは同期対象外となります。
     * </p>
     * @param conn DBコネクション
     * @param userIds 同期対象ユーザIDリスト
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateServiceUsers(Connection conn, List<Long> userIds, Long operator);

    /**
     * ユーザ登録と、ユーザの所属組織情報の登録メッセージを同期キューに投入します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param userId 同期対象のユーザID
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueAddUserAndUORelation(Connection conn, long userId, Long operator);

    /**
     * ユーザ更新と、ユーザの所属組織情報の登録（あるいは更新）メッセージを同期キューに投入します。
     * <p>
     * 構築中、又は全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param userId 同期対象ユーザID
     * @param updatePhoto 写真を更新する場合true（falseの場合、写真は更新されません）
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateUserAndUORelation(Connection conn, long userId, boolean updatePhoto, Long operator);
}
