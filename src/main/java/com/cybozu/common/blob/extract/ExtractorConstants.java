/*
 * Holds the shared limits for text extraction: which file types are parsed, byte caps on blob
 * size, and bounds on the length of extracted text. Sizes are counted in MEGA units of 1,048,576:
 * parsable types may be up to 52,428,800 bytes, other types up to 1,048,576 bytes, and the
 * 52,428,800 cap on text length still fits in an int.
 */
package com.cybozu.common.blob.extract;

import com.cybozu.common.file.FileType;

/**
 * Extractorの定数をまとめたヘルパクラス.
 *
 */
public class ExtractorConstants {

	/** ヘルパクラスのため、外部からインスタンス化禁止. */
	private ExtractorConstants() {
		// Thrown so that even a reflective call to the private constructor fails.
		throw new AssertionError();
	}

	/** 解析対象になるファイルタイプ. */
	public static final FileType[] PARSABLE_FILE_TYPES = new FileType[] {
		FileType.Text.PLAIN,
		FileType.Text.HTML,
		FileType.Text.XML,
		FileType.Application.DOC,
		FileType.Application.DOCX,
		FileType.Application.DOCM,
		FileType.Application.XLS,
		FileType.Application.XLSX,
		FileType.Application.XLSM,
		FileType.Application.PPT,
		FileType.Application.PPTX,
		FileType.Application.PPTM,
		FileType.Application.PDF,
		FileType.Application.MS_OFFICE,
		FileType.Application.OFFICE_OPEN_XML,
	};

	/** 1メガ. */
	public static final int MEGA = 1024 * 1024;

	/** 解析対象のファイルタイプでパースする最大サイズ. */
	public static final long MAX_AVAILABE_SIZE = MEGA * 50L;

	/** 解析対象外のファイルタイプの最大サイズ. */
	public static final long MAX_UNAVAILABE_SIZE = MEGA * 1L;

	/** プロパティの指定がない場合に抽出処理の結果から切り出されるテキストの長さのデフォルト値. */
	public static final int DEFAULT_MAX_EXTRACTED_TEXT_LENGTH = 1 * MEGA;

	/** プロパティに指定可能な、抽出処理の結果から切り出される長さの最大値. */
	public static final int MAXIM_MAX_EXTRACTED_TEXT_LENGTH = (int) MAX_AVAILABE_SIZE;

	/** プロパティに指定可能な、抽出処理の結果から切り出される長さの最小値. */
	public static final int MINIMUM_MAX_EXTRACTED_TEXT_LENGTH = 1;

	/** 抽出テキスト長のマージン. */
	public static final int EXTRACTED_TEXT_LENGTH_MARGIN = 1;

	/** プロパティ名. */
	public static final String MAX_EXTRACTED_TEXT_LENGTH_PROPERTY_NAME = "common.blob.maxExtractedTextLength";

}
