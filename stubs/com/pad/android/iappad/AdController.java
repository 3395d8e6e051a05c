// Stand-in for the Leadbolt SDK, which no registry serves.
package com.pad.android.iappad;

public class AdController {
	public void destroyAd() {
	}
}
