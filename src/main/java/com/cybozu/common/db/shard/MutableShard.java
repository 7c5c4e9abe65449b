/*
 * Holds a shard's host, port and login in fields that stay null until a setter fills them;
 * toString shows only host and port, leaving the credentials out.
 */
package com.cybozu.common.db.shard;

/**
 * A Shard whose settings are filled after construction, as a shard file is read.
 */
public class MutableShard implements Shard {

	private String host;
	private Integer port;
	private String username;
	private String password;

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public Integer getPort() {
		return port;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The int is boxed into the field, so once set the port cannot be null again.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
