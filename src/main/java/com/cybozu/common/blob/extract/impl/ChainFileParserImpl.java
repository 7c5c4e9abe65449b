/*
 * Tries several FileParsers on the same input until one yields a text file. The input is first
 * copied to a temp file so that each parser reads a fresh stream from the start. Parsers run in
 * registration order, a failure is logged and skipped, and the first non-null result wins. The
 * temp copy is deleted in every case.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.FileParser;
import com.cybozu.common.util.IOUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 複数のFileParserをチェインして扱うクラス.
 *
 */
public class ChainFileParserImpl implements FileParser {

	/** ロガー. */
	private static final Logger log = LoggerFactory.getLogger(ChainFileParserImpl.class);

	/** FileParserのリスト. */
	private final List<FileParser> parsers = Lists.newArrayList();

	/**
	 * コンストラクタ.
	 */
	public ChainFileParserImpl() {
	}

	@Override
	public File parse(InputStream in) throws IOException {
		File bin = null;
		File txt = null;
		try {
			bin = IOUtil.copyToTempFileAndClose(in);
			for (FileParser parser : parsers) {
				try {
					try (InputStream is = new FileInputStream(bin)) {
						txt = parser.parse(is);
					}
				} catch (IOException e) {
					// A failing parser, including one that throws ExtractFatalException, is logged
					// and the next one is tried.
					log.warn("Failed.", e);
					continue;
				}
				if (txt == null) {
					continue;
				}
				break;
			}
		} finally {
			FileUtils.deleteQuietly(bin);
		}
		if (txt != null) {
			return txt;
		}
		// Reached when no parsers are registered, or when every parser failed or returned null.
		throw new ExtractFatalException("Cannot extract characters.");
	}

	@Override
	public void setMaxChars(final int maxChars) {
		// Only parsers registered so far receive the limit; a parser registered later keeps its
		// own value.
		for (FileParser parser : parsers) {
			parser.setMaxChars(maxChars);
		}
	}

	/**
	 * FileParserを登録する.
	 *
	 * 登録した順番にパースが試みられる.
	 *
	 * @param parser parser
	 */
	public void register(FileParser parser) {
		parsers.add(parser);
	}

}
