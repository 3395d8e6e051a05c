/*
 * Shows the one pending Bonus held by MainApplication, then finishes with a result for the caller.
 * onCreate takes the bonus and clears it from the application, so a second launch finds nothing. A
 * null bonus, or any type other than ADMOB_INTERSTITIAL, ends at once with RESULT_CANCELED. For
 * AdMob, a spinner shows while the interstitial loads under the bonus id as its ad unit, and the
 * ad is shown as soon as it loads. Closing the ad or leaving the app through it returns RESULT_OK,
 * and a load failure cancels.
 */
package com.belnerio.dailyfunny.bonus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnerio.dailyfunny.MainApplication;
import com.belnerio.dfshared.framework.trac;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tapit.advertising.TapItInterstitialAd;
import com.tapit.advertising.TapItVideoInterstitialAd;

public class ShowBonus extends Activity
{
    private AdManager adManager;
    private ProgressDialog progressDialog;

    private MainApplication application;
    private Bonus bonus;

    // Tapit
    private TapItInterstitialAd tapItInterstitialAd;
    private TapItVideoInterstitialAd tapItVideoInterstitialAd;

    // AdMob
    private InterstitialAd adMobInterstitial;

    // Test
    private Button mNextLevelButton;
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	// Built before the dispatch, because canceled and close dismiss it on every path, including
	// the immediate cancel.
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setMessage("Loading...");

	application = (MainApplication) getApplication();
	adManager = new AdManager(this);

	bonus = application.getBonus();
	// Cleared right after reading so the same bonus is not shown twice.
	application.clearBonus();

	if (bonus == null)
	{
	    trac.e("unknown bonus: " + bonus);
	    canceled();
	}
	else
	{
	    switch (bonus.getType())
	    {
	    case ADMOB_INTERSTITIAL:
		showAdMobInterstitial();
		break;

	    default:
		trac.e("unknown bonus type: " + bonus.getType().toString());
		canceled();
		break;
	    }
	}
    }

    // called when a bonus is canceled
    private void canceled()
    {
	// RESULT_CANCELED tells the caller no bonus was shown.
	setResult(Activity.RESULT_CANCELED, null);
	progressDialog.dismiss();
	finish();
    }

    // called when a bonus is no longer shown
    private void close()
    {
	// RESULT_OK is used both when the ad is closed and when the user leaves the app through it.
	setResult(Activity.RESULT_OK, null);
	progressDialog.dismiss();
	finish();
    }

    //
    // AdMob interstitial
    //

    private void showAdMobInterstitial()
    {
	progressDialog.show();

	trac.e("loading AdMob Interstitial: " + bonus.getId());

	// Create the interstitial.
	adMobInterstitial = new InterstitialAd(this);
	// The bonus id serves as the AdMob ad unit id.
	adMobInterstitial.setAdUnitId(bonus.getId());

	AdRequest.Builder adRequest = new AdRequest.Builder();

	adMobInterstitial.setAdListener(new AdListener()
	{
	    @Override
	    public void onAdLoaded()
	    {
		progressDialog.hide();
		adMobInterstitial.show();
	    }

	    @Override
	    public void onAdClosed()
	    {
		// goToNextLevel uses mNextLevelButton and mTextView, which are created further down this
		// method, so it relies on this callback arriving after the method has finished.
		goToNextLevel();
		
		close();
	    }
	    
	    @Override
	    public void onAdFailedToLoad(int errorCode)
	    {
		// The error code is only logged; the caller just sees RESULT_CANCELED.
		trac.e("showAdMobInterstitial->onFailedToReceiveAd: " + adManager.getAdMobErrorReason(errorCode));
		canceled();
	    }

	    @Override
	    public void onAdOpened()
	    {
		progressDialog.hide();
		adMobInterstitial.show();
	    }

	    @Override
	    public void onAdLeftApplication()
	    {
	    	close();
	    }
	});

	 // Loading starts before the layout below is built; the listener above decides what happens
	 // once loading completes.
	 adMobInterstitial.loadAd(adRequest.build());

	// Create a simple layout to launch the interstitial.
	mNextLevelButton = new Button(this);
	mNextLevelButton.setText("Next Level");
	mNextLevelButton.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View view)
	    {
		// Until the ad has loaded, a tap falls through to goToNextLevel, which disables the
		// button, so later taps do nothing.
		if (adMobInterstitial.isLoaded())
		{
		    adMobInterstitial.show();
		}
		else
		{
		    // Proceed to the next level.
		    goToNextLevel();
		}
	    }
	});

	// Add the button to the layout.	
	LinearLayout layout = new LinearLayout(this);
	// This layout stays behind the spinner and the ad until the activity finishes.
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.addView(mNextLevelButton);

	// Add the text view to the layout.
	mTextView = new TextView(this);
	mTextView.setText("Level 1");
	layout.addView(mTextView);

	// Add the layout to the activity.
	setContentView(layout);
    }

    /** Proceeds to the next level. */
    public void goToNextLevel()
    {
	// Show the next level.
	mNextLevelButton.setEnabled(false);
	// The label changes from "Level 1" to "Level 2", and no other code in the activity reads it.
	mTextView.setText("Level 2");
    }
}
