// Stand-in for the Millennial Media SDK: a plain banner view. getAd answers on the main thread and
// a tap is reported through onSingleTap.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.StandInAd;

public class MMAdView extends TextView implements MMAd {
	private String apid;
	private RequestListener listener;

	public MMAdView(Context context) {
		super(context);
		StandInAd.banner(this, "Millennial Media");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onSingleTap(MMAdView.this);
				}
			}
		});
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(apid)) {
					listener.requestCompleted(MMAdView.this);
				} else {
					listener.requestFailed(MMAdView.this, new MMException("no apid"));
				}
			}
		});
	}
}
