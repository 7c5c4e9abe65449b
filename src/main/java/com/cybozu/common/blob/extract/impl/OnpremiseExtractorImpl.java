/*
 * Extracts text from a file on local disk, treating the id passed to extract as a filesystem path.
 * extract first calls fetch, which rejects a missing file and checks its size against one of two
 * limits picked by the detected file type. parse then streams the file through the injected
 * FileParser and reads back the text it writes to a temporary file. That text is cut to a length
 * read from a system property, and the temporary file is deleted whether parsing succeeds or
 * fails. deleteCache has nothing to clear here.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.ExtractorConstants;
import com.cybozu.common.blob.extract.FileParser;
import com.cybozu.common.blob.extract.UnsupportedFileTypeException;
import com.cybozu.common.file.FileType;
import com.cybozu.common.file.FileUtil;
import com.cybozu.common.file.MimeTypeGuesser;
import com.cybozu.common.file.TikaMimeTypeGuesser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnpremiseExtractorImpl implements Extractor {

	private static final Logger log = LoggerFactory.getLogger(OnpremiseExtractorImpl.class);

	@Binding
	IBlobService blobService;

	@Binding
	FileParser fileParser;

	/**
	 * Per-instance guesser, used only in fetch to classify the file before its size limit is
	 * chosen.
	 */
	private MimeTypeGuesser tikaGuesser = new TikaMimeTypeGuesser();

	@Override
	public String extract(String blobId) throws UnsupportedFileTypeException, IOException {

		log.info("extract " + blobId);
		// fetch throws before any parsing if the file is missing or too large, so parse only ever
		// sees files that passed the size check.
		File tmpFile = fetch(blobId);

		return parse(tmpFile);
	}

	@Override
	public void deleteCache(String blobId) throws IOException {
		// Do nothing.
	}

	private File fetch(String path) throws IOException {
		File blob = new File(path);
		if (!blob.exists()) {
			// A missing path is reported as ExtractFatalException wrapping a FileNotFoundException
			// that carries the path.
			throw new ExtractFatalException(
					new FileNotFoundException("path=" + path));
		}

		// Check fileSize after fetch.
		FileType fileType = FileUtil.getFileTypeByFile(blob, tikaGuesser);
		long fileSize = blob.length();
		// Types in PARSABLE_FILE_TYPES get the MAX_AVAILABE_SIZE limit and every other type gets
		// MAX_UNAVAILABE_SIZE; the comparison is strict, so a file exactly at a limit is accepted.
		if (ArrayUtils.contains(ExtractorConstants.PARSABLE_FILE_TYPES, fileType)) {
			// 50MB
			if (ExtractorConstants.MAX_AVAILABE_SIZE < fileSize) {
				throw new ExtractFatalException(String.format("File size exceeded %s bytes. id=%s, type=%s, size=%s.", ExtractorConstants.MAX_AVAILABE_SIZE, blob.getAbsolutePath(), fileType.toString(), fileSize));
			}
		} else {
			// 1MB
			if (ExtractorConstants.MAX_UNAVAILABE_SIZE < fileSize) {
				throw new ExtractFatalException(String.format("File size exceeded %s bytes. id=%s, type=%s, size=%s.", ExtractorConstants.MAX_UNAVAILABE_SIZE, blob.getAbsolutePath(), fileType.toString(), fileSize));
			}
		}
		return blob;
	}

	private String parse(File srcFile) throws IOException {
		File dstFile = null;
		try (InputStream input = new BufferedInputStream(new FileInputStream(srcFile))) {
			// Read again on every call, so a changed system property takes effect on the next
			// extract.
			int maxExtractedTextLength = getMaxExtractedTextLength();
			// Add 1 to maxExtractedTextLength to check if exceeded max text length.
			fileParser.setMaxChars(maxExtractedTextLength + ExtractorConstants.EXTRACTED_TEXT_LENGTH_MARGIN);
			// The parser may write the margin beyond the limit, so a body longer than
			// maxExtractedTextLength can only come from source text that exceeded the limit; that
			// is how truncation is detected below.
			dstFile = fileParser.parse(input);
			String body = FileUtils.readFileToString(dstFile);
			if (body.length() > maxExtractedTextLength) {
				log.info(String.format("File %s was truncated. Extracted text length exceeded %s.", srcFile.getAbsolutePath(), maxExtractedTextLength));
			}
			// substring returns the whole string when it is shorter than the end index; with a
			// limit of 10 and an 11-character body, the first 10 characters are returned and the
			// truncation is logged.
			return StringUtils.substring(body, 0, maxExtractedTextLength);

		} finally {
			// dstFile is still null if the stream or parser threw before assignment; deleteQuietly
			// ignores null and any delete failure.
			FileUtils.deleteQuietly(dstFile);
		}
	}

	/**
	 * Get max extracted text length.
	 * Default to 1MB, if maxExtractedTextLength does not exist in system properties
	 * or see an illegal value.
	 * The max value is 50MB; a larger value falls back to the default value.
	 *
	 * @return Max extracted text length.
	 */
	private int getMaxExtractedTextLength() {
		// A missing or non-numeric property yields the default; for example "abc" gives
		// DEFAULT_MAX_EXTRACTED_TEXT_LENGTH.
		int maxExtractedTextLength = NumberUtils.toInt(
				System.getProperty("common.blob.maxExtractedTextLength"),
				ExtractorConstants.DEFAULT_MAX_EXTRACTED_TEXT_LENGTH);

		// A value below the minimum also falls back to the default, so an out-of-range value is
		// replaced rather than clamped to the nearest bound.
		if (maxExtractedTextLength > ExtractorConstants.MAXIM_MAX_EXTRACTED_TEXT_LENGTH
				|| maxExtractedTextLength < ExtractorConstants.MINIMUM_MAX_EXTRACTED_TEXT_LENGTH) {
			maxExtractedTextLength = ExtractorConstants.DEFAULT_MAX_EXTRACTED_TEXT_LENGTH;
		}

		return maxExtractedTextLength;
	}

}
