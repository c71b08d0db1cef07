package com.ixtador.customerapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtador.customerapp.authentication.AuthenticationUtils;

/**
 * This class is used to refresh the expired auth token
 */
public class RefreshTokenTask
		extends AsyncTask<Void, Void, Void>
{

	private TokenRefreshListener mListener;
	private Context mContext;

	/**
	 * Fetches the authtoken on background thread
	 *
	 * @param context
	 * 		App context
	 * @param listener
	 * 		Listener which fires a callback once the task is executed
	 */
	public RefreshTokenTask(Context context, TokenRefreshListener listener)
	{
		mContext = context;
		mListener = listener;
	}

	/**
	 * Listener to be fired once the task is completed
	 */
	public interface TokenRefreshListener
	{
		public void onTokenRefresh(String refreshedToken);
	}

	/**
	 * Runs on a background thread, and the listener is called here too, not on the UI thread. The
	 * listener must not be null.
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		// Clear existing auth token
        AuthenticationUtils.invalidateAuthToken(mContext);
        // Get new token
		String refreshedToken = AuthenticationUtils.getAuthToken(mContext);
		mListener.onTokenRefresh(refreshedToken);
		return null;
	}
}
