/*
 * Lists the reaction values a wall post can carry.
 */
package com.belnerio.dfshared.wall;

public enum WallPostRating {
	HAH,
	NAH,
	AWW,
}
