/*
 * Fetches one funny from the server and hands it on. onCreate reads an optional serialized post
 * from the intent, and sendRequest builds a URL from that post and runs GrabURL off the UI thread.
 * GrabURL's outcome then goes to success or error. success either opens ShowFunny with a new
 * random item, or copies the server's fields into the passed post and returns it as the activity
 * result when it came from favorites. error shows a dialog whose Retry button calls sendRequest
 * again.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.trac;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;
import com.crittercism.app.Crittercism;

import java.util.Date;

public class GetFunny extends Activity {
	private WallPost post;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getfunny);

		// Without a post extra, post stays null and sendRequest asks for the next random funny
		// instead.
		if (getIntent().hasExtra("post")) {
			this.post = (WallPost) getIntent().getSerializableExtra("post");	
		}
		
		sendRequest();
	}	
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is prepared again each time it is shown, so clearing it first keeps items from
    	// piling up.
    	menu.clear();
		
		MenuItem item;

		item = menu.add(Menu.FIRST, Menu.FIRST, Menu.NONE, "View Faves");
	    // Each menu item starts its screen and finishes this one.
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	    		Intent intent = new Intent(getApplicationContext(), ImageBrowser.class);
	    		startActivity(intent);   	
	    		finish();
	    		
	            return true;
	        }
	    });
		
		item = menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST + 1, "History");
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	    		Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
	    		startActivity(intent);    
	    		finish();	    		
	            return true;
	        }
	    });
	    
	    item = menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST + 2, "Settings");
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	    		Intent intent = new Intent(getApplicationContext(), Preferences.class);
	    		startActivity(intent);    
	    		finish();	    		
	            return true;
	        }
	    });		
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	
	private void sendRequest() {
		if (NetworkLib.isNetworkAvailable(this)) {
			TextView statusBar = (TextView) findViewById(R.id.title);
			String downloadSlang = ((MainApplication)getApplication()).getDownloadSlang();
			statusBar.setText(downloadSlang);
			
			// The query string is shared by every endpoint; ck is the current time in
			// milliseconds, which makes each request URL distinct.
			String touchText = "?v=" + ((MainApplication)getApplication()).getVersion() +
							   "&userGuid=" + ((MainApplication)getApplication()).getId() +
							   "&ck=" + (new Date()).getTime();
			
			String url = "";
			if (post == null) {
				url = this.getString(R.string.SERVER_BASE_URL) + "/Client/GetNextFunny";
				url += touchText;
			}
			else {
				// A share code takes priority: when smsId is set, the share is picked up by that
				// code; otherwise the post's own id requests that specific funny.
				if (post.smsId != null) {
					url = this.getString(R.string.SERVER_BASE_URL) + "/Client/PickupShare";
					url += touchText; 
					url += "&shareGuid=" + post.smsId;
			   	}
				else {
					url = this.getString(R.string.SERVER_BASE_URL) + "/Client/GetFunny";
					url += touchText; 		
					url += "&DFGuid=" + post.id;		
				}
			}

			trac.e(url);
				
			(new GrabURL()).execute(url);
		}
		else {
			// Without a network no task is started, and the error dialog lets the user retry.
			error("Network not available!");
		}
	}
	
	private void updateStatus(String status) {
        TextView statusBar = (TextView) findViewById(R.id.title);
        statusBar.setText(status);
        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
	}
	
	public void success(String json) {
		MainApplication application = (MainApplication)getApplication();
		
		WallPost item = null;
		// A response that getItemFromJson cannot parse ends here with the error dialog, so item is
		// never used while null.
		try { 
			item = application.getItemFromJson(json);
		} catch(Exception e) {	
			Crittercism.logHandledException(e);

			trac.f("json parse error: " + e.getMessage());
			e.printStackTrace();
			error("Error parsing response");
			return;
		}
		
		if (post==null) {
			item.from = WallPostFrom.RANDOM;
			Intent intent = new Intent(this, ShowFunny.class);
            intent.putExtra("post", item);
            startActivity(intent);
			finish();			
		}
		else {
			// The server's result overwrites the passed post in place and clears smsId, so any
			// later request for this object goes to GetFunny by id rather than to PickupShare.
			post.title=item.title; post.url=item.url; post.id=item.id; post.smsId = null;
			trac.e("Post id: " + item.id);
			
			// Posts from favorites go back to the caller as the RESULT_OK data; other posts are
			// shown in ShowFunny.
			if (post.from == WallPostFrom.FAVORITES) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("post", this.post);
				setResult(RESULT_OK, returnIntent);
				finish();				
			}
			else {
				Intent intent = new Intent(this, ShowFunny.class);
	            intent.putExtra("post", post);
	            startActivity(intent);
				finish();				
			}
		}
	}
	
	public void error(String lastError) {
		// A failure while building or showing the dialog is logged and then dropped.
		try {
	    	updateStatus("Error, try again later.");
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(lastError);
	    	builder.setCancelable(true);
	    	builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    			sendRequest();
	    		}
	    	});
	    	builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   dialog.cancel();
			   }
	    	});

	    	builder.show();
		} catch (Exception e) {
			Crittercism.logHandledException(e);

		}		
	}
	
	/**
	 * Downloads the response body on a background thread; lastError carries any exception message
	 * over to onPostExecute, which runs on the UI thread.
	 */
	private class GrabURL extends AsyncTask<String, Void, String> {
		private String lastError = null;
		
		@Override
		protected String doInBackground(String... url) {
			String json = null;
			
			try {
				json = NetworkLib.getString(url[0]);
			} catch (Exception e) {
				Crittercism.logHandledException(e);

				// An exception with a null message leaves lastError null, so onPostExecute then
				// relies on json still being null to report the error.
				if (e!=null) {
					lastError = e.getMessage();
				}
				if (lastError != null) {
					trac.f("GetFunny http Exception: " + lastError);
				}
				else {
					trac.f("GetFunny http Exception: null");
				}
			}
			return json;
		}     
		
		protected void onPostExecute(String json) {
			// Only a non-empty body with no recorded error counts as success; an empty string also
			// goes to error.
			if (lastError == null && json != null && json.length() >= 1) {
                success(json);    	 
			}
			else {
				error("Oh wow, a network error!");
			}
	    }		
	}	
}
