/*
 * Entry screen that starts the SDKs and routes the user to the right next screen. doStartup clears
 * the cached next-funny JSON, reads first-run and version state from MainApplication and
 * initializes the analytics and ad libraries. It then sends a first run to FirstRun, an upgrade to
 * VersionUpgrade, and any other launch to WallActivity. Every branch finishes this activity after
 * starting the next one.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.trac;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.millennialmedia.android.MMSDK;
import com.tapfortap.TapForTap;
import com.tapjoy.TapjoyConnect;
import com.w3i.advertiser.W3iConnect;

import java.util.Date;

public class MainActivity extends Activity {
	private static final int TERMS_RESULT = 1001;
	private boolean isFirstRun;
	private MainApplication application;
	private String id;	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trac.e("Starting");
		
		doStartup();
	}
	
	private void doStartup() {
		trac.e("calling doStartup");
		
		application = (MainApplication)getApplication();
		application.clearGetNextFunnyJsonCache();

		isFirstRun = application.isFirstRun();
		id = application.getId();
		
		trac.e("ID = " + id);
		Log.i("------------", "GUID: " + id);
		Log.i("------------", "VERSION: " + application.getVersion());

		
		/* Start all the analytics */
		W3iConnect w3i = new W3iConnect(this, true);
		w3i.appWasRun(12621);		
	        
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");       
        // The user name is the id with its hyphens removed.
        Crittercism.setUsername(id.replaceAll("-", ""));

		GoogleAnalytics.getInstance(this);
		
		TapForTap.initialize(getApplicationContext(),"YOUR_TAPFORTAP_API_KEY");

		MMSDK.initialize(getApplicationContext());

		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
        // First run is checked before the version, so a fresh install never goes through
        // VersionUpgrade on that launch.
        if (isFirstRun) {
        	trac.e("This is FIRST RUN");
        	application.trackEvent("started", "firstRun", id, 1L);
        	
        	/* Do first run */
			startActivity(new Intent(this, FirstRun.class));
			checkPackageName();		
			finish();
        }
        else if (application.isNewVersion()) {
        	trac.e("This is NEW VERSION");
        	application.trackEvent("started", "upgrade", id, 1L);
        	
			startActivity(new Intent(this, VersionUpgrade.class));
			finish();
        }
        else {
        	// Only a normal launch checks the GCM registration here.
        	application.getRegistrationLib().gcmCheckRegistration();
        	
        	// Launches from a notification skip the splash; other launches show it for 500 ms
        	// before opening the wall.
        	if (this.getIntent().getBooleanExtra("fromNotification", false))
        	{
        		application.trackEvent("started", "fromNotification", id, 1L);
        		
        		startWall();
        	}
        	else {
            	/* Show the splash briefly, then go to the wall */
        		setContentView(R.layout.splash);

        		application.trackEvent("started", "normal", id, 1L);

        		
        		Handler handler = new Handler(); 
        		handler.postDelayed(new Runnable() { 
        			public void run() { 
        				startWall();
        			} 
        		}, 500); 
        	}
        }
	}
	
	
	private void checkPackageName() {
		try {
			String token = "";
			
			Context context = getApplicationContext();
			// getInstallerPackageName returns null when the installer is unknown, for example
			// after a sideloaded install, and then nothing is reported.
			String packageName = context.getPackageManager().getInstallerPackageName("com.belnerio.dailyfunny");
			if (packageName != null) {
				String url = this.getString(R.string.SERVER_BASE_URL) + "/Client/SetReferrer?userGuid=" + application.getId() + "&packageName=" + packageName + "&token=" + token + "&ck=" + (new Date()).getTime();
				NetworkLib.BlindGet(url);
			}
		} catch (Exception e) {
			// Any failure is only logged, so first-run startup goes on.
			trac.e("checkPackageName error");
		}

	}	
	
	private void startWall() {		
		Intent intent = new Intent(this, WallActivity.class);
		startActivity(intent);
		finish();
	}
}
