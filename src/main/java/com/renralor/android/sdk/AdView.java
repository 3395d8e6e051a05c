package com.renralor.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

public class AdView extends LinearLayout {
	
	public enum Gender {
		MALE ("M"),
		FEMALE ("F"),
		UNKNOWN ("");
		
		Gender(String text) {
		    this.mText = text;
		}

		private String mText;

		public String getValue() {
		    return mText;
		}

		public static Gender fromString(String text) {
		    if (text != null) {
		      for (Gender b : Gender.values()) {
		        if (text.equalsIgnoreCase(b.mText)) {
		          return b;
		        }
		      }
		    }
		    return null;
		}
	};
	
	private static final String TAG = "adsdk";
	private static final String AD_SERVER_HOST = "ad.sample-ads.example";
	private static final String AD_SERVER_SCHEME = "https";	
	
	private Handler mHandler;

	private ImageView mImageView;
	
	private AdRequestListener mListener;
	
	// Params
	private String mUA;
	private int mPlacement;
	private int mSource;
	private int mAge;
	private String mKeywords;
	private Gender mGender;
	
	// Response params
	private String mClickURL;
	private String mImageURL;

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  init(context);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  init(context);
	}
	
	public AdView(Context context) {
		  super(context);
		  init(context);
	}
	
	// PUBLIC INTERFACE 
	public void setListener(AdRequestListener listener) {
		mListener = listener;
	}
	
	// Set the placement ID sent in the request.
	public void setPlacement(int placement) {
		mPlacement = placement;
	}
	
	// Set the source ID sent in the request
	public void setSource(int source) {
		mSource = source;
	}
	
	// Set user's age in the request
	public void setAge(int age) {
		mAge = age;
	}
	
	// Set user's keywords in the request
	public void setKeywords(String keywords) {
		mKeywords = keywords;
	}
	
	// Set user's gender in the request
	public void setGender(Gender gender) {
		mGender = gender;
	}
	
	// Requests a new ad
	public void requestAd() {
		GetAdThread getAd = new GetAdThread(buildAdURL(), mUA);
        getAd.start();
	}
	
	// Initial setups
	private void init(Context context) {
		mHandler = new Handler();
		// Gets the default user agent to include it on the request
		WebView webView = new WebView(context);
		mUA = webView.getSettings().getUserAgentString();
		webView.destroy();
		// Initialize the layout
		setGravity(Gravity.CENTER);
		// Initialize the image container
		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));
		// Add the image to the layout
		addView(mImageView);
		mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if(!TextUtils.isEmpty(mClickURL)) {
                	try {
                        // This could open the user's webbrowser
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(mClickURL));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent); 
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
                }
			}
		});
		// Default source
		mSource = 4;
	}
	
	// Builds the URL for the request
	private String buildAdURL() {
		StringBuilder sb = new StringBuilder();
		try {
			// Creates the URL to make the request
			sb.append(AD_SERVER_SCHEME);
			sb.append("://");
			sb.append(AD_SERVER_HOST);
			sb.append("/ad/");
			sb.append(mPlacement);
			sb.append("/");
			sb.append(mSource);
			sb.append("?");
			sb.append("host=" + getContext().getPackageName());
			sb.append("&format=json");
			// Add user's age
			if (mAge > 0) {
				sb.append("&age=");
				sb.append(mAge);
			}
			// Add user's keywords
			if (!TextUtils.isEmpty(mKeywords)) {
				sb.append("&keyword=");
				sb.append(URLEncoder.encode(mKeywords, "UTF-8"));
			}
			// Add user's gender
			if (mGender != null && mGender != Gender.UNKNOWN) {
				sb.append("&gender=");
				sb.append(mGender.getValue());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return sb.toString();
	}
	
	// Thread to get the ad to show (returns JSON)
	private class GetAdThread extends GetJSONThread {

		private String mUA;
		
		public GetAdThread(String url, String UA) {
			super(url);
			mUA = UA;
		}
		
		@Override
		protected DefaultHttpClient getHttpClient() {
			DefaultHttpClient retVal = new DefaultHttpClient();
			retVal.getParams().setParameter(CoreProtocolPNames.USER_AGENT, mUA);
			return retVal;
		}
		
		@Override
		public void run() {
			super.run();
			JSONObject result = getResult();
			if (result != null) {
				onNewAdJSONReceived(result);
			} else {
				onAdLoadingError();
			}
		}
		
	}

	// Thread to fetch a JSON object from a URL
	private class GetJSONThread extends Thread {

		private String mURL;
		private JSONObject mResult;

		public GetJSONThread(String url) {
			mURL = url;
		}

		public JSONObject getResult() {
			return mResult;
		}
		
		protected DefaultHttpClient getHttpClient() {
			return new DefaultHttpClient();
		}

		@Override
		public void run() {
			StringBuilder sb = new StringBuilder();
			try {
				DefaultHttpClient client = getHttpClient();
				HttpGet request = new HttpGet(mURL);
				HttpResponse response = client.execute(request);
				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = buffer.readLine();				
				while (s != null) {
					sb.append(s);
					s = buffer.readLine();
				}
				content.close();
				response.getEntity().consumeContent();
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}
			try {
				mResult = new JSONObject(sb.toString());
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}
		}

	}
	
	// What to do when a JSON object returned
	private void onNewAdJSONReceived(JSONObject json) {
		try {
			boolean success = json.getBoolean("success");
			if (success) {
				mImageURL = json.getString("creative_url");
				mClickURL = json.getString("click_url");
				// Get the banner image
                GetAdImage getAdImage = new GetAdImage(mImageURL);
                getAdImage.start();
			} else {
				onAdLoadingError();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			onAdLoadingError();
		}
	}
	
	// Sets the bitmap to show.
	private class SetBitmapRunnable implements Runnable {
		private ImageView mImageView;
		private Bitmap mBitmap;
		
		public SetBitmapRunnable(ImageView imageView, Bitmap bm) {
			mImageView = imageView;
			mBitmap = bm;
		}

		@Override
		public void run() {
			Drawable drawable = mImageView.getDrawable();
			if (drawable != null) {
	            BitmapDrawable bd = (BitmapDrawable) drawable;
	            Bitmap oldBitmap = bd.getBitmap();
	            if (oldBitmap != null) {
	            	oldBitmap.recycle();
	            }
	        }
			mImageView.setImageBitmap(mBitmap);
		}
		
	}
	
	// Thread to download the ad image
	private class GetAdImage extends Thread {
		
		private String mImageURL;
		private Bitmap mBitmap;
		
		public GetAdImage(String imageURL) {
			mImageURL = imageURL;
		}
		
		@Override
		public void run() {
			try {
				URL url = new URL(mImageURL);
			    URLConnection conn = url.openConnection();
			    conn.connect();
			    InputStream is = conn.getInputStream();
			    mBitmap = BitmapFactory.decodeStream(conn.getInputStream());
			    is.close();
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}
			if (mBitmap != null) {
				onNewAdReady(mBitmap);
			} else {
				onAdLoadingError();
			}
		}
	}
	
	// If everything went OK, prepare everything to display the ad image. The listener is told on
	// the UI thread, once the bitmap is shown.
	private void onNewAdReady(Bitmap bm) {
		mHandler.post(new SetBitmapRunnable(mImageView, bm));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNewAdReceived();
				}
			}
		});
	}
	
	// If there is an error, notify the listener of the error on the UI thread
	private void onAdLoadingError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAvailableAds();
				}
			}
		});
	}
	
}
