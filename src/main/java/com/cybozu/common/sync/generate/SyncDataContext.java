/*
 * Builds sync output by running the SyncDataStrategy instances registered through add. create and
 * execute let each strategy fill one shared SyncData in registration order, while writeFullXML
 * streams a full-sync document in which each strategy writes its own section. With no strategies
 * added, create returns a SyncData carrying only the id, and writeFullXML writes an empty root
 * element.
 */
package com.cybozu.common.sync.generate;

import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * SyncDataを生成するためのContextクラスです。
 *
 */
public class SyncDataContext {
    private static final String SYNC_DATA_ELEMENT_NAME = "syncData";
    private static final String SYNC_ID_ATTRIBUTE_NAME = "id";
    private static final String FULL_SYNC_ATTRIBUTE_NAME = "fullsync";
    private List<SyncDataStrategy> strategies = Lists.newArrayList();

    /**
     * {@link SyncDataStrategy}インスタンスを追加します。
     *
     * @param strategy
     *            {@link SyncDataStrategy}
     */
    public void add(SyncDataStrategy strategy) {
        strategies.add(strategy);
    }

    /**
     * SyncDataを作成します。
     *
     * @param src
     *            変換元
     * @param qid
     *            SyncDataのId
     * @return SyncData
     */
    public SyncData create(SyncMessage src, long qid) {
        SyncData result = new SyncData();
        // Strategies run before the id is set, so any id a strategy writes is replaced by qid.
        execute(src, result);
        result.setId(new BigInteger(String.valueOf(qid)));
        return result;
    }

    /**
     * SyncDataの変換処理を実行します。
     *
     * @param src
     *            変換元
     * @param dest
     *            変換先
     */
    public void execute(SyncMessage src, SyncData dest) {
        for (SyncDataStrategy strategy : strategies) {
            strategy.process(src, dest);
        }
    }

    /**
     * フルSyncのSyncDataのXMLを書き出す！
     *
     * @param qid
     *            Sync Queue ID
     * @param writer
     *            XMLStreamWriter
     */
    public void writeFullXML(long qid, XMLStreamWriter writer)
            throws XMLStreamException, SQLException {
        // For qid 42 the root becomes <syncData id="42" fullsync="true">. Each strategy's output
        // nests inside it before the end element closes it, and flushing and closing the writer
        // are left to the caller.
        writer.writeStartDocument();
        writer.writeStartElement(SYNC_DATA_ELEMENT_NAME);
        writer.writeAttribute(SYNC_ID_ATTRIBUTE_NAME, String.valueOf(qid));
        writer.writeAttribute(FULL_SYNC_ATTRIBUTE_NAME, String.valueOf(true));
        for (SyncDataStrategy strategy : strategies) {
            strategy.writeFullXML(writer);
        }
        writer.writeEndElement();
        writer.writeEndDocument();
    }

}
