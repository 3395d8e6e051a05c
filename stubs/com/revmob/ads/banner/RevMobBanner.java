// Stand-in for the RevMob SDK: a plain banner view.
package com.revmob.ads.banner;

import android.content.Context;
import android.widget.TextView;

import standin.StandInAd;

public class RevMobBanner extends TextView {
	public RevMobBanner(Context context) {
		super(context);
		StandInAd.banner(this, "RevMob");
	}
}
