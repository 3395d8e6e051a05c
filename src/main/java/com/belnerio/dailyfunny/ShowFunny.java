/*
 * Shows one funny image at a time. It gets a post from the launching intent or from the server,
 * downloads and scales its picture, and lets the user rate, save, share or move on. Control runs
 * from onCreate or getAnotherRandomFunny into getFunnyObjectFromServer, then through either the
 * GrabURL task or the application's cache into getFunnyObjectFromServerSuccess and
 * processFunnyObject. From there it goes to downloadImage, DownloadImageTask and
 * imageLoadComplete, which shows the buttons that fit the post's state. The current post, the
 * decoded bitmap and the progress dialog are fields shared by these steps and by both background
 * tasks. Button handlers send fire-and-forget requests to the server, record ratings in the
 * application object, and then either fetch another random post in place or finish when the
 * application still holds queued posts.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belnerio.dailyfunny.bonus.AdManager;
import com.belnerio.dfshared.RecentFunnies;
import com.belnerio.dfshared.framework.ContactLib;
import com.belnerio.dfshared.framework.ImageLib;
import com.belnerio.dfshared.framework.ImageViewTouchListener;
import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.ServerAlert;
import com.belnerio.dfshared.framework.ServerAlertDialog;
import com.belnerio.dfshared.framework.trac;
import com.belnerio.dfshared.sms.LastShared;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;
import com.belnerio.dfshared.wall.WallPostRating;
import com.belnerio.dfshared.wall.WallPostState;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Instance fields carry state across the asynchronous steps: each new fetch replaces post, and
 * each download first clears and then replaces bitmap.
 */
public class ShowFunny extends Activity {

	/**
	 * Application object that supplies the user id, version, wall post queues, next-funny cache,
	 * preferences and event tracking used throughout this screen.
	 */
	private MainApplication application;
	/**
	 * Written by DownloadImageTask on its background thread, then read on the UI thread by
	 * imageLoadComplete and centerImage; null there means no picture arrived.
	 */
	private Bitmap bitmap; // Bitmap version of funny
	/**
	 * Reused while it is showing; DownloadImageTask sets its maximum and progress from the
	 * download's content length.
	 */
	private ProgressDialog progressDialog; // Progress Dialog for downloads
	private WallPost post; // Funny Post object
	/**
	 * Used as the title of the failure dialog in imageLoadComplete; it falls back to a generic
	 * text when no reason is passed in.
	 */
	private String lastImageDownloadError; // String reason for last failed
											// download
	private String USER_GUID = "unknown"; // User Guid String
	/**
	 * Incremented once for each image this screen displays successfully.
	 */
	private int funnyCount = 0; // Number of funnies user has seen
	/**
	 * Set true by the hah handler and false by the nah handler.
	 */
	private boolean lastWasHah = false;
	private DownloadImageTask downloadImageTask; // Bitmap download task
	/**
	 * Reset to zero by hah and nah. When it reaches MAX_SKIP_FOR_NOTICE, the skip notice is
	 * offered and the count starts again; for example, five skips in a row with no rating show the
	 * notice on the fifth.
	 */
	private int skipCount = 0; // Number of funnies skipped since last hah/nah
	private static final int MAX_SKIP_FOR_NOTICE = 5; // Number of skipped
														// funnies before
														// notification appears
	private boolean checkForAlreadySeen = false; // Are we checking for
													// already seen?
	private AdManager adManager;

	// =================================================================================================
	// Lifecycle Stuff

