package com.cybozu.common.blob.extract;

import java.io.IOException;

/**
 * 回復不可能で、以降のextractが繰り返し失敗する可能性があるときにスローされる例外.
 *
 */
public class ExtractFatalException extends IOException {

	/** serialVersionUID. */
	private static final long serialVersionUID = -8116028538851830668L;

	/**
	 * コンストラクタ.
	 *
	 * @param cause 起因となったThrowable
	 */
	public ExtractFatalException(Throwable cause) {
		// Being an IOException, this passes through any catch of IOException unless the caller
		// checks for this type first.
		super(cause);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 */
	public ExtractFatalException(String message) {
		// Use this when no underlying cause exists.
		super(message);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 * @param cause 起因となったThrowable
	 */
	public ExtractFatalException(String message, Throwable cause) {
		// Keep the cause so the stack trace shows where the unrecoverable failure began.
		super(message, cause);
	}

}
