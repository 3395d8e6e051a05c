/*
 * Serializable record of one wall item, stored by WallPostRepository. Each new post gets a random
 * uuid, which the repository uses as the key for removal, the current time as its date, and the
 * NEW state.
 */
package com.belnerio.dfshared.wall;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class WallPost implements Serializable {
	private static final long serialVersionUID = 1L;
	public WallPostType type;
	public String url;
	public String uuid;
	public String title;
	public String id;
	public String data1;
	public String data2;
	public String data3;
	public Date date;
	public WallPostFrom from;
	public WallPostRating rating;
	public String fromPhoneNumber;
	public String smsId;
	public WallPostState state;
	
	public WallPost() {
		uuid = UUID.randomUUID().toString();
		date = new Date();
		state = WallPostState.NEW;
	}
}
