/*
 * Lists a wall post's states; new posts start as NEW.
 */
package com.belnerio.dfshared.wall;

public enum WallPostState {
	NEW,
	SEEN,
	RATED,
	HISTORY,
	FAVORITE,
}
