/*
 * Picks and shows one ad for each bonus it is given, across several ad SDKs. Banners go into one
 * of two holder layouts, and interstitials are launched directly. Callers construct it with an
 * activity, call setHolder with the top and bottom layouts, call setEnableAds, and then call
 * processBonus for each bonus; processBonus does nothing while no holder is set. The current
 * bonus, the previous bonus and the time of first display are kept, so a repeat of the same bonus
 * inside its display window only re-shows the banner already attached. SDK callbacks report
 * through the application's trackEvent and logBonusClick using whichever bonus is current when
 * they fire.
 */
package com.belnerio.dailyfunny.bonus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adcash.mobileads.AdcashBannerView;
import com.adcash.mobileads.AdcashInterstitial;
import com.adcash.mobileads.AdcashView;
import com.belnerio.dailyfunny.MainApplication;
import com.belnerio.dailyfunny.R;
import com.belnerio.dfshared.framework.trac;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.pad.android.iappad.AdController;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.internal.RMLog;
import com.evvator.publisherlibrary.EvvatorConnector;
import com.tapit.advertising.TapItAdRequest;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItBannerAdView;
import com.tapit.advertising.TapItInterstitialAd;
import com.tapit.advertising.TapItVideoInterstitialAd;

import java.util.Date;

/**
 * Every view and SDK call in this class uses the activity passed to the constructor as its
 * context, not this object.
 */
public class AdManager extends Activity {
	private static final String LOG_TAG = "BannerAdMobListener";
	private MainApplication application;
	private Activity activity;
	/**
	 * Millennial Media banner built by the most recent MMEDIA_BANNER bonus; each such bonus
	 * replaces it with a new view.
	 */
	private MMAdView mmAdView;

	/**
	 * Request code passed to startActivityForResult when ShowBonus is launched for an
	 * ADMOB_INTERSTITIAL bonus; a result handler must compare against this same value.
	 */
	private static final int BONUS_RESULT = 1;

	/**
	 * All Millennial sizes below are in density-independent pixels, and showMMediaBanner tries
	 * them from widest to narrowest.
	 */
	private static final int MM_BANNER_AD_HEIGHT = 50; // Height of a 320x50
														// banner ad
	private static final int MM_BANNER_AD_WIDTH = 320; // Width of a 320x50
														// banner ad
	private static final int MM_MED_BANNER_HEIGHT = 60; // Height of a 480x60
														// banner ad
	private static final int MM_MED_BANNER_WIDTH = 480; // Width of a 480x60
														// banner ad
	private static final int MM_IAB_LEADERBOARD_WIDTH = 728; // Width of a
																// 728x90 banner
																// ad
	private static final int MM_IAB_LEADERBOARD_HEIGHT = 90; // Height of a
																// 728x90 banner
																// ad
	int MM_placementHeight;
	/**
	 * Size in dp chosen by the last showMMediaBanner call; it starts at 320x50 and is overwritten
	 * on every call.
	 */
	int MM_placementWidth;
	/**
	 * Live AdMob banner, or null when none is attached; removeBannerAdViews destroys it and clears
	 * it.
	 */
	private AdView adMobView;

	private AdController leadboltAdController;

	private TapItBannerAdView tapItBannerAdView;

	/**
	 * Time the current bonus was first shown. It is set only on the new-bonus path, so repeats of
	 * the same bonus do not extend its display window.
	 */
	private Date displayDate;
	private Bonus bonus;
	private Bonus lastBonus;
	/**
	 * True only while the current bonus is a banner type; resumeBannerAd checks it, so an
	 * interstitial bonus never makes the holder visible again.
	 */
	private boolean showBannerAd = false;
	private boolean burstlyInitialized = false;

	/**
	 * Holder the next banner is added to, always one of layoutTop or layoutBottom after setHolder;
	 * null before setHolder and after destruct, and processBonus uses that null to do nothing.
	 */
	private LinearLayout layout;
	private RelativeLayout relativeLayout = null;
	
