package com.cybozu.common.sync.logic;

import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;

import java.sql.Connection;

/**
 * 会社情報やパスワードポリシーの同期メッセージを生成するロジックです。
 * 
 */
public interface ISyncSettingsLogic {
    /**
     * パスワードポリシーの更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param passwordPolicy パスワードポリシーステージング情報
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdatePasswordPolicy(Connection conn, IPasswordPolicy passwordPolicy, Long operator);

    /**
     * 会社情報の更新メッセージを同期キューに投入します。同期対象情報の変更として行われ、非同期で同期処理が動作します。
     * <p>
     * 全同期中であれば、何もせずに終了します。
     * </p>
     * @param conn DBコネクション
     * @param company 会社情報ステージングエンティティ
     * @param operator メッセージ投入元のユーザID
     */
    void enqueueUpdateCompany(Connection conn, Company company, Long operator);
}
