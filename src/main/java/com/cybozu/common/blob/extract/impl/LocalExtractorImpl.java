/*
 * Extracts text from a blob on this host. fetch checks that the blob exists, enforces a size cap
 * that depends on whether its type is parsable, and copies it to a temp file; parse feeds that
 * file to the injected FileParser and reads back the result. extract chains the two and deletes
 * the temp file in every case. No cache is kept, so deleteCache does nothing.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.ExtractorConstants;
import com.cybozu.common.blob.extract.FileParser;
import com.cybozu.common.blob.extract.UnsupportedFileTypeException;
import com.cybozu.common.file.FileType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * ローカルで抽出処理を行う {@link Extractor}実装クラス.
 *
 */
public class LocalExtractorImpl implements Extractor {

	/** BLOBサービス. */
	@Binding
	IBlobService blobService;

	/** ファイルパーサ. */
	@Binding
	FileParser fileParser;

	/**
	 * コンストラクタ.
	 */
	public LocalExtractorImpl() {
	}

	@Override
	public String extract(String blobId) throws UnsupportedFileTypeException, IOException {
		/* fetchで、フォーマット種別とファイルサイズをチェックするので、
		 * 同様のチェックはextract側で行う必要はない。 */
		File tmpFile = fetch(blobId);
		try {
			return parse(tmpFile);
		} finally {
			FileUtils.deleteQuietly(tmpFile);
		}
	}

	@Override
	public void deleteCache(String blobKey) throws IOException {
	}

	/**
	 * BLOBサービスより取得する.
	 *
	 * @param blobId BLOBのキー
	 * @return 一時ファイル
	 * @throws IOException IO例外
	 */
	@VisibleForTesting
	File fetch(String blobId) throws IOException {
		IBlob blob = blobService.get(blobId);
		// The temp file is created before the checks, so the catch below can delete it on every
		// failure path, including a missing blob.
		File file = File.createTempFile(getClass().getSimpleName(), ".tmp");
		try {
			if (! blob.exists()) {
				throw new FileNotFoundException("id=" + blobId);
			}
			FileType fileType = blob.getType();
			long fileSize = blob.length();

			// Parsable types may reach 52,428,800 bytes and others 1,048,576; the check is strict,
			// so a PDF of exactly 52,428,800 bytes passes, while an unlisted type of 2,000,000
			// bytes fails.
			if (ArrayUtils.contains(ExtractorConstants.PARSABLE_FILE_TYPES, fileType)) {
				if (ExtractorConstants.MAX_AVAILABE_SIZE < fileSize) {
					throw new IOException(
							String.format("File size exceeded %s bytes. id=%s, type=%s, size=%s.",
									ExtractorConstants.MAX_AVAILABE_SIZE, blob.getId(),
									fileType.toString(), fileSize));
				}
			} else {
				if (ExtractorConstants.MAX_UNAVAILABE_SIZE < fileSize) {
					throw new IOException(
							String.format("File size exceeded %s bytes. id=%s, type=%s, size=%s.",
									ExtractorConstants.MAX_UNAVAILABE_SIZE, blob.getId(),
									fileType.toString(), fileSize));
				}
			}
			try (
					InputStream input = new BufferedInputStream(blob.open());
					OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
				IOUtils.copy(input, output);
			}
		} catch (Throwable t) {
			FileUtils.deleteQuietly(file);

			// IOExceptions, including the not-found and size errors above, are rethrown unchanged;
			// any other checked Throwable is wrapped in a RuntimeException, and unchecked ones are
			// rethrown as they are.
			Throwables.propagateIfInstanceOf(t, IOException.class);
			Throwables.propagate(t);
		}
		return file;
	}

	/**
	 * ファイルパーサを利用してテキストを解析する.
	 *
	 * @param srcFile テキスト化対象のパス
	 * @return 解析結果
	 * @throws IOException IOエラー
	 */
	@VisibleForTesting
	String parse(File srcFile) throws IOException {
		File dstFile = null;
		try {
			try (InputStream is = new BufferedInputStream(new FileInputStream(srcFile))) {
				dstFile = fileParser.parse(is);
				// The returned string is cut to the first 1,048,576 characters whatever limit the
				// parser used; readFileToString here decodes with the platform default encoding.
				return StringUtils.substring(FileUtils.readFileToString(dstFile), 0, ExtractorConstants.MEGA);
			}
		} finally {
			// Deletes the parser's output even when reading it fails; deleteQuietly ignores the
			// null left when the parser throws.
			FileUtils.deleteQuietly(dstFile);
		}
	}

}
