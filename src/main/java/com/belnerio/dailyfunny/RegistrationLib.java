package com.belnerio.dailyfunny;

import android.content.Context;

import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.trac;
import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

/**
 * Registers the device for push messages and reports the registration id, under this client's
 * id, to the registration server.
 */
public class RegistrationLib {
	private final Context context;
	private String apiId;
	private String serverUrl;
	private String clientId;

	public RegistrationLib(Context context) {
		this.context = context;
	}

	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Asks GCM for a registration id; the answer arrives in gcmRegisteredCallback.
	 */
	public void gcmRegister() {
		trac.e("registering for push with sender " + apiId);
		GCMRegistrar.register(context, apiId);
	}

	/**
	 * Registers when there is no registration id yet, and reports an existing one that the server
	 * has not confirmed.
	 */
	public void gcmCheckRegistration() {
		String registrationId = GCMRegistrar.getRegistrationId(context);
		if (registrationId.length() == 0) {
			gcmRegister();
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			// Not on the main thread: the report waits for the server's answer.
			final String id = registrationId;
			new Thread(new Runnable() {
				public void run() {
					gcmRegisteredCallback(id);
				}
			}).start();
		}
	}

	/**
	 * Runs on a background thread. The device counts as registered on the server only once the
	 * server answered.
	 */
	public void gcmRegisteredCallback(String registrationId) {
		if (report("register", registrationId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public void gcmUnregisterCallback(String registrationId) {
		report("unregister", registrationId);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private boolean report(String action, String registrationId) {
		try {
			NetworkLib.getString(serverUrl + "?action=" + action + "&clientId=" + clientId
					+ "&regId=" + URLEncoder.encode(registrationId, "UTF-8"));
			return true;
		} catch (Exception ex) {
			trac.f("registration " + action + " failed: " + ex.getMessage());
			Crittercism.logHandledException(ex);
			return false;
		}
	}
}