	private LinearLayout layoutTop;
	private LinearLayout layoutBottom;
	/**
	 * Records which holder layout currently points to. It starts true to match setHolder's bottom
	 * default and must change together with layout.
	 */
	private boolean usingLayoutBottom = true;
	
	/**
	 * Off by default: until setEnableAds(true), processBonus only hides the holder and
	 * getImpressionTrackingArgs returns null.
	 */
	private boolean enableAds = false;
	
	private RevMob revmob;
	/**
	 * Set after the first MobileCore.init, so init runs at most once per AdManager; a later
	 * stickee or interstitial bonus reuses that first initialisation and its ad unit.
	 */
	private boolean mobileCoreInitialized = false;
	
	/**
	 * One listener serves both RevMob banners and fullscreen ads; ad events are tracked under
	 * "ad_request" with the current bonus string, and EULA events are only logged.
	 */
	RevMobAdsListener revmobListener = new RevMobAdsListener() {
		@Override
		public void onRevMobSessionIsStarted() {
		}
		@Override
		public void onRevMobSessionNotStarted(String message) {
		}
		@Override
		public void onRevMobAdDisplayed() {
			application.trackEvent("ad_request", "onRevMobAdDisplayed", bonus.getBonusString(), 1);
		}
		@Override
		public void onRevMobAdReceived() {
			application.trackEvent("ad_request", "onRevMobAdReceived", bonus.getBonusString(), 1);
		}
		@Override
		public void onRevMobAdNotReceived(String message) {
			application.trackEvent("ad_request", "onRevMobAdNotReceived", bonus.getBonusString(), 1);
		}
		@Override
		public void onRevMobAdDismiss() {
			application.trackEvent("ad_request", "onRevMobAdDismiss", bonus.getBonusString(), 1);
		}
		@Override
		public void onRevMobAdClicked() {
			application.trackEvent("ad_request", "onRevMobAdClicked", bonus.getBonusString(), 1);
		}
		@Override
		public void onRevMobEulaIsShown() {
			RMLog.i("[RevMob Sample App] Eula is shown.");
		}
		@Override
		public void onRevMobEulaWasAcceptedAndDismissed() {
			RMLog.i("[RevMob Sample App] Eula was accepeted and dismissed.");
		}
		@Override
		public void onRevMobEulaWasRejected() {
			RMLog.i("[RevMob Sample App] Eula was rejected.");
		}
	};
	
	private AdcashBannerView adcashBannerView;
	private AdcashInterstitial adcashInterstitial;
	
	/**
	 * The application context is cast to MainApplication, so an activity whose application is of
	 * another class fails here with a ClassCastException.
	 */
	public AdManager(Activity activity){
		this.activity = activity;
		application = (MainApplication)activity.getApplicationContext();
	}
	
	/**
	 * Releases the AdMob view and the Leadbolt controller, then drops the activity and holder
	 * references. After this call, processBonus returns early because layout is null. The
	 * application is kept, since an SDK callback for a pending ad may still report through it.
	 */
	public void destruct(){
		trac.e("CALLING AdManager destuct");
		
		if(adMobView != null)
			adMobView.destroy();

		if(leadboltAdController != null){
			leadboltAdController.destroyAd();
			leadboltAdController = null;
		}
		
		// The show methods all need a non-null activity; they stay unreachable after this because
		// layout is cleared in the same call and processBonus checks layout first.
		activity = null;
		
		layout = null;
		layoutTop = null;
		layoutBottom = null;
	}
	
