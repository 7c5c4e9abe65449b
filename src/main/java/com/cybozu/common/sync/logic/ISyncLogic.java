package com.cybozu.common.sync.logic;

import com.cybozu.common.sync.ISyncTarget;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;
import com.cybozu.common.sync.message.SyncMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;

/**
 * 各種同期メッセージを処理するロジックです。
 */
public interface ISyncLogic {

    /**
     * 同期メッセージの内容を、利用可能な各ターゲットに同期します。
     * 
     * @param dto
     *            同期メッセージ
     * @param qid
     *            QueueService の executor queue id
     * @throws SyncFatalException
     * @throws SyncRecoverableException
     */
    void doSync(SyncMessage dto, long qid) throws SyncFatalException, SyncRecoverableException;

    /**
     * 利用可能な各ターゲットに対して全同期を行います。
     * <p>
     * 同期対象の全ユーザ、全グループなどの必要な情報を取り出して同期用フォーマットに変換し、ターゲットの同期用コマンドに渡します。
     * </p>
     *
     * @param qid
     *            QueueService の executor queue id
     * @throws SyncFatalException
     * @throws SyncRecoverableException
     */
    void doFullSync(long qid) throws SyncFatalException, SyncRecoverableException;

    /**
     * 指定ターゲットに対する全同期を行います。
     *
     * @param target
     *            指定ターゲット
     * @param qid
     *            キューID
     * @throws SyncFatalException
     * @throws SyncRecoverableException
     */
    void doFullSync(ISyncTarget target, long qid) throws SyncRecoverableException, SyncFatalException;

    /**
     * 全同期用のXMLをOutputStreamに書き出します。
     * @param target
     *            ターゲット。{@link SyncTarget}
     * @param os
     *            出力先OutputStream
     * @param qid
     *            キューID
     * @throws XMLStreamException
     * @throws SQLException
     * @throws IOException
     */
    void writeFullSyncXML(ISyncTarget target, OutputStream os, long qid) throws XMLStreamException, SQLException,
            IOException;
}
