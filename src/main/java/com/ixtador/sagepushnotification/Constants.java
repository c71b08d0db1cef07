/*
 * Names the shared-preferences file and the keys for the token, host and port.
 */
package com.ixtador.sagepushnotification;

public class Constants {
	public static final String SHARED_PREFS = "push_notification_prefs";

	public static final String PREFS_TOKEN = "token";
	public static final String PREFS_HOST = "host";
	public static final String PREFS_PORT = "port";
}
