package com.cybozu.common.blob.extract;

import java.io.IOException;

/**
 * Text Extractorのインタフェース.
 *
 */
public interface Extractor {

	/**
	 * 文字を抽出する.
	 *
	 * @param blobKey BLOBのキー
	 * @return 抽出済のテキストデータ
	 * @throws UnsupportedFileTypeException テキスト化の未サポートなファイルに対してのテキスト抽出の場合
	 * @throws IOException 入出力例外
	 */
	String extract(String blobKey) throws UnsupportedFileTypeException, IOException;

	/**
	 * 指定したBLOBの抽出結果キャッシュを削除する.
	 *
	 * @param blobKey BLOBのキー
	 * @throws IOException 入出力例外
	 */
	void deleteCache(String blobKey) throws IOException;

}
