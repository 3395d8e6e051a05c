/*
 * Tracks post ids already seen in this process and counts consecutive repeats, through a single
 * eagerly created instance.
 */
package com.belnerio.dfshared;

import java.util.ArrayList;
import java.util.List;

public class RecentFunnies {
	private List<String> recentRandomPostIds;
	private int consecutiveFail;
	private static RecentFunnies ourInstance = new RecentFunnies();

	public static RecentFunnies getInstance() {
		return ourInstance;
	}

	private RecentFunnies() {
		recentRandomPostIds = new ArrayList<String>();
		consecutiveFail = 0;
	}
	
	/**
	 * Returns the current repeat streak: adding a, a, a, b in turn yields 0, 1, 2, 0.
	 */
	public int addRecentRandom(String post_id) {
		if (recentRandomPostIds.contains(post_id)) {
			consecutiveFail++;
		} else {
			consecutiveFail = 0;
			recentRandomPostIds.add(post_id);
		}
		return consecutiveFail;
	}
	
	public void clearConsecutiveFailCount() {
		consecutiveFail = 0;
	}
}
