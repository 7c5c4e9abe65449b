/*
 * Converts a document stream to plain text with Apache Tika and writes at most maxChars characters
 * of it to a new temporary file. The limit is per-instance state that starts at DEFAULT_MAX_CHARS,
 * so setMaxChars must be called before parse for a different limit to apply.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.extract.FileParser;
import com.cybozu.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.tika.Tika;

public class TikaFileParserImpl implements FileParser {

	private int maxChars = DEFAULT_MAX_CHARS;

	@Override
	public void setMaxChars(int maxChars) {
		this.maxChars = maxChars;
	}

	@Override
	public File parse(InputStream input) throws IOException {
		// The caller owns the returned temporary file and must delete it.
		File txtFile = File.createTempFile("tika-", ".txt");
		try (Reader reader = new BufferedReader(new Tika().parse(input));
				Writer writer = new BufferedWriter(new FileWriter(txtFile));) {
			IOUtil.copy(reader, writer, maxChars);
		}
		return txtFile;
	}

}
