/*
 * Runs the external sync script of one ISyncTarget: it starts the script with the current domain
 * ID as argument, writes XML to its stdin and closes it, then drains stderr, waits for the exit
 * code and turns it into success or an exception. run does all of this and releases the process in
 * every case. getScriptStdin, waitFor and closeProcess let a caller write the data itself, in that
 * order, on one instance. The process and stdin fields carry state between these calls, so an
 * instance handles one script at a time.
 */
package com.cybozu.common.sync;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * スクリプトプロセスの実行を担うクラスです.
 *
 */
public class SyncScriptRunner {
	private static final Logger log = LoggerFactory.getLogger(SyncScriptRunner.class);

	/**
	 * Exit code contract: 0 success, 1 recoverable, 2 fatal; any other value is treated as
	 * recoverable.
	 */
	private static final int RETURN_OK = 0;
	private static final int RETURN_RECOVERABLE = 1;
	private static final int RETURN_FATAL = 2;

	private final ISyncTarget target;
	/** Sync スクリプトのプロセス */
	private Process process;
	/** Sync スクリプトの stdin */
	private OutputStream stdin;

	public SyncScriptRunner(ISyncTarget target) {
		this.target = target;
	}

	private String messagePrefix() {
		return "[DirectorySync:" + target.getName() + "]";
	}

