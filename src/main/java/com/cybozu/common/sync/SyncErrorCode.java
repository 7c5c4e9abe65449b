/*
 * Error code strings that SyncScriptRunner attaches to SyncRecoverableException, one for each way
 * a script run can fail.
 */
package com.cybozu.common.sync;

public class SyncErrorCode {
	public static final String E_SYNC_SCRIPT_RETURN_FATAL = "SYNC00001";
	public static final String E_SYNC_SCRIPT_RETURN_RECOVERABLE = "SYNC00002";
	public static final String E_SYNC_SCRIPT_CANNOT_START = "SYNC00003";
	public static final String E_SYNC_SCRIPT_INTERRUPTED = "SYNC00004";
	public static final String E_SYNC_CANNOT_WRITE_XML_DATA = "SYNC00005";
	public static final String E_SYNC_CANNOT_GET_SCRIPT_STDIN = "SYNC00006";
	public static final String E_SYNC_CANNOT_GET_ERROR_MESSAGE = "SYNC00007";
	/**
	 * Used when the script exits with a code other than 0, 1 or 2; the code text goes with it.
	 */
	public static final String E_SYNC_ILLEGAL_RETURN_CODE = "SYNC00008";
	public static final String E_SYNC_RUNTIME_EXCEPTION = "SYNC00009";

	/** インスタンス化禁止 */
	private SyncErrorCode() {
		// Throws even when called by reflection, so no instance can exist.
		throw new AssertionError();
	}
}