	/**
	 * On create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trac.e("onCreate");
		setContentView(R.layout.funny);

		// hide the video view
		VideoView myVideoView = (VideoView) this.findViewById(R.id.video);
		// The video view is hidden for every post; only the image view is used here.
		myVideoView.setVisibility(View.GONE);
		// Buttons, ad holders, image and title start hidden or empty, and stay that way until
		// imageLoadComplete succeeds or a dialog replaces them.
		resetLayout();

		application = (MainApplication) this.getApplication(); // MainApplication
																// instance
		post = (WallPost) this.getIntent().getSerializableExtra("post"); // WallPost
																			// passed
																			// in
																			// intent
		USER_GUID = application.getId();
		// Gets the analytics singleton for this context; the returned instance is not stored.
		GoogleAnalytics.getInstance(this);

		// The ad manager must exist before any fetch starts, because recordServe, centerImage and
		// imageLoadComplete all call it.
		adManager = new AdManager(this);
		adManager.setHolder((LinearLayout) findViewById(R.id.adHolderTop),
				(LinearLayout) findViewById(R.id.adHolderBottom));

		// Three starting cases. With no post, nothing is fetched and the screen stays blank. A
		// post without a url, such as one carrying only a share id or a server id, is resolved by
		// the server first. A post with a url goes straight to processing and download.
		if (post == null) { // Post was not passed in via intent
			trac.e("post is null");
		} else if (post.url == null) { // Post is missing a URL and must be
										// fetched from server
			this.getFunnyObjectFromServer();
		} else {
			// A complete post was passed in via intent
			this.processFunnyObject();
		}
	}

	/**
	 * Reset layout and hide buttons
	 */
	private void resetLayout() {
		((ImageButton) this.findViewById(R.id.hah)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.nah)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.skip)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.save)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.share)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.facebook)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.more)).setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.adHolderTop)).setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.adHolderBottom)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.image)).setImageDrawable(null);
		((TextView) findViewById(R.id.title)).setText("");
	}

	/**
	 * Get another funny from server, reuse request
	 */
	private void getAnotherRandomFunny() {
		// A fresh placeholder with the GetNextFunny id makes getFunnyObjectFromServer request the
		// next random post and allows the cache. The already-seen flag set below makes
		// processFunnyObject test the response against recently shown random posts.
		post = new WallPost();
		post.id = "GetNextFunny";
		// reset variables overwritten on first load
		checkForAlreadySeen = true;
		adManager.setEnableAds(true);
		getFunnyObjectFromServer();		
	}	
	
	/**
	 * On orientation change
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		trac.e("onConfigurationChanged");
		// Landscape hides the action bar and the banner ad; portrait brings both back.
		// NoSuchMethodError is caught for platform levels that lack getActionBar.
		if (this.isLandscape()) {
			try {
				this.getActionBar().hide();
			} catch (NoSuchMethodError e) {
				/* ignore, on old api version */
			}
			adManager.hideBannerAd();
		} else {
			try {
				this.getActionBar().show();
			} catch (NoSuchMethodError e) {
				/* ignore, on old api version */
			}
			adManager.resumeBannerAd();
		}
		// The image matrix must be recomputed, because centerImage's target rectangle depends on
		// the current orientation and on whether banner space is visible.
		centerImage();
	}

	/**
	 * On back button pressed
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the history only when that preference is on and both the wall post queue and
		// the pending queue are empty. In that case history is started on top of this screen,
		// which stays alive. Otherwise the screen finishes. Either way the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (application.historyOnBackButton() && application.getWallPosts().size() <= 0	&& application.getPendingWallPosts().size() <= 0) {
				this.showHistory();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time it is prepared. Every item shares group 1 and
		// id 1, so items are told apart only by their listeners and ordered by the third argument.
		menu.clear();
		MenuItem item;
		item = menu.add(1, 1, 0, "View Faves");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(getApplicationContext(),
						ImageBrowser.class));
				return true;
			}
		});
		item = menu.add(1, 1, 1, "Add To Faves");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				saveToFavorites(true);
				return true;
			}
		});
		item = menu.add(1, 1, 2, "History");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (post.state == WallPostState.HISTORY) {
					// if this is history, just treat like back button
					finish();
				} else
					showHistory();
				return true;
			}
		});
		item = menu.add(1, 1, 3, "Settings");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(getApplicationContext(),
						Preferences.class));
				return true;
			}
		});
		// Exit only brings the home screen to the front; this activity is not finished.
		item = menu.add(1, 1, 4, "Exit");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return true;
			}
		});
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On destroy
	 */
	@Override
	protected void onDestroy() {
		// adManager is set to null here so that the delayed retry posted by
		// wasRandomPostAlreadySeen can tell that this screen has been destroyed.
		adManager.destruct();
		adManager = null;
		bitmap = null;
		// Clears background drawable callbacks and detaches every child of the root layout,
		// walking the tree recursively.
		unbindDrawables(findViewById(R.id.funnyView));
		System.gc(); // run garbage collector
		Runtime.getRuntime().gc(); // run garbage collector
		super.onDestroy();
	}

	/**
	 * Show Progress Dialog
	 */
	private void showProgressDialog() {
		try {
			// A new dialog is created only when none is showing, so the fetch and the following
			// download share one dialog. The horizontal style lets DownloadImageTask show byte
			// progress. Failures to show, for example after the window has gone, are logged and
			// ignored.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(application.getDownloadSlang());
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
			}
		} catch (Exception e) {
			trac.e("showProgressDialog exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Hide Progress Dialog
	 */
	private void hideProgressDialog() {
		// Does nothing when no dialog was ever created or it is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Is view orientation landscape
	 */
	private boolean isLandscape() {
		return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Show History
	 */
	private void showHistory() {
		startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
	}

	/**
	 * Go home
	 */
	private void home() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * Unbind Drawables
	 */
	private void unbindDrawables(View view) {
		// Children are unbound depth first before their parent group removes them.
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	// =================================================================================================
	// GetFunnyObjectFromServer

	/**
	 * Get Funny Object from Server
	 */
	private void getFunnyObjectFromServer() {
		// With no connectivity the request goes straight to the error dialog, whose Retry calls
		// this method again.
		if (NetworkLib.isNetworkAvailable(this)) {
			this.showProgressDialog();
			// The ck timestamp changes on every call, so no two request URLs are identical.
			String requestStart = "?v="
					+ application.getVersion()
					+ "&userGuid=" + USER_GUID + "&ck=" + (new Date()).getTime();
			String url = getString(R.string.SERVER_BASE_URL)
					+ "/Client/GetNextFunnies" + requestStart;
			boolean isGetNextFunny = true;
			// The URL is chosen in order. A share id selects PickupShare, even if an id is also
			// set. Otherwise a real id selects GetFunny. A null post or the GetNextFunny
			// placeholder keeps GetNextFunnies.
			if (post != null) {
				if (post.smsId != null) {
					isGetNextFunny = false;
					url = getString(R.string.SERVER_BASE_URL)
							+ "/Client/PickupShare" + requestStart
							+ "&shareGuid=" + post.smsId;
				} else if (post.id != null && !post.id.equals("GetNextFunny")) {
					// Get this specific funny
					isGetNextFunny = false;
					url = getString(R.string.SERVER_BASE_URL)
							+ "/Client/GetFunny" + requestStart + "&DFGuid="
							+ post.id;
				}
			}
			String cachedJson = null;
			// Only next-funny requests may come from the application's cache; specific posts and
			// shares always go to the network.
			if (isGetNextFunny) {
				// Only bother checking cache if it is a get next url
				cachedJson = application.getNextFunnyJsonFromCache();
			}
			if (cachedJson != null) {
				trac.e("using cache for next funny...");
				// A cache hit is handled synchronously, before this method returns. The progress
				// dialog shown above stays up until the image download ends.
				this.getFunnyObjectFromServerSuccess(cachedJson);
			} else {
				trac.e(url);
				// GrabURL fetches on a background thread and reports back through its
				// onPostExecute on the UI thread.
				new GrabURL().execute(url);
			}
		} else {
			this.getFunnyObjectFromServerError("Network not available!");
		}
	}

	/**
	 * Server call was successful
	 * 
	 * @param data
	 *            JSON response
	 */
	public void getFunnyObjectFromServerSuccess(String data) {

		WallPost item;
		try {
			// Any parse failure goes to the error dialog, whose Retry repeats the whole request.
			item = application.getItemFromJson(data);
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
			trac.f("json parse error: " + ex.getMessage());
			ex.printStackTrace();
			this.getFunnyObjectFromServerError("Error parsing response");
			return;
		}

		// The branch depends on post.state. A non-NEW post is updated in place, so fields such as
		// from, state, rating and sender number survive. Otherwise the server's item replaces the
		// post. The placeholder from getAnotherRandomFunny therefore takes whichever branch
		// WallPost's default state selects.
		if (post != null && post.state != WallPostState.NEW) {
			// Update the post with the server response
			post.title = item.title;
			post.url = item.url;
			post.id = item.id; // update with id assigned by server

			// With the share id cleared, any later request for this post uses GetFunny with the
			// server id instead of PickupShare.
			post.smsId = null; // clear the share id
			trac.e("Post id: " + item.id);
			// Posts opened from favorites go back to the caller as RESULT_OK with the filled-in
			// post, and no image is downloaded here.
			if (post.from == WallPostFrom.FAVORITES) {
				/*
				 * don't do any processing, just send back to caller
				 */
				Intent result = new Intent();
				result.putExtra("post", post);
				this.setResult(RESULT_OK, result);
				this.finish();
			} else {
				this.processFunnyObject();
			}
		} else {
			// Post was not passed in or is new, indicating that this
			// was a get next funny
			item.from = WallPostFrom.RANDOM;
			post = item;
			this.processFunnyObject(); // Process as an incoming post
		}
	}

	/**
	 * Server error occurred when getting funny
	 * 
	 * @param lastError
	 *            title shown in the error dialog
	 */
	public void getFunnyObjectFromServerError(String lastError) {
		// The dialog title is the reason passed in. Retry reruns the whole request, including the
		// URL choice and the cache check. Cancel leaves the screen as it is. Exceptions while
		// building the dialog, for example after the activity has gone, are only logged.
		this.hideProgressDialog();
		try {
			Toast.makeText(ShowFunny.this, "Error, try again later.",
					Toast.LENGTH_LONG).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
			builder.setTitle(lastError);
			builder.setCancelable(true);
			builder.setNegativeButton("Retry",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
							getFunnyObjectFromServer();
						}
					});
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			builder.show();
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
	}

	// =================================================================================================
	// ProcessFunnyObject

	/**
	 * Process the return from getFunnyObjectFromServer
	 */
	private void processFunnyObject() {
		// The two reserved ids are handled before the already-seen check and before history is
		// updated, so these posts never reach the history or the image download.
		if (post.id != null) {
			if (post.id.equals("00000000")) {
				// All server messages have an id of 00000000
				this.hideProgressDialog();
				this.showServerMessage();
				return; 
			} else if (post.id.equals("00000001")) {
				// Application needs to be upgraded
				this.hideProgressDialog();
				this.promptAppUpgrade();
				return; 
			}
		}
		// The flag is cleared before the check, so only the first response after
		// getAnotherRandomFunny is tested; each retry sets it again.
		if (checkForAlreadySeen) {
			checkForAlreadySeen = false;
			if (wasRandomPostAlreadySeen()) {
				// This random post was already seen
				// wasRandomPostAlreadySeen() will handle triggering another
				// funny
				return;
			}
		}
		checkForAlreadySeen = false;
		// Everything is okay
		application.addHistory(post);
		this.loadFunnyImage();
	}

	/**
	 * Was random post already seen
	 */
	private boolean wasRandomPostAlreadySeen() {
		boolean result;
		// RecentFunnies returns a consecutive repeat count for this id, and 0 is treated as not
		// seen recently.
		int consecutiveFail = RecentFunnies.getInstance().addRecentRandom(
				post.id);
		if (consecutiveFail == 0) {
			result = false;
		} else {
			trac.e("this post was already seen!");
			application.trackEvent("alreadySeen",
					"count_" + String.valueOf(consecutiveFail), USER_GUID, 1L);

			// A repeat still counts as served, so it is reported to the server before it is
			// discarded.
			this.recordServe(); // record the serve

			// Counts 1 through 9 schedule another random fetch half a second later. At a count of
			// 10 or more, RecentFunnies' counter is cleared and the user is asked whether to try
			// again.
			if (consecutiveFail < 10) {
				// Trigger get another random funny after a delay, unless the screen was
				// destroyed meanwhile
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (adManager != null)
							getAnotherRandomFunny();
					}
				}, 500); // delay .5 seconds
				result = true; // true means came back to already seen

			} else {
				// This happened a lot, something must be wrong
				// 10+ consecutive already seen was a lot... probably a problem
				RecentFunnies.getInstance().clearConsecutiveFailCount();
				application.trackEvent("alreadySeen", "alert", USER_GUID, 1L);
				// No download will follow, so the fetch's progress dialog is dismissed here. The
				// question dialog cannot be dismissed with back; one of its buttons must be
				// chosen.
				this.hideProgressDialog();
				String message = "Could not find more funnies you haven't seen.  This could be caused by network conditions or server error.";
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setNegativeButton("Try Again",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								getAnotherRandomFunny();
							}
						});
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
				builder.show();
				result = true; // true means came back already seen
			}
		}
		return result;
	}

	/**
	 * Results from activities started here are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * Show message from server
	 */
	private void showServerMessage() {
		// All buttons are hidden, so only the message dialog is on screen. Exit goes to the home
		// screen and closes this one; Cancel leaves an empty screen.
		this.resetLayout();
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
		builder.setMessage(post.title);
		builder.setCancelable(true);
		builder.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						home();
						finish();
					}
				});
		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		builder.show();

	}

	/**
	 * Prompt user about upgrading app
	 */
	private void promptAppUpgrade() {
		// Uses the same blank layout as server messages. Ok opens the store listing through the
		// market scheme, and both choices are tracked as events.
		this.resetLayout();
		String title = "DailyFunny is out of date.  Visit the Play Store to update.";
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
		builder.setMessage(title);
		builder.setCancelable(true);
		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						application.trackEvent("upgradePrompt", "cancel",
								USER_GUID, 1L);
					}
				});
		builder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						application.trackEvent("upgradePrompt", "ok",
								USER_GUID, 1L);
						final String appPackageName = "com.belnerio.dailyfunny";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ appPackageName));
						startActivity(intent);
					}
				});
		builder.show();

	}

	// ===============================================================================================
	// LoadFunnyImage

	/**
	 * Download and display the image
	 */
	private void loadFunnyImage() {
		downloadImage();
	}

	/**
	 * Download image from url from server
	 */
	private void downloadImage() {
		// Garbage collection is requested before the in-memory buffer and bitmap for the new image
		// are allocated.
		System.gc(); // run garbage collector
		Runtime.getRuntime().gc(); // run garbage collector

		this.showProgressDialog();
		// A failed download must not leave the last funny's picture behind for imageLoadComplete.
		bitmap = null;
		((ImageView) findViewById(R.id.image)).setImageDrawable(null);
		// A new task object is created each time, because an AsyncTask instance can run only once.
		// Retry in imageLoadComplete comes back here with the same post.url.
		downloadImageTask = new DownloadImageTask();
		downloadImageTask.execute(post.url);
	}

	/**
	 * Record serve event
	 */
	private void recordServe() {
		
		// liked is always false here; the hah and nah handlers send the actual rating through
		// MarkItem.
		String url = getString(R.string.SERVER_BASE_URL)
				+ "/Client/RecordServe?userGuid=" + USER_GUID + "&v="
				+ application.getVersion()
				+ "&DFGuid=" + post.id + "&liked=false&ck="
				+ (new Date()).getTime();
		// Ad impression arguments are optional. Any failure while getting them is logged, and the
		// serve is still sent without them.
		try {
			String adImpression = this.adManager.getImpressionTrackingArgs(application.getBonus());
			if (adImpression != null) {
				url += adImpression;
			}
		} catch (Exception ex) {
			trac.e("ShowFunny.recordServe exception: " + ex.getMessage());
			ex.printStackTrace();
		}
		// The response is not read.
		NetworkLib.BlindGet(url);
	}

	/**
	 * Image loading is complete
	 * 
	 * @param saveCache
	 *            only logged
	 * @param lastError
	 *            reason for a failed download
	 */
	private void imageLoadComplete(Boolean saveCache, String lastError) {
		trac.e("XXX imageLoadComplete saveCache: " + saveCache);
		lastImageDownloadError = (lastError == null) ? "Image Load Failed" : lastError;
		// A serve is recorded whether or not the picture arrived.
		this.recordServe();
		this.hideProgressDialog();
		// Retry downloads the same url again, and Next behaves like the More button.
		if (bitmap == null) {
			// Show the reason for failed download
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
				builder.setTitle(lastImageDownloadError);
				builder.setCancelable(true);
				builder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								downloadImage();
							}
						});
				builder.setPositiveButton("Next",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								moreButtonClicked(null);
							}
						});
				builder.show();
			} catch (Exception ex) {
				Crittercism.logHandledException(ex);
			}

		} else {
			// clear the last share
			LastShared.getInstance().clearLastShared();

			// History entries were rated earlier, so they get save, share and more. New posts get
			// hah, nah and, when enabled, skip; share and more appear later through switchButtons.
			if (post.state == WallPostState.HISTORY) {
				((ImageButton) this.findViewById(R.id.hah)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.nah)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.skip)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.save)).setVisibility(View.VISIBLE);
				((ImageButton) this.findViewById(R.id.share)).setVisibility(View.VISIBLE);
				((ImageButton) this.findViewById(R.id.more)).setVisibility(View.VISIBLE);
			} else {
				((ImageButton) this.findViewById(R.id.share)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.facebook)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.more)).setVisibility(View.GONE);
				((ImageButton) this.findViewById(R.id.hah)).setVisibility(View.VISIBLE);
				((ImageButton) this.findViewById(R.id.nah)).setVisibility(View.VISIBLE);
				((ImageButton) this.findViewById(R.id.save)).setVisibility(View.GONE);
				if (application.isSkipEnabled()) {
					((ImageButton) this.findViewById(R.id.skip)).setVisibility(View.VISIBLE);
				}
			}
			application.trackEvent("funny", "seen", USER_GUID, 1L);
			funnyCount++;
			// The ad manager is given the application's bonus after each funny that is shown.
			adManager.processBonus(application.getBonus());
			ImageView imageView = (ImageView) this.findViewById(R.id.image);
			// The bitmap must be on the view before centerImage runs, because centerImage sizes
			// the matrix from it.
			imageView.setImageBitmap(bitmap);
			centerImage();
			this.updateTitle();

			// show server alert if needed
			if (application.hasServerAlert()) {
				trac.e("showing server alert");
				ServerAlert alert = application.getServerAlert();
				application.clearServerAlert();
				new ServerAlertDialog(ShowFunny.this, alert);
			}
		}
	}

	/**
	 * Fits the bitmap into the free screen area with ScaleToFit.CENTER, which keeps the aspect
	 * ratio and centers the image. Example in portrait at density 2.0 with banner space visible on
	 * a 1080x1920 display: extraSpace is 125+60=185, heightAdjust is 370 and topMargin is 40,
	 * giving a rectangle from (0,40) to (1080,1550). In landscape at the same density, only 50
	 * pixels are trimmed from the bottom.
	 */
	private void centerImage() {
		if (bitmap == null) {
			trac.e("ShowFunny.centerImage bitmap is null");
		} else {
			try {
				ImageView imageView = (ImageView) findViewById(R.id.image);
				Matrix m = imageView.getImageMatrix();

				RectF drawableRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				float density = this.getResources().getDisplayMetrics().density;
				trac.e("density: " + density);

				RectF viewRect;
				if (this.isLandscape()) {
					trac.e("landscape");

					Display container = getWindowManager().getDefaultDisplay();
					int heightAdjust = Math.round(25 * density);
					viewRect = new RectF(0, 0, container.getWidth(), container.getHeight() - heightAdjust);

				} else {
					trac.e("not landscape");

					Display container = getWindowManager().getDefaultDisplay(); 
					int extraSpace = 125; // extra space for buttons
					if (adManager.isBannerSpaceVisible()) {
						// add space for bottom ad if available
						extraSpace += 60;
					}
					
					int topMargin = Math.round(20 * density); // top offset
					int heightAdjust = Math.round(extraSpace * density);
					trac.e("topMargin: " + topMargin + " heightAdjust: " + heightAdjust);
					viewRect = new RectF(0, topMargin, container.getWidth(), container.getHeight() - heightAdjust);
				}

				m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

				imageView.setImageMatrix(m);
				// A new touch listener is attached each time, bound to the view that now holds the
				// new matrix.
				imageView.setOnTouchListener(new ImageViewTouchListener(imageView));

			} catch (Exception ex) {
				// On failure the exception is logged and the image keeps whatever matrix it had.
				Crittercism.logHandledException(ex);
			}
		}
	}

	// =================================================================================================
	// Button Handlers

	/**
	 * Hah button clicked
	 */
	public void hahButtonClicked(View view) {
		skipCount = 0; // reset the skip count
		lastWasHah = true;
		application.trackEvent("button", "hah", USER_GUID, 1L);
		application.trackScreenView("Hah");
		String url = getString(R.string.SERVER_BASE_URL)
				+ "/Client/MarkItem?userGuid=" + USER_GUID + "&v="
				+ application.getVersion()
				+ "&DFGuid=" + post.id + "&liked=true&ck="
				+ (new Date()).getTime();
		// Sends the positive rating to the server without waiting for a reply.
		NetworkLib.BlindGet(url);

		post.rating = WallPostRating.HAH;
		application.recordRating(post);
		this.switchButtons();

		// switchButtons hides the save button, so this must run after it. With auto-save on, the
		// image is saved without a toast and the save button stays hidden.
		if (application.saveFavorites()) {
			/* save the image to favorites */
			this.saveToFavorites(false);
		} else {
			((ImageButton) this.findViewById(R.id.save)).setVisibility(View.VISIBLE);
		}

		// Both checks run on every hah, so both prompts can open from a single tap.
		if (application.showRatingPrompt()) {
			this.showRatingPrompt();
		}

		if (application.showFacebookPrompt()) {
			this.showFacebookPrompt();
		}

	}

	/**
	 * Save button clicked
	 */
	public void saveButtonClicked(View view) {
		// On a failed save the button stays visible, so the user can try again.
		if (this.saveToFavorites(true)) {
			((ImageButton) this.findViewById(R.id.save)).setVisibility(View.GONE);
		}
	}

	/**
	 * Show rating prompt
	 */
	private void showRatingPrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
		// The app icon is decoded and scaled to 75x75 pixels for the dialog icon.
		builder.setIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon), 75, 75, false)));
		builder.setTitle("A little help, please?");
		builder.setMessage("If you like DailyFunny, please take a minute to give it a good rating.");
		// Not cancelable, so one button must be chosen. Only Sure calls agreedToRatingPrompt;
		// after No Thanks, whether the prompt comes back is decided by showRatingPrompt.
		builder.setCancelable(false);
		builder.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						application.trackEvent("rating", "no", USER_GUID, 1L);
					}
				});
		builder.setNegativeButton("Sure",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						// set rating prompt to already seen so that the user
						// isn't nagged
						application.agreedToRatingPrompt();
						application.trackEvent("rating", "yes", USER_GUID, 1L);
						final String appPackageName = "com.belnerio.dailyfunny";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ appPackageName));
						startActivity(intent);
					}
				});
		builder.show();
		// The prompt event is tracked as soon as the dialog is shown, whatever the answer.
		application.trackEvent("rating", "prompt", USER_GUID, 1L);
	}

	/**
	 * Show facebook prompt
	 */
	private void showFacebookPrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
		builder.setIcon(new BitmapDrawable(getResources(), Bitmap
				.createScaledBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon), 75, 75, false)));
		builder.setTitle("A little help, please?");
		builder.setMessage("If you like DailyFunny, please take a minute to share it on facebook.");
		// Neither button records agreement here, so repeats depend only on showFacebookPrompt.
		builder.setCancelable(false);
		builder.setPositiveButton("No Thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						application.trackEvent("fbprompt", "no", USER_GUID, 1L);
					}
				});
		builder.setNegativeButton("Sure",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						application.trackEvent("fbprompt", "yes", USER_GUID, 1L);
						try {
							// Shares a fixed app link, not the current post; the link is
							// URL-encoded as the u parameter of the Facebook sharer.
							String encodedUrl = URLEncoder.encode("http://www.jokehub.example/FbAppShare", "UTF-8");
							String url = "http://www.facebook.com/sharer/sharer.php?u=" + encodedUrl; 
							trac.e("facebook share " + url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							
						} catch (Exception ex) {
							trac.e("fb share exception: " + ex.getMessage());
							ex.printStackTrace();
						}

					}
				});
		builder.show();
		application.trackEvent("fbprompt", "prompt", USER_GUID, 1L);
	}

	/**
	 * Save funny to gallery
	 */
	private boolean saveToFavorites(Boolean toast) {
		// The bitmap is taken from the ImageView rather than from the bitmap field. A missing
		// drawable or a drawable of another type throws; the exception is logged and the result
		// stays false. The saved name combines a fixed prefix with post.id.
		Boolean result = false;
		ImageView image = (ImageView) this.findViewById(R.id.image);
		try {
			Bitmap sourceBitmap = ((BitmapDrawable) image.getDrawable())
					.getBitmap();
			result = ImageLib.saveImageToGallery(this, sourceBitmap,
					"/DailyFunny/", "DailyFunny_" + post.id, true);
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
		// The hah auto-save path passes false, so it saves without a toast.
		if (toast) {
			if (result) {
				Toast.makeText(getApplicationContext(),
						"Added to Favorites", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Save Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * Nah button clicked
	 */
	public void nahButtonClicked(View view) {
		skipCount = 0; // reset the skip count
		lastWasHah = false;
		application.trackEvent("button", "nah", USER_GUID, 1L);
		application.trackPageView("Nah");
		String url = getString(R.string.SERVER_BASE_URL)
				+ "/Client/MarkItem?userGuid=" + USER_GUID + "&v="
				+ application.getVersion()
				+ "&DFGuid=" + post.id + "&liked=false&ck="
				+ (new Date()).getTime();

		NetworkLib.BlindGet(url);

		post.rating = WallPostRating.NAH;
		application.recordRating(post);
		// Unlike hah, nah offers no save and no prompts; it only swaps to the share and more
		// buttons.
		this.switchButtons();
	}

	/**
	 * Share button clicked
	 */
	public void shareButtonClicked(View view) {
		application.trackEvent("button", "share", USER_GUID, 1L);
		Intent shareIntent;
		// Shares a plain-text link built from the post id, not the image itself.
		String uriToImage = "http://api.jokehub.example/Funny/" + post.id;

		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, uriToImage);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent,
				getResources().getText(R.string.send_to)));
	}

	/**
	 * More button clicked
	 */
	public void moreButtonClicked(View view) {
		// Both this button and the Next choice in the download failure dialog go through
		// moreOrSkip.
		this.moreOrSkip();
	}

	/**
	 * Skip button clicked
	 */
	public void skipButtonClicked(View view) {
		application.trackEvent("button", "skip", USER_GUID, 1L);
		application.trackPageView("Skip");
		this.moreOrSkip();
		// The counter grows after moreOrSkip even when that call finishes this screen. Each new
		// ShowFunny starts at zero, so only skips made on one screen accumulate.
		skipCount++;
		if (skipCount >= MAX_SKIP_FOR_NOTICE) {
			skipCount = 0; // reset skip count
			application.trackEvent("button", "skip5", USER_GUID, 1L);
			this.showSkipNotice();
		}
	}

	/**
	 * Show skip notice
	 */
	private void showSkipNotice() {
		// The checkbox is read only when Ok is pressed; dismissing the dialog with back leaves the
		// disclaimer enabled.
		if (application.showSkipDisclaimer()) {
			// show skip notice
			final View checkBoxView = View.inflate(this, R.layout.checkbox, null);
			CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
			checkBox.setChecked(false);
			checkBox.setText(" Don't show this again.");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShowFunny.this);
			builder.setMessage("Please try to use the hah or nah buttons.  They help determine which funnies you get next.")
					.setIcon(R.drawable.icon).setView(checkBoxView)
					.setCancelable(true)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
							if (checkBox.isChecked()) {
								// check if dont show again is checked
								application.disableSkipDisclaimer();
								application.trackEvent("button", "skipDisabled", USER_GUID, 1L);
							}
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

	private void moreOrSkip() {
		// With both queues empty, another random post is fetched into this same screen. Otherwise
		// the image is cleared and the screen finishes, returning to the previous one.
		if (application.getWallPosts().size() <= 0
				&& application.getPendingWallPosts().size() <= 0) {
			this.getAnotherRandomFunny();
		} else {
			ImageView image = (ImageView) this.findViewById(R.id.image);
			image.setImageDrawable(null);
			this.finish(); // finish() = done with this image
		}
	}

	// =================================================================================================
	// GUI Update Functions

	/**
	 * Hah or nah was clicked, switch to sharing buttons
	 */
	private void switchButtons() {
		((ImageButton) this.findViewById(R.id.hah)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.nah)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.skip)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.save)).setVisibility(View.GONE);
		((ImageButton) this.findViewById(R.id.share)).setVisibility(View.VISIBLE);
		((ImageButton) this.findViewById(R.id.more)).setVisibility(View.VISIBLE);

	}

	/**
	 * Update the title
	 */
	private void updateTitle() {
		TextView titleView = ((TextView) findViewById(R.id.title));

		// When the post carries a non-empty sender number, the title is prefixed with that
		// contact's name, giving "[From name] title".
		if (post.fromPhoneNumber != null && post.fromPhoneNumber.length() > 0) {
			ContactLib.ContactInfo contactInfo = ContactLib.getContactInfoFromNumber(this, post.fromPhoneNumber);
			titleView.setText("[From " + contactInfo.name + "] " + post.title);
		} else {
			titleView.setText(post.title);
		}
	}
	
	/**
	 * Opens the Facebook sharer with a link to this post. UTF-8 is a charset every Java platform
	 * must support, so the catch only handles the checked exception.
	 */
	public void facebookButtonClicked(View v) {
		trac.e("facebook button clicked!");
		application.trackEvent("button", "fbsharemain", application.getId(), 1L);
		try {
			String encodedUrl = URLEncoder.encode("http://api.jokehub.example/Funny/" + post.id, "UTF-8");
			String url = "http://www.facebook.com/sharer/sharer.php?u=" + encodedUrl; 
			trac.e("facebook share " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			Crittercism.logHandledException(e);
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
		}		
	}

	// =================================================================================================
	// AsyncTasks

	/**
	 * This class is used when fetching a funny object from the server
	 */
	private class GrabURL extends AsyncTask<String, Void, String> {
		/**
		 * Set only when the request throws. Its text is logged but not shown, because
		 * onPostExecute passes a fixed title.
		 */
		private String lastError = null;

		protected void onPostExecute(String dataString) {
			// A thrown exception, a null body and an empty body are all reported as the same
			// network error.
			if (this.lastError != null || dataString == null
					|| dataString.length() < 1) {
				getFunnyObjectFromServerError("Oh wow, a network error!");
			} else {
				getFunnyObjectFromServerSuccess(dataString);
			}
		}

		@Override
		protected String doInBackground(String... url) {
			String data = null;
			try {
				// Runs on the background thread; the result reaches onPostExecute as its argument.
				data = NetworkLib.getString(url[0]);
			} catch (Exception e) {
				Crittercism.logHandledException(e);
				if (e != null) {
					this.lastError = e.getMessage();
				}
				if (lastError != null) {
					trac.f("GetFunny http Exception: " + this.lastError);
				} else {
					trac.f("GetFunny http Exception: null");
				}
			}
			return data;
		}
	}

	/**
	 * This class is run to fetch bitmaps from the server, updating the
	 * progress dialog while downloading
	 */
	private class DownloadImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Becomes the failure dialog's title and stays null after a successful download.
		 */
		String lastError = null;

		/**
		 * Always returns null; results reach the UI thread through the shared bitmap field and
		 * lastError.
		 */
		protected String doInBackground(String... urlStrings) {
			try {
				trac.e("Downloading URL: " + urlStrings[0]);
				URL url = new URL(urlStrings[0]);

				URLConnection connection = url.openConnection();
				// Allows 10 seconds to connect and 15 seconds between reads.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(10000);
				connection.connect();
				int fileLength = connection.getContentLength();

				// An unknown length, reported as -1, switches the dialog to indeterminate instead
				// of a byte count.
				if (fileLength > 0) {
					progressDialog.setMax(fileLength);
					trac.e("File length: " + fileLength);
				} else {
					progressDialog.setIndeterminate(true);
				}

				InputStream input = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream outputImageData = new ByteArrayOutputStream();

				int count;
				byte data[] = new byte[1024];
				long total = 0;
				trac.e("loading image data");
				// Reads the whole response into memory in 1024-byte chunks, updating progress only
				// when the length is known.
				while ((count = input.read(data, 0, data.length)) != -1) {
					total += count;
					outputImageData.write(data, 0, count);
					if (fileLength > 0) {
						progressDialog.setProgress((int) total);
					}
				}
				input.close();
				trac.e("image data load complete");

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				// Downsamples by file size. Up to 600000 bytes, the image decodes at full size.
				// Above that, the integer quotient by 300000 is used, raised to the next even
				// number when odd. For example, 700000 gives 2, 900000 gives 3 raised to 4, and
				// 1500000 gives 5 raised to 6.
				if (fileLength > 600000) {
					options.inSampleSize = Math.round(fileLength / 300000);
					if (options.inSampleSize % 2 != 0) {
						// if not even, increment
						options.inSampleSize++;
					}
				}
				trac.e("inSampleSize: " + options.inSampleSize);
				// decodeByteArray returns null for data it cannot decode; onPostExecute turns that
				// case into an error reason.
				bitmap = BitmapFactory.decodeByteArray(
						outputImageData.toByteArray(), 0,
						outputImageData.size(), options);
				outputImageData.reset();
			} catch (FileNotFoundException ex) {
				this.lastError = "Image file not found";
				Crittercism.logHandledException(ex);
			} catch (SocketTimeoutException ex) {
				this.lastError = "Connection timeout";
				Crittercism.logHandledException(ex);
			} catch (SocketException ex) {
				this.lastError = "Connection reset";
				Crittercism.logHandledException(ex);
			} catch (UnknownHostException ex) {
				this.lastError = "Image host not found";
				Crittercism.logHandledException(ex);
			} catch (Exception ex) {
				this.lastError = "Unknown error";
				Crittercism.logHandledException(ex);
			}
			return null;
		}

		protected void onPostExecute(final String result) {
			trac.e("on post execute");
			try {
				// A decode that returned null without throwing gets the generic reason, so
				// imageLoadComplete always has a title to show.
				if (bitmap == null && this.lastError == null) {
					this.lastError = "Unknown error";
				}
				trac.e("DownloadImageTask last error: " + this.lastError);
				// The first argument is only logged by imageLoadComplete.
				imageLoadComplete(true, this.lastError);
			} catch (Exception e) {
				Crittercism.logHandledException(e);
			}
		}
	}

}
