/*
 * Lists where a wall post came from; DAILY gets special display.
 */
package com.belnerio.dfshared.wall;

public enum WallPostFrom {
	DAILY,
	SMS,
	RANDOM,
	FAVORITES,
}
