package com.ixtador.sagepushnotification;

import com.ixtador.sagepushnotification.exception.PushNotificationListenerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blocking read loop on the connection socket. It runs on the caller's thread until it is
 * stopped or the stream fails.
 */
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

					
					// Atomic because stopListening runs on another thread while this loop blocks
					// in read.
					while(mShouldListen.get()) {
						
						// Read incoming data
						char[] input = new char[BUFFER_SIZE];
						// Each read fills at most BUFFER_SIZE (2048) chars. The rest of the array
						// keeps zero chars.
						reader.read(input);
						
						// The whole input buffer is treated as one JSON message
						String message = new String(input);

						JSONObject messageJson = new JSONObject(message);
						// getString throws JSONException if "subject" or "message" is absent, and
						// that ends the loop.
						PushNotification pushNotification = new PushNotification(messageJson.getString("subject"), messageJson.getString("message"));
						mPushNotificationDispatcher.dispatch(pushNotification);

					}
					
					// Close buffered reader
					reader.close();
				} catch (IOException | JSONException e) {
					// A stop closes the socket under the read: listening just ends.
					if (mShouldListen.get()) {
						// Reported only while listening is still wanted. start reacts by stopping
						// and starting again.
						throw new PushNotificationListenerException(e.getMessage());
					}
				}	
			}
			
			// Set only after the loop has returned.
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
}
