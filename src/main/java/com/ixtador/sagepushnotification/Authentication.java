/*
 * Performs a one-line JSON login handshake over an already open socket. It writes an object
 * holding the token and the device id, then reads one line back and requires that line's "success"
 * field to be true. Every failure surfaces as an AuthenticationException carrying the message: I/O
 * errors, malformed JSON, an empty reply or a false flag.
 */
package com.ixtador.sagepushnotification;

import android.text.TextUtils;

import com.ixtador.sagepushnotification.exception.AuthenticationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication {

	private Connection mConnection;	
	private DeviceId mDeviceId;
	private String mToken;
	
	protected Authentication(Connection connection, DeviceId deviceId, String token) {
		mConnection = connection;
		mDeviceId = deviceId;
		mToken = token;
	}
	
	protected void authenticate() throws AuthenticationException {
		
		Socket socket = mConnection.getConnection();
		
		// Build authentication string
		Map<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("token", mToken);
		loginMap.put("deviceId", mDeviceId.getDeviceId());
		// The trailing newline ends the request, so the server can read it as one line; the reply
		// below is read the same way.
		String loginString = new JSONObject(loginMap).toString() + "\n";
		
		// Send authentication string
		try {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			writer.write(loginString, 0, loginString.length());
			writer.flush();
		} catch (IOException e) {
			throw new AuthenticationException(e.getMessage());
		}
		
		// Receive authentication response
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String response = reader.readLine();
			// readLine returns null when the server closes the stream without replying, and
			// isEmpty treats both null and an empty line as no response.
			if (TextUtils.isEmpty(response)) {
				throw new AuthenticationException("No authentication response");
			}

			// Evaluate authentication response
			JSONObject responseObj = new JSONObject(response);
			// getBoolean throws JSONException when the field is missing or not a boolean, and the
			// catch below turns that into an authentication failure.
			boolean authenticated = responseObj.getBoolean("success");
			
			// Check if authentication failed
			if (!authenticated) {
				throw new AuthenticationException("Authentication unsuccessful");
			}
		} catch (IOException | JSONException e) {
			throw new AuthenticationException(e.getMessage());
		}
	}
	
	private Authentication() {
		// Constructor not allowed because of required parameter injection
	}
}