	/**
	 * Reads the active holder without a null check, so it throws a NullPointerException before
	 * setHolder or after destruct.
	 */
	public boolean isBannerSpaceVisible() {
		return layout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Reports the top holder itself, whether or not it is the active one.
	 */
	public boolean isTopBannerVisible() {
		return layoutTop.getVisibility() == View.VISIBLE;
	}
	
	public boolean isBottomBannerVisible() {
		return layoutBottom.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Must run before processBonus does anything. These two layout objects are the only ones
	 * switchLayout moves between.
	 */
	public void setHolder(LinearLayout layoutTop, LinearLayout layoutBottom){
		this.layoutTop = layoutTop;
		this.layoutBottom = layoutBottom;

		//we default to the bottom layout
		this.layout = layoutBottom;
	}
	
	/**
	 * Ad views are cleared and the old holder is hidden before layout is reassigned.
	 * removeBannerAdViews acts on whatever layout points to, so doing it after the swap would
	 * clear the new holder instead.
	 */
	private void switchLayout(){
		removeBannerAdViews();
		layout.setVisibility(View.GONE);
		
		if(usingLayoutBottom){
			layout = layoutTop;
			usingLayoutBottom = false;
		} else {
			layout = layoutBottom;
			usingLayoutBottom = true;
		}
	}
	
	/**
	 * Switches only when the bottom holder is active, so a bonus with the same position keeps the
	 * current holder.
	 */
	private void setLayoutTop(){
		if(usingLayoutBottom)
			switchLayout();
	}
	
	private void setLayoutBottom(){
		if(!usingLayoutBottom)
			switchLayout();
	}

	public void setEnableAds(boolean enableAds) {
		this.enableAds = enableAds;
	}
	
	/**
	 * Example: a bonus with bonus string "A" and id "7" gives "&Bonus=A&BonusId=7". A null bonus
	 * or disabled ads give null, which callers must handle.
	 */
	public String getImpressionTrackingArgs(Bonus bonus){
		return (bonus == null || !enableAds) ? null : "&Bonus=" + bonus.getBonusString() + "&BonusId=" + bonus.getId();
	}

	/**
	 * Only hides the holder; the ad views stay attached, so resumeBannerAd can show them again.
	 */
	public void hideBannerAd() {
		hideBannerView();
	}
	
	/**
	 * The child count check stops an empty holder from showing as blank space. For example, a
	 * banner bonus skipped in landscape leaves showBannerAd true but the holder empty.
	 */
	public void resumeBannerAd(){
		if(layout != null && showBannerAd && enableAds){
			if(layout.getChildCount() > 0)
				layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Either keeps the current ad or tears it down and starts the SDK request that matches the
	 * bonus type. Banner types set showBannerAd and add a view to the active holder, while
	 * interstitial types leave the holder hidden.
	 */
	public void processBonus(Bonus bonus){
		if(layout != null){
			if(bonus != null && enableAds){
				// The previous bonus is saved before it is overwritten, so the check below
				// compares the incoming bonus with the one on screen.
				lastBonus = this.bonus;
				this.bonus = bonus;
				Date currentDate = new Date();
				
				// A bonus counts as the same when its type, id and position all match and less
				// than its display time has passed. Example: with 60000 ms of display time, a
				// repeat 20000 ms after first display resumes the existing view, while a repeat at
				// 60000 ms or later makes a new request.
				if(lastBonus != null && displayDate != null && lastBonus.getType() == this.bonus.getType() && lastBonus.getId().equals(this.bonus.getId()) && lastBonus.isPositionBottom() == this.bonus.isPositionBottom() && currentDate.getTime() - displayDate.getTime() < this.bonus.getDisplayMilliseconds()){
					trac.e("showing same bonus");
					resumeBannerAd();
					return;
				} else {
					trac.e("showing new bonus");
					// Clears the old ad from the current holder first, then resets the clock and
					// showBannerAd, so only the banner cases below set the flag again.
					removeBannerAdViews();
					displayDate = currentDate;
					showBannerAd = false;
					
					if(this.bonus != null){
						trac.e("bonus is not null");
						
						// The holder is chosen before any view is created, because setAdView adds
						// the view to whichever holder layout points to at that moment.
						if(this.bonus.isPositionBottom())
							setLayoutBottom();
						else
							setLayoutTop();
							
						switch (this.bonus.getType()) {
						case ADMOB_BANNER:
							showBannerAd = true;
							showAdMobBanner();
							break;
						case MMEDIA_BANNER:
							showBannerAd = true;
							showMMediaBanner();
							break;
						case TAPIT_BANNER:
							showBannerAd = true;
							showTapItBanner();
							break;
						case TAPIT_INTERSTITIAL:
							showTapItInterstitial();
							break;
						case TAPIT_VIDEO_INTERSTITIAL:
							showTapItVideoInterstitial();
							break;	
						case ADCASH_BANNER:
							showBannerAd = true;
							showAdCashBaner();
							break;
						case ADCASH_INTERSTITIAL:
							showAdCashInterstitial();
							break;
						// This type has no view here; a ShowBonus activity is started with
						// BONUS_RESULT and handles the ad itself.
						case ADMOB_INTERSTITIAL:{
							Intent intent = new Intent(activity, ShowBonus.class);
							activity.startActivityForResult(intent, BONUS_RESULT);
							break;
						}
						case EVVATOR_INTERSTITIAL:
							showEvvaTorInterstitial();
							break;
						case MOBILCORE_STICKEE:
							showMobileCoreStickee();
							break;
						case MOBILCORE_INTERSTITIAL:
							showMobileCoreInterstitials();
							break;
						case MMEDIA_INTERSTITIAL:
							showMMediaInterstitial();
							break;
						case REVMOB_BANNER:
							showBannerAd = true;
							showRevmobBanner();
							break;
						case REVMOB_INTERSTITIAL:
							showRevmobInterstial();
							break;
						// Unknown types leave nothing visible, because the views were already
						// removed above and the holder is now hidden.
						default:
							trac.e("ShowFunny.showPreImageLoadAd unhandled bonus type: " + this.bonus.getType().toString());
							hideBannerView();
						}
					}
				}
				
			} else {
				// A null bonus or disabled ads only hide the holder. bonus, lastBonus and
				// displayDate stay as they were, so a later same-bonus check still compares
				// against the last shown ad.
				hideBannerView();
			}
		}
	}

	/**
	 * The holder is made visible before the SDK loads, so the view is in place when its content
	 * arrives; this does nothing once layout is null.
	 */
	private void setAdView(View adView) {
		if(layout != null){
			layout.setVisibility(View.VISIBLE);
			layout.addView(adView);
			layout.invalidate();
		}
	}
	
	/**
	 * The Leadbolt controller and the AdMob view are nulled once destroyed, so a later removal or
	 * destruct does not destroy them again.
	 */
	private void removeBannerAdViews(){
		trac.e("calling removeBannerAdViews");
		if(layout != null){
			if(leadboltAdController != null){
				leadboltAdController.destroyAd();
				leadboltAdController = null;
			}
			if(adMobView != null){
				adMobView.destroy();
				adMobView = null;
			}
			
			// Detaches every view in the holder, whichever SDK created it.
			layout.removeAllViews();
		}
	}
	
	private void hideBannerView(){
		if(layout != null)
			layout.setVisibility(View.GONE);
	}
	
	/**
	 * In landscape the holder is hidden and no view is made, though processBonus has already set
	 * showBannerAd. The bonus id is used as the AdMob ad unit id.
	 */
	private void showAdMobBanner() {
		
		if(isLandscape()) {
			hideBannerView();
			return;
		}
		
		adMobView = new AdView(activity);
	    adMobView.setAdSize(AdSize.BANNER);
	    adMobView.setAdUnitId(bonus.getId());
	    adMobView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	trac.e("showAdMobBanner->onAdLoaded");
	        }
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	trac.e("showAdMobBanner->onAdFailedToLoad: " + getAdMobErrorReason(errorCode));
	        }
	        @Override
	        public void onAdOpened() {
	        	trac.e("showAdMobBanner->onAdOpened");
	        }
	        @Override
	        public void onAdLeftApplication() {
	        	trac.e("showAdMobBanner->onDismissScreen");
	        }
	        @Override
	        public void onAdClosed() {
	        	trac.e("showAdMobBanner->onLeaveApplication");
	        	// The click is logged when an opened ad closes, that is, when the user comes back
	        	// from it.
	        	application.logBonusClick(bonus);
	        }
	    });
	    
	    adMobView.findViewById(R.id.adView);
	    // The view is attached before loadAd, so the banner appears in the holder as soon as it
	    // loads.
	    setAdView(adMobView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adMobView.loadAd(adRequest);
	}
	
	private void showMobileCoreStickee(){
		trac.e("called showMobileCoreStickee");
		if(!mobileCoreInitialized){
			trac.e("initializing mobile core");
    		MobileCore.init(activity, bonus.getId(), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.STICKEEZ);
    		mobileCoreInitialized = true;
    	}
		
		// Any stickee already on screen is hidden first, and the position is set on every call
		// before the stickee is shown.
		if(MobileCore.isStickeeShowing())
			MobileCore.hideStickee();
		
		MobileCore.setStickeezPosition(MobileCore.EStickeezPosition.MIDDLE_LEFT);
		MobileCore.showStickee(activity);
	}
	
	private void showMobileCoreInterstitials(){
		trac.e("called showMobileCoreInterstitials");
		
		if(!mobileCoreInitialized){
			trac.e("initializing mobile core");
    		MobileCore.init(activity, bonus.getId(), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
    		mobileCoreInitialized = true;
    	}
		
		CallbackResponse callbackResponse = new CallbackResponse() {
			@Override
			public void onConfirmation(CallbackResponse.TYPE type)    {
				trac.e("MobileCore: Confirmation: " + type);
			}
		};
		MobileCore.showInterstitial(activity,callbackResponse);
	}

	/**
	 * Codes other than the four listed return an empty string, so the log line just ends after the
	 * colon.
	 */
	public String getAdMobErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	private void showEvvaTorInterstitial(){
		// A new connector is built for each bonus, with the bonus id as its first argument.
		EvvatorConnector evvator = new EvvatorConnector(bonus.getId(), "EVVATOR_APP_ID" );
		evvator.showInterstitial(activity);
	}
	
	/**
	 * The view is sized to the widest Millennial format the screen can hold and then attached
	 * before the ad is requested; in landscape the holder is only hidden.
	 */
	private void showMMediaBanner(){
		if(isLandscape()) {
			hideBannerView();
			return;
		}
		
		mmAdView = new MMAdView(activity);
		mmAdView.setApid(bonus.getId());
		mmAdView.setListener(new RequestListener() {			
			
			@Override
			public void MMAdOverlayLaunched(MMAd mmAd) {
				trac.e("showMMediaBanner->MMAdOverlayLaunched");
			}

			@Override
			public void MMAdOverlayClosed(MMAd mmAd) {
				trac.e("showMMediaBanner->MMAdOverlayClosed");
			}

			@Override
			public void MMAdRequestIsCaching(MMAd mmAd) {
				trac.e("MMAdRequestIsCaching->MMAdReturned");
			}

			@Override
			public void requestCompleted(MMAd mmAd) {
				trac.e("showMMediaBanner->requestCompleted");
			}

			@Override
			public void requestFailed(MMAd mmAd, MMException exception) {
				trac.e("showMMediaBanner->requestFailed");
			}
			
			@Override
			public void onSingleTap(MMAd mmAd) {
				trac.e("showMMediaBanner->onSingleTap");
	        	application.logBonusClick(bonus);
			}
		});

		MMRequest mmRequest = new MMRequest();
		mmAdView.setMMRequest(mmRequest);
		mmAdView.setId(MMSDK.getDefaultAdId());

		// 320x50 is the fallback. Example: at density 2.0 on a 1080 px wide screen, 728 dp is 1456
		// px and does not fit, but 480 dp is 960 px and fits, so 480x60 is chosen.
		MM_placementWidth = MM_BANNER_AD_WIDTH;
		MM_placementHeight = MM_BANNER_AD_HEIGHT;

		if (MM_canFit(MM_IAB_LEADERBOARD_WIDTH)) {
			MM_placementWidth = MM_IAB_LEADERBOARD_WIDTH;
			MM_placementHeight = MM_IAB_LEADERBOARD_HEIGHT;
		} else if (MM_canFit(MM_MED_BANNER_WIDTH)) {
			MM_placementWidth = MM_MED_BANNER_WIDTH;
			MM_placementHeight = MM_MED_BANNER_HEIGHT;
		}

		mmAdView.setWidth(MM_placementWidth);
		mmAdView.setHeight(MM_placementHeight);

		// The SDK gets the size in dp through setWidth and setHeight, while the layout params
		// below need it in pixels.
		int pixelWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MM_placementWidth,
				activity.getResources().getDisplayMetrics());
		int pixelHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MM_placementHeight,
				activity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(
				pixelWidth, pixelHeight);
		adViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		adViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mmAdView.setLayoutParams(adViewLayout);

		
		setAdView(mmAdView);
		
		mmAdView.getAd();
	}
	
	/**
	 * Compares against the full screen width in pixels, not the holder's width. The converted
	 * width is truncated by the int cast before the comparison.
	 */
	protected boolean MM_canFit(int MM_width) {
		int pixelWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MM_width,
				activity.getResources().getDisplayMetrics());
		DisplayMetrics dMetrics = activity.getResources().getDisplayMetrics();
		return (dMetrics.widthPixels >= pixelWidth);
	}
	
