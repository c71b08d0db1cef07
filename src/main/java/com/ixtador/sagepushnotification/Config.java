/*
 * Holds the push server host and port, set once at construction, which Connection reads when it
 * opens the socket.
 */
package com.ixtador.sagepushnotification;

public class Config {

	private String mServerHost;
	private int mServerPort;

	protected Config(String serverHost, int serverPort) {
		mServerHost = serverHost;
		mServerPort = serverPort;
	}

	protected String getServerHost() {
		return mServerHost;
	}

	protected int getServerPort() {
		return mServerPort;
	}
	
	private Config() {
		// Constructor not allowed because of required parameter injection
	}
}
