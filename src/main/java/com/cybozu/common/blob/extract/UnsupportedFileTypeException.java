package com.cybozu.common.blob.extract;

import java.io.IOException;

/**
 * テキスト化の未サポートなタイプのファイルを渡した場合に発生する例外.
 *
 */
public class UnsupportedFileTypeException extends IOException {

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.
	 *
	 * @param cause 起因となったThrowable
	 */
	public UnsupportedFileTypeException(Throwable cause) {
		// Callers catching IOException also catch this unless they handle it first.
		super(cause);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 */
	public UnsupportedFileTypeException(String message) {
		// Use this when no underlying cause exists.
		super(message);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 * @param cause 起因となったThrowable
	 */
	public UnsupportedFileTypeException(String message, Throwable cause) {
		// Keep the cause so the trace shows why the type was rejected.
		super(message, cause);
	}

}
