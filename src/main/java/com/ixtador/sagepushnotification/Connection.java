/*
 * Owns the socket to the push server. makeConnection opens it with a five-second connect timeout,
 * and on failure starts a background timer that retries every 15 seconds, at most 10 times.
 * Whether the retries connect or give up, the timer clears the reconnect flag and notifies the
 * shared sync object, so a thread waiting on it can resume.
 */
package com.ixtador.sagepushnotification;

import com.ixtador.sagepushnotification.exception.ConnectionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class Connection {

	private static final int RECONNECT_ATTEMPTS_MAX = 10;
	private static final long RECONNECT_TIMER_PERIOD = 15000;
	private static final String RECONNECT_TIMER_NAME = "reconnect_timer";

	private boolean mAttemptingReconnect = false;
	private int mAttempts;

	private Object mSyncObj;

	private Socket mSocket;
	private Config mConfig;

	protected Connection(Config config, Object syncObj) {
		mConfig = config;
		mSyncObj = syncObj;
	}

	protected void makeConnection() throws ConnectionException {
		
		if (mSocket != null) {
			closeConnection();
		}

		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(mConfig.getServerHost(), mConfig.getServerPort()), 5000);
		} catch (IOException e) {
			// The retry timer is started before the exception is thrown, so the caller can then
			// check isAttemptingReconnect and wait on the sync object.
			handleReconnects();
			throw new ConnectionException(e.getMessage());
		}
	}

	protected void closeConnection() throws ConnectionException {
		if (mSocket != null) {
			try {
				mSocket.close();
				
			} catch (IOException e) {
				throw new ConnectionException(e.getMessage());
			}
		}
	}

	protected Socket getConnection() {
		return mSocket;
	}

	protected boolean isAttemptingReconnect() {
		return mAttemptingReconnect;
	}

	protected void handleReconnects() {
		// A failure while retries are already running starts no second timer: each failed
		// makeConnection inside the timer calls back here and returns at once.
		if (!mAttemptingReconnect) {
			mAttemptingReconnect = true;
			mAttempts = 0;

			Timer timer = new Timer(RECONNECT_TIMER_NAME);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// With a limit of 10, attempts 1 to 10 run at 15, 30 … 150 seconds. The 11th
					// tick, at 165 seconds, gives up without connecting.
					if (mAttempts >= RECONNECT_ATTEMPTS_MAX) {
						mAttemptingReconnect = false;

						synchronized (mSyncObj) {
							mSyncObj.notify();
						}

						timer.cancel();
					} else {
						try {
							mAttempts++;							
							Logger.logDebug("Attempting push server reconnect (Attempt #" + mAttempts + ")");
							makeConnection();
							mAttemptingReconnect = false;

							synchronized (mSyncObj) {
								mSyncObj.notify();
							}

							timer.cancel();
						} catch (ConnectionException e) {
							Logger.logError(e.getMessage());
						}
					}
				}
			}, RECONNECT_TIMER_PERIOD, RECONNECT_TIMER_PERIOD);
		}
	}
}
