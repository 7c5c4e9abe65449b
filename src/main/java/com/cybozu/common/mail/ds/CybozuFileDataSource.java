package com.cybozu.common.mail.ds;

import java.io.File;

import javax.activation.FileDataSource;

import org.apache.commons.lang.StringUtils;

/**
 * マイムタイプは {@link #CybozuFileDataSource(File, String)} で指定できる。
 * マイムタイプの取り扱いで {@link FileDataSource} と異なる点は以下。
 * <ol>
 *   <li>{@link #CybozuFileDataSource(File, String)} に null や 空文字の contentType を渡した場合
 *       {@link #getContentType()} は {@link FileDataSource#getContentType()} の結果を返す
 *   </li>
 *   <li>{@link #CybozuFileDataSource(File, String)} に null でも空文字でもない contentType を渡した場合
 *       その値が返る
 *   </li>
 * </ol>
 */
public class CybozuFileDataSource extends FileDataSource {

    /**
     * Kept exactly as passed, with no trimming or checking, so getContentType decides at call time
     * whether to use it.
     */
    private String contentType;

    /**
     * @param file ファイル
     * @param contentType コンテントタイプ
     */
    public CybozuFileDataSource(final File file, final String contentType) {
        // The file is handed to FileDataSource, which still supplies the stream and the name; only
        // the content type is overridden here.
        super(file);
        this.contentType = contentType;
    }

    /**
     * マイムタイプの取り扱いで {@link FileDataSource} と異なる点は以下。
     * <ol>
     *   <li>{@link #CybozuFileDataSource(File, String)} に null や 空文字の contentType を渡した場合
     *       {@link #getContentType()} は {@link FileDataSource#getContentType()} の結果を返す
     *   </li>
     *   <li>{@link #CybozuFileDataSource(File, String)} に null でも空文字でもない contentType を渡した場合
     *       その値が返る
     *   </li>
     * </ol>
     * <p>
     * {@inheritDoc}
     * </p>
     *
     * @see javax.activation.FileDataSource#getContentType()
     */
    public String getContentType() {
        // isEmpty treats both null and "" as unset, so either falls back to the type
        // FileDataSource derives from the file; a blank string such as " " is returned as given.
        if(StringUtils.isEmpty(contentType)) {
            return super.getContentType();
        }
        else {
            return contentType;
        }
    }

}
