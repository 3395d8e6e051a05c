/*
 * Lists the media kinds a wall post can hold.
 */
package com.belnerio.dfshared.wall;

public enum WallPostType {
	IMAGE,
	VIDEO,
}
