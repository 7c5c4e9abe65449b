/*
 * Wraps an external converter executable that is unpacked from bundled resources into a directory
 * on first use and then run as a child process for each file. create installs the files only when
 * the directory is missing, patches the config with that path, and returns a filter bound to it.
 * parseToTempFile launches the executable with the config path in its environment, streams its
 * standard output into a temp file, kills it through a timer on timeout, and logs its output on a
 * non-zero exit. parseAndCopy builds on it to leave the text in a file the caller chooses.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.core.util.ResourceUtil;
import com.cybozu.common.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dehenken wrap class.
 *
 */
public class DehenkenFilter {

	/**
	 * ロガー.
	 */
	private static final Logger log = LoggerFactory.getLogger(DehenkenFilter.class);

	/**
	 * dehenken name.
	 */
	private static final String EXECUTABLE_NAME = "dtf.exe";

	/**
	 * Dehenkenのコンフィグレーションファイル.
	 */
	private static final String CONFIG_NAME = "doccat.conf";

	/**
	 * dehenken library resource directory.
	 */
	private static final String TARGET_NAME = "/dtflib";

	/**
	 * インストール先パス.
	 */
	private final String path;

	/**
	 * コンストラクタ.
	 *
	 * @param path ディレクトリパス
	 */
	private DehenkenFilter(String path) {
		this.path = path;
	}

	/** ライブラリを引き出し、{@link DehenkenFilter}を生成する.
	 *
	 * @param path libraryが配置されるディレクトリパス
	 * @return 新しい{@link DehenkenFilter}
	 * @throws IOException IO例外
	 */
	public static synchronized DehenkenFilter create(final String path) throws IOException {
		// The class-wide lock keeps concurrent first calls from copying the same directory at
		// once. Only a missing directory triggers installation; an existing one is used as it is,
		// and its contents are not checked.
		File dstDir = new File(path);
		if (!dstDir.exists()) {
			File tmpDir = FileUtil.createTempDirectory("dehenken_", null);;
			try {
				ResourceUtil.copyDirectory(TARGET_NAME, dstDir.getPath());
				log.info("Copied. " + dstDir);
			} finally {
				FileUtils.deleteDirectory(tmpDir);
				log.info("Removed. " + tmpDir);
			}
			File file = new File(path + File.separator + CONFIG_NAME);
			// The first REPLACE_ME in the config becomes the install path; quoteReplacement keeps
			// backslashes and dollar signs in the path literal.
			String body = FileUtils.readFileToString(file).replaceFirst("REPLACE_ME", Matcher.quoteReplacement(path));
			FileUtils.writeStringToFile(file, body);
			(new File(path + File.separator + EXECUTABLE_NAME)).setExecutable(true);
		}
		return new DehenkenFilter(path);
	}

	/**
	 * 実行コマンドの名前を返す.
	 *
	 * @return 実行コマンド
	 */
	private String getExecutableName() {
		return path + File.separator + EXECUTABLE_NAME;
	}

	/**
	 * コンフィグファイルの名前を返す.
	 *
	 * @return コンフィグファイルの名前。
	 */
	private String getConfigName() {
		return path + File.separator + CONFIG_NAME;
	}

	/**
	 * 指定ファイルをテキスト化する.
	 *
	 * @param srcFile 入力
	 * @param dstFile 出力
	 * @return 出力
	 * @throws IOException IO例外
	 * @throws InterruptedException Interrupt例外
	 */
	public File parseAndCopy(File srcFile, File dstFile) throws IOException, InterruptedException {
		File tmpFile = null;
		try {
			tmpFile = parseToTempFile(srcFile);
			FileUtils.copyFile(tmpFile, dstFile);
		} finally {
			// The intermediate file is removed even if the copy fails.
			FileUtils.deleteQuietly(tmpFile);
		}
		return dstFile;
	}

	/**
	 * 指定ファイルをテキスト化する.
	 *
	 * 生成された一時ファイルの削除は利用者が行う必要がある。
	 *
	 * @param srcFile 入力
	 * @return 出力
	 * @throws IOException IO例外
	 * @throws InterruptedException Interrupt例外
	 */
	public File parseToTempFile(File srcFile) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder();
		Map<String, String> env = pb.environment();
		// The child receives the config path only through this environment variable.
		env.put("DOCCAT_CONF", getConfigName());

