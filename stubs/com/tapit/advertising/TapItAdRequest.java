// Stand-in for the TapIt SDK, which no registry serves: an ad request for one zone.
package com.tapit.advertising;

public class TapItAdRequest {
	final String zoneId;

	TapItAdRequest(String zoneId) {
		this.zoneId = zoneId;
	}

	public static class Builder {
		private final String zoneId;

		Builder(String zoneId) {
			this.zoneId = zoneId;
		}

		public TapItAdRequest getTapItAdRequest() {
			return new TapItAdRequest(zoneId);
		}
	}
}
