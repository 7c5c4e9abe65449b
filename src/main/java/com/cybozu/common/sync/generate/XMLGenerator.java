/*
 * Marshals JAXB objects to XML in two ways. generateXML turns a whole SyncData into a string, and
 * appendXML writes single values as fragments into an XMLStreamWriter the caller already has open.
 * Both paths share a per-instance cache of JAXBContext objects keyed by class, and both rethrow
 * JAXBException as CBRuntimeException.
 */
package com.cybozu.common.sync.generate;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.util.SyncUtil;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;

/**
 * JAXBを用いてXMLを生成します。
 *
 */
public class XMLGenerator {

    /**
     * Each JAXBContext is built on the first request for its class and reused afterwards, while a
     * new Marshaller is created from it on every call.
     */
    private Map<Class<?>, JAXBContext> cache = Maps.newHashMap();

    private JAXBContext getJAXBContext(Class<?> clazz) throws JAXBException {

        if (!cache.containsKey(clazz)) {
            JAXBContext context = JAXBContext.newInstance(clazz);
            cache.put(clazz, context);
        }

        return cache.get(clazz);
    }

    /**
     * コンポーネントを取得します。
     *
     * @return XMLGeneratorのコンポーネント
     */
    public static XMLGenerator getInstance() {
        // Returns the component registered for XMLGenerator, looked up through S2Util.
        return S2Util.getComponent(XMLGenerator.class);
    }

    /**
     * {@link SyncData}をマーシャリングします。
     *
     * @param syncData
     *            SyncData
     * @param os
     *            出力先
     */
    private void marshall(SyncData syncData, OutputStream os) {
        try {
            JAXBContext context = getJAXBContext(SyncData.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            marshaller.marshal(syncData, os);

        } catch (JAXBException e) {
            throw new CBRuntimeException(e);
        }
    }

    /**
     * XMLのフラグメントを追記します。
     *
     * @param <T>
     *            クラスの型
     * @param writer
     *            XMLのwriter
     * @param name
     *            追記するXML要素の名前
     * @param value
     *            値
     * @param clazz
     *            一番外側のタグのクラス
     */
    public <T> void appendXML(XMLStreamWriter writer, String name, T value,
            Class<T> clazz) {
        // A null value writes nothing, so absent optional elements are simply omitted from the
        // stream.
        if (value == null) {
            return;
        }
        try {
            JAXBContext context = getJAXBContext(clazz);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // JAXB_FRAGMENT stops the marshaller from writing a document start, so the element
            // sits inside the document the writer already has open.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // Wrapping the value in a JAXBElement gives it the tag name passed in, so its class
            // needs no root element annotation of its own.
            JAXBElement<T> element = new JAXBElement<T>(new QName(name),
                    clazz, value);
            marshaller.marshal(element, writer);
        } catch (JAXBException e) {
            throw new CBRuntimeException(e);
        }
    }

    /**
     * {@link SyncData}のXMLを生成します。
     *
     * @param syncData
     *            SyncData
     * @return syncDataのXML文字列
     */
    public String generateXML(SyncData syncData) {

        // Returns null when SyncUtil judges the data empty, so callers must handle a null result.
        if (SyncUtil.isEmpty(syncData)) {
            return null;
        }
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            marshall(syncData, os);
            // The marshaller writes UTF-8, its default encoding.
            return os.toString(StandardCharsets.UTF_8);
        } finally {
            IOUtils.closeQuietly(os);
        }
    }
}
