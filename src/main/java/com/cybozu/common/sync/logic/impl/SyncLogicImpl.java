/*
 * Pushes directory data to the targets VARAHA, GAROON and MAILWISE, in that fixed order. An
 * incremental sync turns a message into SyncData through the target's SyncDataContext, renders it
 * as XML and passes the string to a SyncScriptRunner. A full sync instead streams XML straight
 * into the runner's script stdin. Unavailable targets are skipped, and an exception from one
 * target stops the targets after it.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.ISyncTarget;
import com.cybozu.common.sync.SyncScriptRunner;
import com.cybozu.common.sync.SyncTarget;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;
import com.cybozu.common.sync.generate.SyncDataContext;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.logic.ISyncLogic;
import com.cybozu.common.sync.message.SyncMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class SyncLogicImpl implements ISyncLogic {

    @Override
    public void doSync(SyncMessage dto, long qid) throws SyncFatalException, SyncRecoverableException {
        doSync(dto, SyncTarget.VARAHA, qid);
        doSync(dto, SyncTarget.GAROON, qid);
        doSync(dto, SyncTarget.MAILWISE, qid);
    }

    /**
     * An SQLException from the availability check is rethrown unchecked as CBRuntimeException, so
     * it escapes even though callers declare only the sync exceptions.
     */
    private boolean isAvailableTarget(ISyncTarget target) {
        try {
            return target.isAvailable();
        } catch (SQLException e) {
            throw new CBRuntimeException(e);
        }
    }

    private void doSync(SyncMessage dto, ISyncTarget target, long qid) throws SyncRecoverableException,
            SyncFatalException, SyncRecoverableException {
        if (isAvailableTarget(target)) {
            SyncDataContext context = target.getSyncDataContext();
            SyncData syncData = context.create(dto, qid);

            // 取得したデータを同期用XMLへ変換。
            XMLGenerator generator = XMLGenerator.getInstance();
            String xml = generator.generateXML(syncData);
            // Blank XML means there is nothing to send for this target, so no script is started.
            if (StringUtils.isNotBlank(xml)) {
                SyncScriptRunner runner = new SyncScriptRunner(target);
                runner.run(xml);
            }
        }
    }

    @Override
    public void doFullSync(long qid) throws SyncFatalException, SyncRecoverableException {
        doFullSync(SyncTarget.VARAHA, qid);
        doFullSync(SyncTarget.GAROON, qid);
        doFullSync(SyncTarget.MAILWISE, qid);
    }

    @Override
    public void doFullSync(ISyncTarget target, long qid) throws SyncRecoverableException, SyncFatalException {
        if (isAvailableTarget(target)) {
            SyncScriptRunner runner = null;
            try {
                runner = new SyncScriptRunner(target);
                // The XML goes into the script's stdin, and the stream is closed before waitFor so
                // the script sees the end of its input.
                OutputStream stdin = runner.getScriptStdin();

                writeFullSyncXML(target, stdin, qid);

                stdin.flush();

                IOUtils.closeQuietly(stdin);
                runner.waitFor();
            } catch (IOException | SQLException | XMLStreamException e) {
                throw new CBRuntimeException(e);
            } finally {
                // closeProcess is called on every path once the runner exists, including when
                // writing, flushing or waiting throws.
                if (runner != null) {
                    runner.closeProcess();
                }
            }
        }
    }

    @Override
    public void writeFullSyncXML(ISyncTarget target, OutputStream os, long qid) throws XMLStreamException, SQLException,
            IOException {
        XMLOutputFactory factory = XMLOutputFactory.newInstance();

        XMLStreamWriter writer = null;
        SyncDataContext context = target.getSyncDataContext();
        try {
            writer = factory.createXMLStreamWriter(os, "UTF-8");

            // 取得したデータを同期用XMLへ変換。
            context.writeFullXML(qid, writer);

            writer.flush();

            // Under the StAX contract, XMLStreamWriter.close does not close the underlying stream,
            // so os stays open. The newline is written after the flush so it lands behind the XML,
            // and closing os is left to the caller.
            IOUtils.write("\n", os);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
