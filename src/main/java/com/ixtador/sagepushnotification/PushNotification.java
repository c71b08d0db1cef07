/*
 * Value object holding a notification's subject and message. It round-trips through a Bundle,
 * which is how it travels inside a broadcast intent. toBundle and processBundle use the same two
 * private keys.
 */
package com.ixtador.sagepushnotification;

import android.os.Bundle;

public class PushNotification {
	
	private static final String EXTRA_SUBJECT = "extra_subject";
	private static final String EXTRA_MESSAGE = "extra_message";
	
	private String mSubject;
	private String mMessage;

	public PushNotification(String subject, String message) {
		mSubject = subject;
		mMessage = message;
	}
	
	public String getSubject() {
		return mSubject;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_SUBJECT, mSubject);
		bundle.putString(EXTRA_MESSAGE, mMessage);
		
		return bundle;
	}
	
	/**
	 * Missing keys give null fields rather than an error.
	 */
	public static PushNotification processBundle(Bundle bundle) {
		String subject = bundle.getString(EXTRA_SUBJECT);
		String message = bundle.getString(EXTRA_MESSAGE);
		
		return (new PushNotification(subject, message));
	}
}
