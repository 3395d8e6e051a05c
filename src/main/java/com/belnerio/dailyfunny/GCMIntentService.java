/*
 * Receives Google Cloud Messaging callbacks and forwards each one to the shared MainApplication:
 * registration changes go to its registration helper, incoming messages go to its push parser, and
 * errors are only logged.
 */
package com.belnerio.dailyfunny;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String API_ID = "YOUR_GCM_SENDER_ID";
	
	private static final String TAG = "----- GCMIntentService";

	/**
	 * The base service is built with API_ID as its sender id.
	 */
	public GCMIntentService() {
		super(API_ID); 
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		((MainApplication)getApplication()).getRegistrationLib().gcmRegisteredCallback(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		((MainApplication)getApplication()).getRegistrationLib().gcmUnregisterCallback(registrationId);
	}

	/**
	 * If the type or message extra is missing, null is passed on for it.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		((MainApplication)getApplication()).parsePushNotification(intent.getStringExtra("type"),intent.getStringExtra("message")); 


	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's answer, so its retry decision is kept unchanged.
		return super.onRecoverableError(context, errorId);
	}
}
