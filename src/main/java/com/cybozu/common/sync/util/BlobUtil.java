/*
 * Stores text or streams in the blob service and reads them back, turning each checked IOException
 * into a CBRuntimeException so callers need no try/catch. The string put wraps the text in a
 * stream and passes it to the stream put, and toStringSafely reads a blob back through openSafely.
 * Each method looks up the IBlobService component from S2Util on every call, so the class keeps no
 * state of its own.
 */
package com.cybozu.common.sync.util;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.exception.CBRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * BlobServiceをラップして例外処理などをするユーティリティ
 */
public class BlobUtil {
    /**
     * The constructor is private and throws, so even reflective instantiation fails.
     */
    private BlobUtil() {
        throw new AssertionError();
    }

    /**
     * 文字列をBlobに保存する
     * 
     * @param data 文字列
     * @return blobId
     */
    public static String put(String data) {
        // A null string is rejected here with IllegalArgumentException, before any stream is
        // created.
        Validate.notNull(data);
        InputStream is = null;
        try {
            is = IOUtils.toInputStream(data);
            return put(is);
        } finally {
            // The stream is closed whether put returns or throws, and closeQuietly tolerates null.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * InputStreamをBlobに保存する
     * 
     * @param is inputStream
     * @return blobId
     */
    public static String put(InputStream is) {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        try {
            return blobService.put(is);
        } catch (IOException e) {
            throw new CBRuntimeException(e);
        }
    }

    /**
     * IOExceptionをラップした、IBlob#exists()と等価なメソッド
     * 
     * @param blobId blobId
     * @return blobが存在すればtrue
     */
    public static boolean isExistSafely(String blobId) {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        // get itself declares no IOException, so only exists needs wrapping.
        IBlob blob = blobService.get(blobId);
        try {
            return blob.exists();
        } catch (IOException e) {
            throw new CBRuntimeException(e);
        }
    }

    /**
     * IOExceptionをラップした、IBlob#open()と等価なメソッド
     * 
     * @param blobId blobId
     * @return InputStream
     */
    public static InputStream openSafely(String blobId) {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        IBlob blob = blobService.get(blobId);
        try {
            // The caller owns the returned stream and must close it.
            return blob.open();
        } catch (IOException e) {
            throw new CBRuntimeException(e);
        }
    }

    /**
     * 例外処理済みの文字列変換メソッド
     * 
     * @param blobId blobId
     * @return String
     */
    public static String toStringSafely(String blobId) {
        InputStream is = null;
        try {
            is = openSafely(blobId);
            // The whole blob is read into memory with the default charset.
            return IOUtils.toString(is);
        } catch (IOException e) {
            throw new CBRuntimeException(e);
        } finally {
            // The stream is closed on success and on failure, including when openSafely threw and
            // left it null.
            IOUtils.closeQuietly(is);
        }
    }
}
