package com.cybozu.common.blob.extract;

import java.io.IOException;

/**
 * Kodamaがtimeoutした場合の例外.
 *
 */
public class KodamaTimeoutException extends IOException {

	/** serialVersionUID. */
	private static final long serialVersionUID = -4786746474817682291L;

	/**
	 * コンストラクタ.
	 *
	 * @param cause 起因となったThrowable
	 */
	public KodamaTimeoutException(Throwable cause) {
		// Being an IOException, callers that catch IOException also catch this unless they check
		// for it first.
		super(cause);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 */
	public KodamaTimeoutException(String message) {
		// Use this when no underlying cause exists.
		super(message);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param message エラーメッセージ
	 * @param cause 起因となったThrowable
	 */
	public KodamaTimeoutException(String message, Throwable cause) {
		// Keep the cause so the original timeout failure stays in the trace.
		super(message, cause);
	}

}
