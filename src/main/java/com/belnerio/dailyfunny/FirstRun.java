package com.belnerio.dailyfunny;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.wall.WallPost;
import com.crittercism.app.Crittercism;

import java.util.Date;
import java.util.List;

/**
 * Handles the first launch. All setup runs synchronously inside onCreate, then control passes to
 * the wall and this activity finishes, so it is never returned to.
 */
public class FirstRun extends Activity {

	private ProgressDialog progressDialog;

	
	private MainApplication application;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstrun);
		
        //hold onto reference
		application = ((MainApplication)getApplication());
		

        progressDialog = ProgressDialog.show(this, "", "Initializing. Please wait...", false);
		
		application.updatePreferences();
		application.getRegistrationLib().gcmRegister();
		processExistingSms(); 
		reportNewUserFromShare();
		
		
		progressDialog.dismiss();
		startActivity(new Intent(this, WallActivity.class));
		finish();		
	}	
	
	/**
	 * Scans the newest inbox messages and stops at 20 parsed or 5 found funny, whichever comes
	 * first. Any failure is logged and ignored, so first-run setup continues.
	 */
	private void processExistingSms() {
		String address, body;
		Long id;
		Boolean isFunny;
		String[] projection = {"_id", "address", "body"};
		final int MAX_SMS_TO_PARSE = 20;
		final int MAX_SMS_TO_FIND = 5;
		int parseCount = 0, foundCount=0;
		
		// 0 until a row is seen, so that the wall's next look parses every newer SMS.
		application.setLastHighestSmsId(0);
		try (Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), projection, null, null, "date DESC")) {
			
		
			if (cursor != null && cursor.getCount() >= 1) {
				cursor.moveToFirst();
				// A do-while is safe here only because the count check above guarantees a first
				// row.
				do {
					id = cursor.getLong(cursor.getColumnIndex("_id"));
					address = cursor.getString(cursor.getColumnIndex("address"));
					body = cursor.getString(cursor.getColumnIndex("body"));

					isFunny = application.parseSms(address, body, false);
					
					// Rows are sorted by "date DESC", so the first row is the newest, and its id
					// is stored as the highest one seen.
					if (parseCount==0) application.setLastHighestSmsId(id);
				
					if (isFunny) foundCount++;
					parseCount++;
				} while (
							parseCount < MAX_SMS_TO_PARSE && 
							foundCount < MAX_SMS_TO_FIND && 
							cursor.moveToNext()
						);

			}				
		} catch (Exception e) {
			Crittercism.logHandledException(e);
			//do nothing. This is a best effort deal.
		}
		
		
	}
	
	private void reportNewUserFromShare() {
		String smsId="";
		
		application.pushIncomingToInbox();
		
		//just take the last one.
		List<WallPost> posts = application.getWallPosts();
		// Only the last post's id, or its share code where it has none, survives the loop. With no
		// posts, DFGuid stays empty.
		for (WallPost post: posts) {
			smsId = post.id != null ? post.id : post.smsId;
		}		
		
		// ck holds the current time in milliseconds, so every request URL differs.
		String url = this.getString(R.string.SERVER_BASE_URL) + 
			"/Client/FirstRun?userGuid=" + application.getId() + 
			"&v=" + application.getVersion() + 
			"&DFGuid=" + smsId +
			"&ck=" + (new Date()).getTime();
		NetworkLib.BlindGet(url);
		
	}
}