	//**************
	// Fetches a Millennial Media interstitial and displays it once the request completes.
	//**************
	private void showMMediaInterstitial(){
		// Final so the listener can call display on this same instance once the fetch completes.
		final MMInterstitial interstitial = new MMInterstitial(activity);
    	interstitial.setApid(bonus.getId());
    	
        MMRequest request = new MMRequest();
    	interstitial.setMMRequest(request);
    	
    	interstitial.setListener(new RequestListener.RequestListenerImpl() {
    		@Override
            public void requestCompleted(MMAd mmAd) {
	    		interstitial.display();
	    		application.trackEvent("ad_request", "MMediaIntersti: requestCompleted", bonus.getBonusString(), 1);
	    	}
		});
        
		interstitial.fetch();
    }
	
	/**
	 * The Adcash banner is attached to the holder before its listener is set and before loadAd is
	 * called.
	 */
	private void showAdCashBaner() {
		
		adcashBannerView = new AdcashBannerView(activity, null);
		adcashBannerView.setAdUnitId(bonus.getId());
				
		adcashBannerView.findViewById(R.id.adcashView);
	    setAdView(adcashBannerView);
	    
	    adcashBannerView.setAdListener(new AdcashView.AdListener() {
            @Override
            public void onAdLoaded() {
                trac.e("adcash onAdLoaded");
                application.trackEvent("ad_request", "AdcashBanner: onAdLoaded", bonus.getBonusString(), 1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Codes 1 to 4 map to fixed messages and any other code to a generic one. For
                // example, code 2 is tracked as "AdcashBanner: onAdFailedToLoad: There is no ad".
                String errorMsg = "";
                switch (errorCode) {
                    case 1:
                        errorMsg = "No internet connection";
                        break;
                    case 2:
                        errorMsg = "There is no ad";
                        break;
                    case 3:
                        errorMsg = "Request failed";
                        break;
                    case 4:
                        errorMsg = "Network failure";
                        break;
                    default:
                        errorMsg = "Some other problem";
                        break;
                }
                String errorText = "Ad failed to load:" + errorMsg;
                trac.e(errorText);
                application.trackEvent("ad_request", "AdcashBanner: onAdFailedToLoad: " + errorMsg, bonus.getBonusString(), 1);
            }
        });
	    
	    adcashBannerView.loadAd();
	}
	
	private void showAdCashInterstitial() {
		// Kept in a field so that showInterstitial can reach it when the load callback fires.
		adcashInterstitial = new AdcashInterstitial(bonus.getId(), activity);
		adcashInterstitial.setAdListener(new AdcashView.AdListener() {
            @Override
            public void onAdLoaded() {
            	// The interstitial is shown as soon as it loads, before the event is logged.
            	showInterstitial();
                trac.e("adcash onAdLoaded");
                application.trackEvent("ad_request", "AdcashIntersti: onAdLoaded", bonus.getBonusString(), 1);
            }

            @Override
            public void onAdClosed() {
                trac.e("adcash onAdClosed");
                application.trackEvent("ad_request", "AdcashIntersti: onAdClosed", bonus.getBonusString(), 1);
            }

            @Override
            public void onAdOpened() {
                trac.e("adcash onAdOpened");
                application.trackEvent("ad_request", "AdcashIntersti: onAdOpened", bonus.getBonusString(), 1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorMsg = "";
                switch (errorCode) {
                    case 1:
                        errorMsg = "No internet connection";
                        break;
                    case 2:
                        errorMsg = "There is no ad";
                        break;
                    case 3:
                        errorMsg = "Request failed";
                        break;
                    case 4:
                        errorMsg = "Network failure";
                        break;
                    default:
                        errorMsg = "Some other problem";
                        break;
                }
                String errorText = "Ad failed to load:" + errorMsg;
                trac.e(errorText);
                application.trackEvent("ad_request", "AdcashIntersti: onAdFailedToLoad: " + errorMsg, bonus.getBonusString(), 1);
            }
        });
		adcashInterstitial.loadAd();
	}
	
	/**
	 * Builds a request for the bonus id as zone and shows the video from the load callback; each
	 * step of the ad's life is tracked with the current bonus.
	 */
	private void showTapItVideoInterstitial(){
		String zoneId = bonus.getId();
		TapItAdRequest clonedInterstitialRequest = TapItAdvertising.get()
				.getAdRequestBuilder(zoneId)
		    .getTapItAdRequest();

		TapItVideoInterstitialAd tapItVideoInterstitial = TapItAdvertising.get().getVideoInterstitialAd(activity, clonedInterstitialRequest);
		tapItVideoInterstitial.setListener(new TapItVideoInterstitialAd.TapItVideoInterstitialAdListener() {

		    @Override
		    public void videoInterstitialDidLoad(TapItVideoInterstitialAd ad) {
		    	application.trackEvent("ad_request", "videoInterstitialDidLoad", bonus.getBonusString(), 1);
		        // Show the ad
		        ad.show();
		    }

		    @Override
		    public void videoInterstitialDidFail(TapItVideoInterstitialAd ad, String errorMsg) {
		    	application.trackEvent("ad_request", "videoInterstitialDidFail", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void videoInterstitialActionWillLeaveApplication(TapItVideoInterstitialAd ad) {
		    	application.trackEvent("ad_request", "videoInterstitialActionWillLeaveApplication", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void videoInterstitialDidClose(TapItVideoInterstitialAd ad) {
		    	application.trackEvent("ad_request", "videoInterstitialDidClose", bonus.getBonusString(), 1);
		    }
		});

		tapItVideoInterstitial.load();
	}
	
	/**
	 * Reads adcashInterstitial without a null check, so it works only after showAdCashInterstitial
	 * has set it, and it shows the ad only when the SDK reports it ready.
	 */
	public void showInterstitial() {
		if (adcashInterstitial.isReady) {
			adcashInterstitial.showAd();
		}
	}
	
	/**
	 * RevMob.start runs on every banner bonus, and the banner is fixed at 300x50 dp; in landscape
	 * the holder is only hidden.
	 */
	private void showRevmobBanner(){
		if(isLandscape()) {
			hideBannerView();
			return;
		}
		
		revmob = RevMob.start(activity);
		RevMobBanner banner = revmob.createBanner(activity, bonus.getId(), revmobListener);
	    // Example: at 480 dpi, 300 dp becomes 900 px and 50 dp becomes 150 px.
	    banner.setLayoutParams(new FrameLayout.LayoutParams(convertDpToPixel(300, activity.getResources()), convertDpToPixel(50, activity.getResources())));
	    
		setAdView(banner);
	}
	
	/**
	 * Starts a session and shows a fullscreen ad with the shared listener; this revmob is local
	 * and leaves the field untouched.
	 */
	private void showRevmobInterstial(){
		RevMob revmob = RevMob.start(activity);
		revmob.showFullscreen(activity, bonus.getId(), revmobListener);
	}
	
	/**
	 * The update interval is set and the view attached before ads are requested, so the banner
	 * fills in place as each ad arrives.
	 */
	private void showTapItBanner(){
		tapItBannerAdView = new TapItBannerAdView(activity);
		tapItBannerAdView.findViewById(R.id.tapItBannerAdView);
		tapItBannerAdView.setAdUpdateInterval(30);
		setAdView(tapItBannerAdView);
		
		TapItAdRequest tapitRequest = TapItAdvertising.get()
				.getAdRequestBuilder(bonus.getId())
		    .getTapItAdRequest();
		
		tapItBannerAdView.setListener(new TapItBannerAdView.BannerAdListener() {
		    @Override
		    public void onReceiveBannerAd(TapItBannerAdView tapItBannerAd) {
		    	application.trackEvent("ad_request", "onReceiveBannerAd", bonus.getBonusString(), 1);
		        trac.e("TapItBanner loaded");
		    }

		    @Override
		    public void onBannerAdError(TapItBannerAdView tapItBannerAd, String errorMsg) {
		        trac.e("TapItBanner failed to load: " + errorMsg);
		        application.trackEvent("ad_request", "onBannerAdError: " + errorMsg, bonus.getBonusString(), 1);
		    }

		    @Override
		    public void onBannerAdFullscreen(TapItBannerAdView tapItBannerAd){
		        trac.e("TapItBanner: onBannerAdFullscreen");
		        application.trackEvent("ad_request", "onBannerAdFullscreen", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void onBannerAdDismissFullscreen(TapItBannerAdView tapItBannerAd) {
		        trac.e("TapItBanner: onBannerAdDismissFullscreen");
		        application.trackEvent("ad_request", "onBannerAdDismissFullscreen", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void onBannerAdLeaveApplication(TapItBannerAdView tapItBannerAd) {
		        trac.e("TapItBanner: onBannerAdLeaveApplication");
		        application.trackEvent("ad_request", "onBannerAdLeaveApplication", bonus.getBonusString(), 1);
		    }
		});
		tapItBannerAdView.startRequestingAds(tapitRequest);
	}

	/**
	 * Same flow as the video interstitial: build a request from the bonus id, show the ad from the
	 * load callback, and track each step.
	 */
	private void showTapItInterstitial() {
		String zoneId = bonus.getId();
		TapItAdRequest clonedInterstitialRequest = TapItAdvertising.get()
				.getAdRequestBuilder(zoneId)
		    .getTapItAdRequest();

		TapItInterstitialAd tapItInterstitial = TapItAdvertising.get().getInterstitialAd(activity, clonedInterstitialRequest);
		tapItInterstitial.setListener(new TapItInterstitialAd.TapItInterstitialAdListener() {

		    @Override
		    public void interstitialDidLoad(TapItInterstitialAd ad) {
		    	application.trackEvent("ad_request", "interstitialDidLoad", bonus.getBonusString(), 1);
		        // Show the ad
		        ad.show();
		    }

		    @Override
		    public void interstitialDidFail(TapItInterstitialAd ad, String errorMsg) {
		    	application.trackEvent("ad_request", "interstitialDidFail", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void interstitialActionWillLeaveApplication(TapItInterstitialAd ad) {
		    	application.trackEvent("ad_request", "interstitialActionWillLeaveApplication", bonus.getBonusString(), 1);
		    }

		    @Override
		    public void interstitialDidClose(TapItInterstitialAd ad) {
		    	application.trackEvent("ad_request", "interstitialDidClose", bonus.getBonusString(), 1);
		    }
		});

		tapItInterstitial.load();
	}
	
	/**
	 * Banner methods use this to skip banners in landscape; it throws a NullPointerException if
	 * activity has been cleared.
	 */
	private boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/* Static Helper Method */
	public static int convertDpToPixel(float dp, Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return Math.round(px);
	}
	
	/* Static Helper Method */
	public static int convertPixelsToDp(float px, Resources resources){
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return Math.round(dp);
	}
}
