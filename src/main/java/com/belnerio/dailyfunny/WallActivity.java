/*
 * Shows the inbox of wall posts kept by MainApplication and routes the user into ShowFunny. Each
 * entry point (onCreate, onNewIntent, onResume, and a return from ShowFunny) first scans the SMS
 * inbox through lookForSms, then moves incoming posts into the inbox and reads it again. When the
 * inbox is empty on launch, a random funny is opened. When it is still empty after ShowFunny
 * returns, the activity finishes. The options menu opens favourites, a random funny or settings,
 * or asks before clearing every post.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerio.dfshared.framework.trac;
import com.belnerio.dfshared.wall.WallAdapter;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostState;
import com.crittercism.app.Crittercism;

import java.util.List;

public class WallActivity extends Activity
{
    private MainApplication application;
    private ListView listView;
    /**
     * Snapshot taken by updateItemList; list positions index into it, so it is replaced every time
     * the adapter is.
     */
    private List<WallPost> posts;
    private TextView title;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	application = (MainApplication) getApplication();
	
	setContentView(R.layout.wall);

	listView = (ListView) findViewById(R.id.list);
	title = (TextView) findViewById(R.id.title);

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		// position indexes posts as the current adapter showed it.
		openItem(position);
	    }
	});
	
	showWallOrItem();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
	super.onNewIntent(intent);
	
	showWallOrItem();
    }

    private void showWallOrItem()
    {
	// Order matters: parsed SMS can add incoming posts, which pushIncomingToInbox then moves into
	// the inbox before its size is checked.
	lookForSms();
	
	application.pushIncomingToInbox();

	trac.e("wall size: " + application.getWallPosts().size());

	// empty inbox, open a random funny
	if (application.getWallPosts().size() < 1)
	{
	    openRandom();
	}
	else if (application.getWallPosts().size() == 1)
	{
	}
    }

    private void openRandom()
    {
	trac.e("going for a random funny");

	Intent showFunny = new Intent(getApplicationContext(), ShowFunny.class);

	final WallPost post = new WallPost();
	// The post carries no real id, only the fixed text "GetNextFunny"; request code 1 is shared
	// with openItem, and onActivityResult does not tell the two apart.
	post.id = "GetNextFunny";

	showFunny.putExtra("post", post);
	startActivityForResult(showFunny, 1);
    }

    private void openItem(int position)
    {
	// Refreshing first keeps posts in step with the inbox before the tapped position is looked up.
	updateItemList();

	final WallPost post = posts.get(position);

	trac.e("going for a specific funny");

	// SEEN, so ShowFunny keeps this post, its sender and source, when the server answers.
	post.state = WallPostState.SEEN;
	Intent showFunny = new Intent(getApplicationContext(), ShowFunny.class);
	showFunny.putExtra("post", post);
	startActivityForResult(showFunny, 1);

	// The post is marked seen by uuid only after ShowFunny is started, and the list is rebuilt so
	// the entry shows its new state.
	application.markItemSeen(post.uuid);
	updateItemList();
    }

    @Override
    public void onResume()
    {
	super.onResume();
	
	// Scanning on every resume picks up SMS that arrived while the activity was in the background.
	lookForSms();
	
	updateItemList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
	// Every result, whatever its codes, rescans and refreshes. For example, after Clear All opens
	// a random funny, the inbox is still empty on return, so the activity finishes.
	lookForSms();
	updateItemList();
	
	if (application.getWallPosts().size() < 1)
	    finish();
    }

    private void updateItemList()
    {
	// Because clearNotification runs here, any refresh of the list also clears the app's
	// notification.
	application.pushIncomingToInbox();

	posts = application.getWallPosts();
	application.clearNotification();

	// For example, three posts give "Inbox: 3 items".
	title.setText("Inbox: " + posts.size() + " items");
	// A new adapter is created on each refresh instead of updating the existing one.
	listView.setAdapter(new WallAdapter(this, posts));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	menu.add(1, 1, 0, "View Faves").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
	{

	    @Override
	    public boolean onMenuItemClick(final MenuItem item)
	    {
		startActivity(new Intent(getApplicationContext(), ImageBrowser.class));
		return true;
	    }
	});

	 menu.add(1, 1, 1, "View Random").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
	 {
	
	     @Override
	     public boolean onMenuItemClick(final MenuItem item)
	     {
		 openRandom();
		 return true;
	     }
	 });
	
	menu.add(1, 1, 2, "Settings").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(final MenuItem item)
	    {
		startActivity(new Intent(getApplicationContext(), Preferences.class));
		return true;
	    }
	});

	 menu.add(1, 1, 3, "Clear All").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
	 {
	
	     @Override
	     public boolean onMenuItemClick(final MenuItem item)
	     {
		 // The dialog can be cancelled. Only the "Yes" button clears every post, then refreshes
		 // the list and opens a random funny, since the inbox is now empty.
		 AlertDialog.Builder builder = new AlertDialog.Builder(WallActivity.this);
    
		 builder.setTitle("Remove all inbox items?");
		 builder.setCancelable(true);
    
		 builder.setNegativeButton("Yes", new DialogInterface.OnClickListener()
		 {
		     @Override
		     public void onClick(DialogInterface dialog, int id)
		     {
			 dialog.cancel();
    
			 application.clearAllWallPosts();
			 updateItemList();
			 openRandom();
		     }
		 });
    
		 builder.setPositiveButton("No", new DialogInterface.OnClickListener()
		 {
		     @Override
		     public void onClick(DialogInterface dialog, int id)
		     {
			 dialog.cancel();
		     }
		 });
    
		 builder.show();
            
            return true;
	     }
	 });

	return super.onCreateOptionsMenu(menu);
    }
    
    // Parses the inbox sms messages received since the last run
    private void lookForSms()
    {
	try
    	{
    	    final String[] PROJECTION = new String[] { "_id", "thread_id", "address", "body" };
    
    	    final int MAX_SMS_TO_PARSE = 20; // don't parse more than this many messages in one run
    	    final int MAX_SMS_TO_FIND = 5; // don't find more than this many matches in one run
    
    	    int parsed_count = 0; // count the messages we parsed this run
    	    int find_count = 0; // count the messages that matches this run
    
    	    Cursor cursor = null;
    
    	    // Stored high-water mark of SMS ids already handled; the query below returns only
    	    // messages above it.
    	    long lastHighestSmsId = application.getLastHighestSmsId();
    
    	    trac.e("lastHighestSmsId: " + lastHighestSmsId);
    
    	    String WHERE_CONDITION = " _id > " + lastHighestSmsId;
    
    	    // Sorted by date, newest first, so the first row handled is the newest message, and
    	    // its id becomes the new mark.
    	    cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), PROJECTION, WHERE_CONDITION, null, "date DESC");
    
    	    if (cursor != null && cursor.getCount() >= 1)
    	    {
    		cursor.moveToFirst();
    
    		do
    		{
    		    final String sms_address = cursor.getString(cursor.getColumnIndex("address"));
    		    final String sms_body = cursor.getString(cursor.getColumnIndex("body"));
    		    final Long sms_id = cursor.getLong(cursor.getColumnIndex("_id"));
    		    final Long sms_thread_id = cursor.getLong(cursor.getColumnIndex("thread_id"));
    
    		    trac.e("sms address: " + sms_address + " id: " + sms_id + " thread_id: " + sms_thread_id);
    
    		    // -1 means no id is stored yet, as after an upgrade (FirstRun stores at least 0). The
    		    // newest message's id is recorded and nothing is parsed, so older messages are never
    		    // picked up.
    		    if (lastHighestSmsId == -1)
    		    {
    			trac.e("upgrade not looking for old sms on start");
    			application.setLastHighestSmsId(sms_id);
    			break; // no stored id yet, just don't look for any old sms
    		    }
    		    else if (sms_id <= lastHighestSmsId)
    		    {
    			// The query already excludes these ids, so this is a second stop on the same
    			// condition.
    			trac.e("parsed all sms since last time");
    			break;
    		    }
    		    else
    		    {
    			// The mark is raised to the first message's id before anything is parsed. For
    			// example, with 30 new messages the caps stop the loop after 20, the mark jumps to
    			// the newest id, and the 10 oldest are never reached on a later run.
    			if (parsed_count == 0)
    			    application.setLastHighestSmsId(sms_id);
    
    			// Only messages that parseSms reports as matching count toward MAX_SMS_TO_FIND.
    			final Boolean result = application.parseSms(sms_address, sms_body, false);
    
    			if (result)
    			{
    			    find_count++;
    			}
    
    			parsed_count++;
    
    			if (parsed_count >= MAX_SMS_TO_PARSE || find_count >= MAX_SMS_TO_FIND)
    			{
    			    break;
    			}
    		    }
    		} while (cursor.moveToNext());
    	    }
    	    if (cursor != null)
    		cursor.close();
    	}
    	catch (Exception e)
    	{
    	    // Any exception from the query or the parsing is reported to Crittercism, and the scan
    	    // ends for this run.
    	    Crittercism.logHandledException(e);
    	}
    }
}
