package com.cybozu.common.sync;

import com.cybozu.common.sync.generate.SyncDataContext;

import java.sql.SQLException;

/**
 * A product that can be synchronized by an external script fed with XML.
 */
public interface ISyncTarget {
	/**
	 * Sync 可否状態を返します.
	 *
	 * @return Sync 可能な場合は true, 利用不能の場合は false
	 * @throws SQLException
	 */
	boolean isAvailable() throws SQLException;

	/**
	 * Sync スクリプトで利用される XML ファイルのメタデータを組み立てます.
	 *
	 * @return XML データを組み立てるコンテキスト
	 */
	SyncDataContext getSyncDataContext();

	/**
	 * (Script Sync の場合のみ) Sync を行うスクリプトのパスを返します.
	 *
	 * @return Sync を行うスクリプトのパス
	 */
	String getScriptPath();

	/**
	 * Sync 対象の名前を返します.
	 *
	 * @return Sync 対象の名前
	 */
	String getName();
}