	/**
	 * An IOException from start, such as an unrunnable script path, becomes a recoverable error.
	 */
	private Process startProcess(ProcessBuilder builder) throws SyncRecoverableException {
		try {
			return builder.start();
		} catch (IOException e) {
			log.error(e.getMessage());
			log.error(messagePrefix() + "Script can not started.");
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_SCRIPT_CANNOT_START, e);
		}
	}

	/**
	 * Reads until end of stream.
	 */
	private String getErrorMessages(InputStream stderr) throws SyncRecoverableException {
		try {
			// Blocks until the script closes stderr, normally when it exits; bytes are decoded
			// with the platform default charset.
			return IOUtils.toString(stderr);
		} catch (IOException e) {
			log.error(e.getMessage());
			log.error(messagePrefix() + "Can not get error message.");
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_CANNOT_GET_ERROR_MESSAGE, e);
		}
	}

	private int getReturnCode(Process process) throws SyncRecoverableException {
		try {
			// Blocks until the script exits; an interrupt while waiting is reported as
			// recoverable.
			return process.waitFor();
		} catch (InterruptedException e) {
			log.error(e.getMessage());
			log.error(messagePrefix() + "Sync script process is  interrupted.");
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_SCRIPT_INTERRUPTED, e);
		}
	}

	private void writeXML(OutputStream os, InputStream xmlStream) throws SyncRecoverableException {
		try {
			// Copies until xmlStream ends; flush pushes buffered bytes into the pipe before the
			// caller closes it.
			IOUtils.copy(xmlStream, os);
			os.flush();
		} catch (IOException e) {
			log.error(e.getMessage());
			log.error(messagePrefix() + "Sync script cannot write XML data.");
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_CANNOT_WRITE_XML_DATA, e);
		}
	}

	private void handleReturnCode(int returnCode, String errorMessage)
			throws SyncFatalException, SyncRecoverableException {
		// Example: exit code 3 hits the default branch and throws a recoverable exception carrying
		// "3".
		switch (returnCode) {
		case RETURN_OK:
			log.info(messagePrefix() + "Script exit successfully.");
			break;
		case RETURN_RECOVERABLE:
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_SCRIPT_RETURN_RECOVERABLE, errorMessage);
		case RETURN_FATAL:
			// The script's stderr text becomes the fatal exception's message.
			throw new SyncFatalException(target, errorMessage);
		default:// 未定義の return code が返却された場合は RecoverableException
			String illegalCode = String.valueOf(returnCode);
			log.error(messagePrefix() + "Return illegal code :" + illegalCode);
			throw new SyncRecoverableException(target,
					SyncErrorCode.E_SYNC_ILLEGAL_RETURN_CODE, illegalCode);
		}
	}

	/**
	 * プロセスを作成し, 作成されたプロセスの stdin を返却します.
	 * この際, return code をチェックしません.
	 *
	 * @return Sync スクリプトの stdin
	 * @throws SyncRecoverableException プロセス作成や実行時のリカバリ可能な例外
	 */
	public OutputStream getScriptStdin() throws SyncRecoverableException {
		String scriptPath = target.getScriptPath();
		// getScriptPath throws when no path is configured, and the domain ID comes from the
		// current context, so a context must be set on this thread.
		ProcessBuilder builder = new ProcessBuilder(
				scriptPath, Contexts.currentContext().getDomainId());
		// Nothing reads the script's stdout, so it is discarded rather than left to fill its pipe.
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// The field is set before the stdin check, so closeProcess can still release the process
		// if that check throws.
		process = startProcess(builder);
		stdin = process.getOutputStream();
		if (stdin == null) {
			log.error(messagePrefix() + "Cannot get script stdin.");
			throw new SyncRecoverableException(target, SyncErrorCode.E_SYNC_CANNOT_GET_SCRIPT_STDIN);
		}
		return stdin;
	}

	/**
	 * スクリプトプロセスが返却するステータスコードをチェックします.
	 * run するプロセスが無い場合(=getScriptStdin 未呼び出し時)は直ちにリターンします.
	 *
	 * @throws SyncRecoverableException プロセス作成や実行時のリカバリ可能な例外
	 * @throws SyncFatalException プロセス作成や実行時のリカバリ不可能な例外
	 */
	public void waitFor() throws SyncRecoverableException, SyncFatalException {
		// Returns at once before getScriptStdin or after closeProcess has cleared the field.
		if (process == null) {
			// プロセスが作成されていない場合
			return;
		}

		// 終了を待つ前に stderr を読み切る
		InputStream stderror = process.getErrorStream();
		// Draining stderr first keeps a script that writes a lot of errors from blocking on a full
		// pipe while this thread waits for it to exit.
		String errorMessage = getErrorMessages(stderror);
		int returnCode = getReturnCode(process);
		handleReturnCode(returnCode, errorMessage);
	}

	/**
	 * プロセスに関連するリソースを解放します.
	 */
	public void closeProcess() {
		if (process != null) {
			// closeQuietly skips nulls and swallows errors; only the streams are closed, the
			// process is not killed, and clearing the fields makes a later waitFor return at once.
			IOUtils.closeQuietly(process.getErrorStream());
			IOUtils.closeQuietly(process.getInputStream());
			IOUtils.closeQuietly(process.getOutputStream());
			IOUtils.closeQuietly(stdin);
			process = null;
			stdin = null;
		}
	}

	/**
	 * Sync スクリプトを実行します.
	 *
	 * @param is XML データを読み取る InputStream. ヘッダは含まず, ルート要素から始まるものとします.
	 * @throws SyncRecoverableException プロセス作成や実行時のリカバリ可能な例外
	 * @throws SyncFatalException プロセス作成や実行時のリカバリ不可能な例外
	 */
	public void run(InputStream is) throws SyncRecoverableException, SyncFatalException {
		try {
			// This local shadows the field but refers to the same stream.
			OutputStream stdin = getScriptStdin();
			writeXML(stdin, is);
			// Closing stdin gives the script end of input; a script that reads to the end would
			// otherwise never exit and waitFor would block.
			IOUtils.closeQuietly(stdin);
			waitFor();
		} finally {
			// Runs after success or any exception, so the pipes are released whatever step failed.
			closeProcess();
		}
	}

	/**
	 * Sync スクリプトを実行します.
	 *
	 * @param xml XML データ. ヘッダは含まず, ルート要素から始まるものとします.
	 * @throws SyncRecoverableException プロセス作成や実行時のリカバリ可能な例外
	 * @throws SyncFatalException プロセス作成や実行時のリカバリ不可能な例外
	 */
	public void run(String xml) throws SyncFatalException, SyncRecoverableException {
		InputStream is = null;
		try {
			is = IOUtils.toInputStream(xml, StandardCharsets.UTF_8);
			run(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
}
