/*
 * Reads the authenticated socket in a blocking loop and buffers the characters. It splits the
 * stream into complete top-level JSON objects, and each one becomes a PushNotification handed to
 * the dispatcher. startListening runs on the caller's thread and returns only when the loop ends.
 * stopListening clears the shared flag, after which a read error is swallowed rather than
 * reported.
 */
package com.ixtador.sagepushnotification;

import com.ixtador.sagepushnotification.exception.PushNotificationListenerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationListener {

	private static final int BUFFER_SIZE = 2048;
	
	private Connection mConnection;
	private PushNotificationDispatcher mPushNotificationDispatcher;
	
	private AtomicBoolean mShouldListen;
	private boolean mIsListening;
	
	protected PushNotificationListener(Connection connection, PushNotificationDispatcher pushNotificationDispatcher) {
		mConnection = connection;
		mPushNotificationDispatcher = pushNotificationDispatcher;
		
		mShouldListen = new AtomicBoolean(true);		
	}
	
	protected void startListening() throws PushNotificationListenerException {	
		if (!mIsListening) {
			Socket socket = mConnection.getConnection();
			if (socket.isConnected()) {
				try {
					// Setup reader
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					Logger.logInfo("Listening for push notifications");	

					
					// Keeps characters that do not yet form a complete object, so a message split
					// across reads is handled, and so are several messages in one read.
					StringBuilder pending = new StringBuilder();
					while(mShouldListen.get()) {
						
						// Read incoming data
						char[] input = new char[BUFFER_SIZE];
						int count = reader.read(input);
						if (count == -1) {
							throw new IOException("Push server closed the connection");
						}
						pending.append(input, 0, count);
						
						// Every complete JSON object received so far is one message
						String message;
						// Drains every complete object; a partial tail stays in pending for the
						// next read.
						while ((message = nextMessage(pending)) != null) {
							JSONObject messageJson = new JSONObject(message);
							// getString throws JSONException if either field is absent, which ends
							// listening with an exception.
							PushNotification pushNotification = new PushNotification(messageJson.getString("subject"), messageJson.getString("message"));
							mPushNotificationDispatcher.dispatch(pushNotification);
						}

					}
					
					// Close buffered reader
					reader.close();
				} catch (IOException | JSONException e) {
					// A stop closes the socket under the read: listening just ends.
					if (mShouldListen.get()) {
						throw new PushNotificationListenerException(e.getMessage());
					}
				}	
			}
			
			mIsListening = true;
		}
	}
	
	protected void stopListening() {
		mShouldListen.set(false);
		mIsListening = false;
	}

	private PushNotificationListener() {
		// Constructor not allowed because of required parameter injection
	}	

	/**
	 * Returns the first balanced object that starts at the first '{', and removes it and
	 * everything before it from the buffer; returns null if no object is complete yet. Braces
	 * inside strings are ignored, and a backslash skips the next character. Example: for
	 * x{"a":"}"}{ the object starts at index 1, the quoted } is skipped, and the brace at index 9
	 * ends it, leaving { in the buffer.
	 */
	private static String nextMessage(StringBuilder pending) {
		int start = pending.indexOf("{");
		if (start == -1) {
			return null;
		}
		int depth = 0;
		boolean inString = false;
		for (int i = start; i < pending.length(); i++) {
			char c = pending.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				String message = pending.substring(start, i + 1);
				pending.delete(0, i + 1);
				return message;
			}
		}
		return null;
	}
}
