package com.cybozu.common.blob.extract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルの文字抽出を行うパーサのインタフェース.
 *
 */
public interface FileParser {

	/** 既定のエンコーディング. */
	String ENCODING = "UTF-8";

	/** 既定の最大文字数. */
	int DEFAULT_MAX_CHARS = 10 * 1024 * 1024;
	/** 既定のログを出力する時間閾値ミリ秒. */
	long DEFAULT_LOG_THRESHOLD = 3000;

	/**
	 * 文字抽出を行う.
	 *
	 * @param in 入力データ
	 * @return 抽出済のテキストデータ
	 * @throws IOException IO例外
	 */
	File parse(InputStream in) throws IOException;

	/**
	 * 最大文字数を設定する.
	 *
	 * @param maxChars 最大文字数
	 */
	void setMaxChars(final int maxChars);

}
