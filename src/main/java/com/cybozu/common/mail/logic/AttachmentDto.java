package com.cybozu.common.mail.logic;

/**
 * メールの添付ファイルをキュー登録・キュー処理用に変換した形式
 */
public class AttachmentDto {

    /** ファイル名 */
    private String name;

    /** ファイルの説明 */
    private String description;

    /**
     * 添付ファイル本体、もしくは本体をロードするための情報
     */
    private Object body;

    /** 添付ファイルのMimeType */
    private String mimeType;

    /**
     * 添付ファイルのBody情報のロード処理を担当するクラス
     */
    private Class<? extends IAttachmentLoader> loaderClass;

    /**
     * @return ファイル名
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return ファイルの説明文
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @return データの中身、もしくは中身をロードするための情報
     */
    public Object getBody() {
        return this.body;
    }

    /**
     * @return mimeType
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * @return データの中身を 読み込み可能なバイナリデータに変換する処理を行うクラス
     */
    public Class<? extends IAttachmentLoader> getLoaderClass() {
        return this.loaderClass;
    }

    /**
     * @param fileName ファイル名を設定
     */
    public void setName(final String fileName) {
        this.name = fileName;
    }

    /**
     * @param description ファイルの説明文を設定
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @param body データの中身の情報を設定。
     */
    public void setBody(final Object body) {
        // This may hold the data itself or only information for loading it; which one applies
        // depends on loaderClass.
        this.body = body;
    }

    /**
     * @param mimeType mimeType を設定
     */
    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @param loaderClass データの中身を 読み込み可能なバイナリデータに変換する処理を行うクラスを設定
     */
    public void setLoaderClass(final Class<? extends IAttachmentLoader> loaderClass) {
        // The class named here turns body into readable binary data, so body must be in the form
        // that loader expects.
        this.loaderClass = loaderClass;
    }
}
