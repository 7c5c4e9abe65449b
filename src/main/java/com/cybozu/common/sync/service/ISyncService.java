package com.cybozu.common.sync.service;

import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.dto.SyncImportDto;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;
import com.cybozu.common.sync.message.SyncMessage;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * 同期メッセージを送受信するサービス。
 *
 */
public interface ISyncService {
	/**
	 * メッセージハンドラ。受け取った内容に応じて必要な操作を実行する。
	 *
	 * @param msg
	 * @throws SyncFatalException
	 * @throws SyncRecoverableException
	 */
	void handleMessage(SyncMessage msg, long qid) throws SyncFatalException, SyncRecoverableException;

	/**
	 * すべてのDirectoryエンティティに対してフル同期メッセージを送信する
	 *
	 * @param conn 接続
	 * @param operatorId 操作ユーザID
	 */
	void enqueueFullSync(Connection conn, Long operatorId);

	/**
	 * ユーザ一人分のCreateメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userLoginName 追加するユーザのログイン名
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddUser(Connection conn, String userLoginName, Long operatorId);

	/**
	 * 指定したユーザのCreateメッセージを送信する
	 *
	 * @param conn
	 * @param userLoginNames 追加するユーザのログイン名リスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddUsers(Connection conn, List<String> userLoginNames, Long operatorId);

	/**
	 * ユーザの削除メッセージをまとめて送信する
	 *
	 * @param conn 接続
	 * @param userIds 削除対象ユーザIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueDeleteUsers(Connection conn, List<Long> userIds, Long operatorId);

	/**
	 * ユーザのupdateメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userId 更新対象ユーザID
	 * @param updatePhoto 写真を更新する場合true
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUser(Connection conn, long userId, boolean updatePhoto, Long operatorId);

	/**
	 * ユーザのupdateメッセージをまとめて送信する
	 *
	 * @param conn 接続
	 * @param userIds 更新対象ユーザIDリスト
	 * @param updatePhoto 写真を更新する場合true
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUsers(Connection conn, List<Long> userIds, boolean updatePhoto, Long operatorId);

	/**
	 * ユーザのupdateメッセージをまとめて送信する
	 *
	 * @param conn 接続
	 * @param userIds 更新対象ユーザIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateServiceUsers(Connection conn, List<Long> userIds, Long operatorId);

	/**
	 * ユーザとUO relation のcreateメッセージを１つにして送信する
	 *
	 * @param conn 接続
	 * @param userId 追加対象UserId
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddUserAndUORelation(Connection conn, long userId, Long operatorId);

	/**
	 * ユーザとUO relation のUpdateメッセージを１つにして送信する
	 *
	 * @param conn 接続
	 * @param userId 更新対象ユーザID
	 * @param updatePhoto 写真を更新する場合true
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUserAndUORelation(Connection conn, long userId, boolean updatePhoto, Long operatorId);

	/**
	 * 組織の追加メッセージを送信する
	 *
	 * @param conn 接続
	 * @param orgCode 追加対象組織コード
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddOrganization(Connection conn, String orgCode, Long operatorId);

	/**
	 * 指定した組織IDの組織の追加メッセージを送信する
	 *
	 * @param conn
	 * @param orgCodes 追加対象組織コードリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddOrganizations(Connection conn, List<String> orgCodes, Long operatorId);

	/**
	 * 組織の削除メッセージを送信する
	 *
	 * @param conn 接続
	 * @param orgId 削除対象組織ID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueDeleteOrganization(Connection conn, long orgId, Long operatorId);

	/**
	 * 組織の削除メッセージを送信する
	 *
	 * @param conn 接続
	 * @param orgIds 削除対象組織IDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueDeleteOrganizations(Connection conn, List<Long> orgIds, Long operatorId);

	/**
	 * 組織の更新メッセージを送信する
	 *
	 * @param conn 接続
	 * @param orgId 更新対象組織ID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateOrganization(Connection conn, long orgId, Long operatorId);

	/**
	 * 指定した組織IDの更新メッセージを送信する
	 *
	 * @param conn
	 * @param orgIds 更新対象組織IDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateOrganizations(Connection conn, List<Long> orgIds, Long operatorId);

	/**
	 * import時に組織情報を同期する
	 */
	void enqueueImportOrganizations(Connection conn, SyncImportDto dto, Long operatorId);

	/**
	 * グループの追加メッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupCode 追加対象グループコード
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddGroup(Connection conn, String groupCode, Long operatorId);

	/**
	 * 指定したグループIDのグループの追加メッセージを送信する
	 *
	 * @param conn
	 * @param groupCodes 追加対象グループコードリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueAddGroups(Connection conn, List<String> groupCodes, Long operatorId);

	/**
	 * グループの削除メッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupId 削除対象グループID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueDeleteGroup(Connection conn, long groupId, Long operatorId);

	/**
	 * グループの削除メッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupIds 削除対象グループIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueDeleteGroups(Connection conn, List<Long> groupIds, Long operatorId);

	/**
	 * グループの更新メッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupId 更新対象グループID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateGroup(Connection conn, long groupId, Long operatorId);

	/**
	 * 指定したグループIDの更新メッセージを送信する
	 *
	 * @param conn
	 * @param groupIds 更新対象グループIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateGroups(Connection conn, List<Long> groupIds, Long operatorId);

	/**
	 * パスワードポリシー変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param passwordPolicy パスワードポリシー
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdatePasswordPolicy(Connection conn, IPasswordPolicy passwordPolicy, Long operatorId);

	/**
	 * Company情報変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param company Company情報
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateCompany(Connection conn, Company company, Long operatorId);

	/**
	 * ユーザ-所属組織関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userId 更新対象ユーザID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUserOrganizations(Connection conn, long userId, Long operatorId);

	/**
	 * ユーザ-所属組織関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userIds 更新対象ユーザIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUsersOrganizations(Connection conn, List<Long> userIds, Long operatorId);

	/**
	 * ユーザ-所属グループ関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userId 更新対象ユーザID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUserGroups(Connection conn, long userId, Long operatorId);

	/**
	 * ユーザ-所属グループ関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param userIds 更新対象ユーザIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateUsersGroups(Connection conn, List<Long> userIds, Long operatorId);

	/**
	 * グループ-含ユーザ関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupId 更新対象グループID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateGroupUsers(Connection conn, long groupId, Long operatorId);

	/**
	 * グループ-含ユーザ関係変更時のメッセージを送信する
	 *
	 * @param conn 接続
	 * @param groupIds 更新対象グループIDリスト
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateGroupsUsers(Connection conn, List<Long> groupIds, Long operatorId);

	/**
	 * グループの表示順変更
	 *
	 * @param conn 接続
	 * @param groupIds 表示順にならんだグループID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateGroupOrder(Connection conn, Collection<Long> groupIds, Long operatorId);

	/**
	 * 組織の表示順変更
	 *
	 * @param conn 接続
	 * @param orgIds 表示順に並んだ組織ID
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateOrganizationOrder(Connection conn, Collection<Long> orgIds, Long operatorId);

	/**
	 * 追加ユーザ項目情報の変更
	 *
	 * @param conn 接続
	 * @param operatorId 操作ユーザID
	 */
	void enqueueUpdateCustomItems(Connection conn, Long operatorId);

	/**
	 * フル同期の再実行要求が送られていたかをDBから確認する。
	 */
	boolean getAttemptFullSync(Connection conn);

	/**
	 * Fatal な問題によりsyncが実行できない状態かを取得する。
	 *
	 * @param conn 接続
	 */
	boolean getFatalErrorSync(Connection conn);
}