		// The file is created before the process starts, so the caller receives it even when the
		// tool wrote nothing.
		File tmpFile = File.createTempFile("dehenken-", ".tmp");
		Timer timer = null;
		Process process = null;
		try (OutputStream os = new FileOutputStream(tmpFile)) {
			timer = new Timer();
			pb.command(getExecutableName(), "-k", "-o8", "-fe", srcFile.getPath());
			process = pb.start();
			InputStream processInputStresm = process.getInputStream();
			InputStream processErrorStresm = process.getErrorStream();
			DehenkenStreamThread inputStreamThread = new DehenkenStreamThread(processInputStresm);
			DehenkenStreamThread errorStreamThread = new DehenkenStreamThread(processErrorStresm);

			// タイムアウトを指定し、超えた場合は process.destroy() を呼び出す
			timer.schedule(new TimeoutTimerTask(process), getTimeout());
			// Copying blocks until standard output ends, which happens when the process exits or
			// the timer destroys it; the stream thread started next then finds this stream already
			// consumed.
			IOUtils.copy(processInputStresm, os);

			inputStreamThread.start();
			errorStreamThread.start();
			// A timeout does not throw here; destroy ends the wait in the same way as a normal
			// exit.
			int processExitCode = process.waitFor();
			inputStreamThread.join();
			errorStreamThread.join();

			// A non-zero exit only logs a warning with the captured output; whatever the tool
			// wrote is still returned.
			if (processExitCode != 0) {
				String msg = String.format("Parse error in [%s]. Return code is [%s]:", EXECUTABLE_NAME, processExitCode);
				msg += inputStreamThread.getPrintLog();
				msg += errorStreamThread.getPrintLog();
				log.warn(msg);
			}
		} finally {
			if (timer != null) {
				// Cancelling stops the timer's thread and keeps the kill task from firing after a
				// normal finish.
				timer.cancel();
			}
			if (process != null) {
				// All three process pipes are closed whatever happened, to free their handles.
				IOUtils.closeQuietly(process.getInputStream());
				IOUtils.closeQuietly(process.getOutputStream());
				IOUtils.closeQuietly(process.getErrorStream());
			}
		}
		return tmpFile;
	}

	/**
	 * プロセス終了処理用タイマータスク.
	 *
	 */
	private static class TimeoutTimerTask extends TimerTask {

		/**
		 * 終了するプロセス.
		 */
		private Process process;

		/**
		 * コンストラクタ.
		 *
		 * @param process {@link Process}
		 */
		public TimeoutTimerTask(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			// Runs on the timer thread; destroy also ends the blocking copy in parseToTempFile.
			process.destroy();
			log.warn("Timeout.");
		}
	}

	/**
	 * プロセスのタイムアウト時間を返す.
	 *
	 * @return プロセスのタイムアウト時間ミリ秒
	 */
	private long getTimeout() {
		// Reads milliseconds from a JVM system property; a missing or non-numeric value gives
		// 60,000.
		return NumberUtils.toLong(System.getProperty("common.blob.extract.timeout"), TimeUnit.MINUTES.toMillis(1));
	}

	/**
	 * 実行プロセスの入出力を非同期で処理するためのヘルパースレッドクラス.
	 *
	 */
	private class DehenkenStreamThread extends Thread {

		private BufferedReader br;

		/**
		 * Filled on this thread and read through getPrintLog only after join, so the appended text
		 * is complete when read.
		 */
		StringBuffer printLog = new StringBuffer();

		/**
		 * コンストラクタ.
		 *
		 * @param is {@link InputStream}
		 */
		public DehenkenStreamThread(InputStream is) {
			br = new BufferedReader(new InputStreamReader(is));
		}

		@Override
		public void run() {
			String line;
			try {
				while ((line = br.readLine()) != null) {
					// Each line is prefixed with a line separator, so the output starts on its own
					// line after the warning text.
					printLog.append(System.lineSeparator() + line);
				}
			} catch (IOException ioe) {
				// The message of a read error is kept in the log instead of being thrown.
				printLog.append(ioe.getMessage());
			} finally {
				IOUtils.closeQuietly(br);
			}
		}

		public String getPrintLog() {
			return printLog.toString();
		}

	}

}
