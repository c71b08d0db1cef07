/*
 * Process-wide entry point that wires the pieces together. start builds a Config and a Connection,
 * waits on a shared lock while the connection retries, and authenticates with a persisted device
 * id. It then blocks in the listener until listening ends. A failed authentication broadcasts
 * AUTH_FAILURE_INTENT and closes the socket. A listener error stops the service and loops back to
 * rebuild everything from a new connection.
 */
package com.ixtador.sagepushnotification;

import android.content.Context;
import android.content.Intent;

import com.ixtador.sagepushnotification.exception.AuthenticationException;
import com.ixtador.sagepushnotification.exception.ConnectionException;
import com.ixtador.sagepushnotification.exception.PushNotificationListenerException;

public class SagePushNotification {
	
	public static final String PUSH_INTENT = "com.ixtador.sagepushnotification.NOTIFICATION";
	public static final String AUTH_FAILURE_INTENT = "com.ixtador.sagepushnotification.AUTH_FAILURE";

    private static SagePushNotification mSagePushNotification;

	private final Object mSyncObj;

	private Context mContext;

	private Authentication mAuthentication;
	private DeviceId mDeviceId;
	private Connection mConnection;
	private Config mConfig;
	private PushNotificationDispatcher mPushNotificationDispatcher;
	private PushNotificationListener mPushNotificationListener;

	private String mServerHost;
	private int mServerPort;	
	private String mToken;

	private volatile State mState;

	private enum State {
		STARTED, STOPPED
	}
	
	/**
	 * Later calls return the existing instance and ignore their arguments, so the first call fixes
	 * the host, port and token.
	 */
	public static SagePushNotification getInstance(Context context, String serverHost, int serverPort, String token) {
		if (mSagePushNotification == null) {
			mSagePushNotification = new SagePushNotification(context, serverHost, serverPort, token);
		} 
		return mSagePushNotification;
	}
	
	public static void destroyInstance() {
		if (mSagePushNotification != null) {
			if (mSagePushNotification.mState == State.STARTED) {
				mSagePushNotification.stop();
			}
		}
		mSagePushNotification = null;
	}
	
	public boolean start() {
		
		// Start the push notification service
		while (mState != State.STARTED) {
			
			// Create configuration
			mConfig = new Config(mServerHost, mServerPort);

			// Create network connection
			mConnection = new Connection(mConfig, mSyncObj);
			try {
				mConnection.makeConnection();
			} catch (ConnectionException e) {
				Logger.logError(e.getMessage());
			}

			// Check to see if connection needs to be re-established
			if (mConnection.isAttemptingReconnect()) {
				Logger.logDebug("Waiting for attempt reconnect to finish");

				try {
					synchronized (mSyncObj) {
						mSyncObj.wait();
					}
				} catch (InterruptedException e) {
					Logger.logError(e.getMessage());
					return false;
				}

				Logger.logDebug("Finished waiting for reconnect attempt");
			}

			// Check to see if reconnect was successful
			if (!mConnection.getConnection().isConnected()) {
				return false;
			}

			// Setup device Id
			mDeviceId = new DeviceId(mContext);

			// Create authentication session
			mAuthentication = new Authentication(mConnection, mDeviceId, mToken);

			// Authenticate with push server
			try {
				mAuthentication.authenticate();
			} catch (AuthenticationException e) {
				Logger.logError(e.getMessage());

				// Broadcast intent indicating failure to authenticate push notification service
				Intent intent = new Intent(AUTH_FAILURE_INTENT).setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
				
				try {
					mConnection.closeConnection();
				} catch (ConnectionException e1) {
					Logger.logError(e1.getMessage());
				}
				
				// A rejected login is not retried, unlike a listener error.
				return false;
			}

			// Create push notification dispatcher
			mPushNotificationDispatcher = new PushNotificationDispatcher(mContext);

			// Start push notification listener
			mPushNotificationListener = new PushNotificationListener(mConnection,
					mPushNotificationDispatcher);
			// Started while listening, since startListening returns only once listening ends.
			mState = State.STARTED;
			try {
				mPushNotificationListener.startListening();
				// Reached when listening ends without an error, including after stop, so start
				// returns true.
				break;
			} catch (PushNotificationListenerException e) {
				Logger.logError(e.getMessage());

				// On success, stop sets the state to STOPPED, so the loop condition sends control
				// back to build a new connection.
				stop();

				continue;
			}
		}
		
		return true;
	}

	public boolean stop() {
		// This guard makes repeat calls harmless. Before the first start the listener is null, but
		// the state is then STOPPED, so this block is skipped.
		if (mState != State.STOPPED) {
			
			// Stop push notification listener
			mPushNotificationListener.stopListening();
			
			try {
				mConnection.closeConnection();
			} catch (ConnectionException e) {
				Logger.logError(e.getMessage());
				
				return false;
			}
			
			mState = State.STOPPED;
		}
		return true;
	}
	
	private SagePushNotification(Context context, String serverHost, int serverPort, String token) {
		// The application context is kept so the long-lived singleton holds no Activity.
		mContext = context.getApplicationContext();
		mServerHost = serverHost;
		mServerPort = serverPort;
		mToken = token;
		mSyncObj = new Object();
		mState = State.STOPPED;
	}
}
