package com.obvivex.tksuitesync.sync;

/**
 * Name and port of a TK-Suite server.
 */
public class Host {
	private final String name;
	private final int port;

	public Host(String name, int port) {
		this.name = name;
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The sync address on this host, e.g. "http://pbx:80/sync".
	 */
	public String syncURL() {
		return "http://" + name + ":" + port + "/sync";
	}
}
