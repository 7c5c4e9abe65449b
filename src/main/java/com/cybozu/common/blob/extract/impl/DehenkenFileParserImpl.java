/*
 * Extracts text by running the external converter wrapped by DehenkenFilter. The input is written
 * to a temp .bin file, converted to an intermediate file, then copied into a .txt file with
 * maxChars passed as the limit. Each intermediate file is deleted along the way, and the caller
 * owns the returned .txt file. parse rewraps any IOException as ExtractFatalException.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.FileParser;
import com.cybozu.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * dehenkenによるパーサクラス.
 *
 */
public class DehenkenFileParserImpl implements FileParser {

	/** 変換ツールの放り先ディレクトリ絶対パス. */
	private static final String FILTER_PATH =
			System.getProperty("java.io.tmpdir") + File.separator + "dtflib";

	/** 最大文字数. */
	private int maxChars = DEFAULT_MAX_CHARS;

	/**
	 * テキスト化のメイン処理.
	 *
	 * @param in 入力データ
	 * @return 抽出済のテキストファイル
	 * @throws IOException IO例外
	 */
	private File doParse(InputStream in) throws IOException {
		// dehenkenのロード
		DehenkenFilter filter = DehenkenFilter.create(FILTER_PATH);

		// もと文字データのファイル化
		File binFile = File.createTempFile("dehenken-", ".bin");
		try (OutputStream out = new FileOutputStream(binFile)) {
			IOUtils.copy(in, out);
		}

		// テキスト化
		File tmpFile = null;
		try {
			tmpFile = filter.parseToTempFile(binFile);
		} catch (InterruptedException e) {
			// An interrupt during the external run becomes an unchecked exception, so it escapes
			// the IOException wrapping in parse.
			throw new RuntimeException(e);
		} finally {
			FileUtils.deleteQuietly(binFile);
		}

		// データ相違の調整と、サイズ縮小
		File txtFile = null;
		try {
			txtFile = File.createTempFile("dehenken-", ".txt");
			Reader tmpReader = new BufferedReader(new FileReader(tmpFile));
			Writer txtWriter = new BufferedWriter(new FileWriter(txtFile));
			// maxChars is 10,485,760 unless setMaxChars has changed it.
			IOUtil.copy(tmpReader, txtWriter, maxChars);
		} finally {
			FileUtils.deleteQuietly(tmpFile);
		}

		return txtFile;
	}

	@Override
	public File parse(InputStream in) throws IOException {
		try {
			return doParse(in);
		} catch (IOException e) {
			throw new ExtractFatalException(e);
		}
	}

	@Override
	public void setMaxChars(final int maxChars) {
		this.maxChars = maxChars;
	}

}
