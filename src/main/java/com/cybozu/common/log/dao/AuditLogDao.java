package com.cybozu.common.log.dao;

import com.cybozu.common.log.AuditLogQuery;
import com.cybozu.common.log.dto.LogArchiveDto;
import com.cybozu.common.log.dto.LogRecordDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 通信ログのデータアクセスオブジェクト<br>
 * 
 */
public interface AuditLogDao {

    /**
     * ログを保存する
     * 
     * @param conn
     *            DB接続
     * @param record
     *            ログレコード
     * @throws SQLException
     *             DB通信に失敗した場合
     */
    void insert(Connection conn, final LogRecordDto record) throws SQLException;

    /**
     * ログを取得する
     * 
     * @param conn
     *            DB接続
     * @param query
     *            検索条件
     * @throws SQLException
     *             DB通信に失敗した場合
     * @return 検索したレコード
     */
    Collection<LogRecordDto> select(Connection conn, final AuditLogQuery query) throws SQLException;

    /**
     * 監査ログを取得(ダウンロード用)するための{@link java.sql.PreparedStatement}を用意する
     * 
     * @param conn
     *            DB接続
     * @param query
     *            検索条件
     * @return 用意した{@link java.sql.PreparedStatement}
     * @throws SQLException
     *             SQL通信に失敗した場合
     */
    PreparedStatement getPreparedStatement(Connection conn, final AuditLogQuery query) throws SQLException;

    /**
     * Recordのインスタンスを作成する
     * 
     * @param rs
     *            DB通信結果
     * @return レコードのインスタンス
     * @throws SQLException
     *             DB通信に失敗した場合
     */
    LogRecordDto createRecord(final ResultSet rs) throws SQLException;

    /**
     * アーカイブ済の監査ログファイルの情報を登録する
     * 
     * @param conn
     *            DB接続
     * @param archiveInfo
     *            読み込んでDBに登録されるアーカイブ情報
     * @throws
     *      SQLException:DB通信に失敗した場合
     */
    void insertArchiveInfo(Connection conn, final LogArchiveDto archiveInfo) throws SQLException;

    /**
     * 指定日時をパーティション日時に持つアーカイブファイル情報を削除する
     * 
     * @param conn
     *            DB接続
     * @param partitionDate
     *            この引数で指定された日時をパーティション日時に持つものが削除される
     * @throws
     *      SQLException:DB通信に失敗した場合
     */
    void deleteArchiveInfo(final Connection conn, final DateTime partitionDate) throws SQLException;

    /**
     * 指定日時を含まない最も直近にアーカイブした情報を取得する
     * 
     * @param conn
     *            DB接続
     * @param targetDate
     *            ログを取得したい期間の最初の日
     * @throws
     *      SQLException:DB通信に失敗した場合
     * @return 該当するアーカイブ情報。見つからない場合はnullを返す
     */
    LogArchiveDto selectArchiveInfo(final Connection conn, final DateTime targetDate) throws SQLException;

    /**
     * blobIdが指定されたアーカイブ情報を取得する
     * 
     * @param conn
     *            DB接続
     * @param blobId
     *            アーカイブファイルのblobId
     * @throws
     *      SQLException:DB通信に失敗した場合
     * @return 該当するアーカイブ情報。見つからない場合はnullを返す
     */
    LogArchiveDto selectArchiveInfo(final Connection conn, String blobId) throws SQLException;

    /**
     * アーカイブ情報の一覧を取得する
     * 
     * @param conn
     *      DB接続
     * @param year
     *          取得する年(その年の1月1日から12月31日までのアーカイブ情報を取得する)
     */
    List<LogArchiveDto> selectArchiveList(final Connection conn, final int year) throws SQLException;

    /**
     * 指定年数よりも以前に保存されたアーカイブファイルの情報を取得する
     * 
     * @param conn
     *            DB接続
     * @param olderThanYears
     *            この年数よりも以前に保存されたアーカイブファイルが取得される
     * @return 該当するアーカイブ情報のリスト
     * @throws SQLException
     *             DB通信に失敗した場合
     */
    List<LogArchiveDto> selectOldArchiveInfo(final Connection conn, final int olderThanYears) throws SQLException;
}
