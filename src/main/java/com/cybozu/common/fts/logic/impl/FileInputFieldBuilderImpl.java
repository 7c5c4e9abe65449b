/*
 * Turns a map of field names to blob ids into Solr input fields. Each blob's text is pulled
 * through an extractor created per entry, then handed to SolrInputFieldBuilderImpl, which
 * sanitizes it and wraps it in a field. Blobs whose extraction times out, has an unsupported type
 * or fails fatally are logged and left out of the result, while an I/O failure aborts the whole
 * build.
 */
package com.cybozu.common.fts.logic.impl;

import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.ExtractorFactory;
import com.cybozu.common.blob.extract.KodamaTimeoutException;
import com.cybozu.common.blob.extract.UnsupportedFileTypeException;
import com.cybozu.common.fts.logic.SolrInputFieldBuilder;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.solr.common.SolrInputField;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * build SolrInputField(s) when blob-id(s) given.
 */
public class FileInputFieldBuilderImpl implements SolrInputFieldBuilder {

    private static final Logger log = LoggerFactory.getLogger(FileInputFieldBuilderImpl.class);

    @Binding
    ExtractorFactory extractorFactory;

    @Binding
    SolrInputFieldBuilderImpl solrInputFieldBuilder;

    /*
     * @see com.cybozu.common.fts.logic.SolrInputFieldBuilder#build(java.util.Map)
     */
    @Override
    public Map<String, SolrInputField> build(Map<String, Object> unsolved) {
        Map<String, SolrInputField> ret = Maps.newHashMap();

        if (MapUtils.isNotEmpty(unsolved)) {
            for (Map.Entry<String, Object> entry : unsolved.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();

                // A non-string value throws here, so fields already built for earlier entries are
                // lost along with the call.
                if (!(value instanceof String)) {
                    throw new IllegalArgumentException("the value of " + name + " is not string");
                }
                SolrInputField inputField = buildFromString(name, (String) value, 1.0f);
                if (inputField != null) {
                    ret.put(name, inputField);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null for the three recoverable extraction failures so that build drops the field;
     * the caller never sees those exceptions.
     */
    SolrInputField buildFromString(String name, String blobId, float boost) {

        String text = null;
        try {
            text = extractorFactory.createExtractor().extract(blobId);

        } catch (KodamaTimeoutException e) {
            log.warn("Failed text extraction.", e);
            return null;

        } catch (UnsupportedFileTypeException e) {
            log.debug(e.getMessage());
            return null;

        } catch (ExtractFatalException e) {
            log.info("extract fatal exception occured.", e);
            return null;

        } catch (IOException e) {
            // IOException is checked, but the build signature declares no checked exceptions, so
            // it is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return solrInputFieldBuilder.build(name, text);
    }

}
