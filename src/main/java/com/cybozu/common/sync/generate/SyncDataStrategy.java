package com.cybozu.common.sync.generate;

import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;

import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * SyncDataを変換するためのStrategyインターフェースです．
 *
 */
public interface SyncDataStrategy {

    /**
     * SyncMessageをSyncDataに変換します。
     *
     * @param src
     *            変換元
     * @param dest
     *            変換先
     */
    public void process(SyncMessage src, SyncData dest);

    /**
     * Sync対象の変更を保存するためXMLを追加します．
     *
     * @param src
     *            変換元
     * @param writer
     *            XML出力先
     */
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer);

    /**
     * フルSyncDataのXMLを書き出すためのメソッド
     *
     * @param writer
     *            XMLStreamWriter
     */
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException;
}
