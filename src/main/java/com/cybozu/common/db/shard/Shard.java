/*
 * Read-only access to one database's host, port, username and password.
 */
package com.cybozu.common.db.shard;

/**
 * 1つのデータベースの設定情報を提供します.<br>
 * 
 *
 *
 */
public interface Shard {

	public String getHost();

	public Integer getPort();

	public String getUsername();

	public String getPassword();
}
