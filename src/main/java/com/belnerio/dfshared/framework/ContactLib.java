/*
 * Reads the device contacts and the sent SMS store through content resolvers: photos by contact
 * id, the most recently texted numbers, and a name and phone-type label for a number. A number
 * with no matching contact gets id -1, which getContactPhoto treats as no contact and answers with
 * null.
 */
package com.belnerio.dfshared.framework;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for interacting with contacts
 */
public class ContactLib {
	public static Bitmap getContactPhoto(Context context, long contactId) {
		Bitmap photo = null;
		if (contactId != -1) {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

			// The stream is null when the contact has no photo, and then the result stays null.
			InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
			if (photoDataStream != null) {
				photo = BitmapFactory.decodeStream(photoDataStream);
				try {
					photoDataStream.close();
				} catch (IOException e) {
				}
			}
		}
		return photo;
	}
	/**
	 * Strips every non-digit, so "+1 (20) 3-4" becomes "12034"; null passes through unchanged.
	 */
	public static String digitsOnly(String s) {
		if (s != null) {
			s = s.replaceAll("\\D+","");
		}
		return s;
	}

	/**
	 * The result begins with every number in excluded, and those count toward limit; if they
	 * already reach it, the SMS store is not queried.
	 */
	public static List<String> getRecentSmsSentNumbers(Context context, List<String> excluded, int limit) {
		List<String> recentlySentNumbers = new ArrayList<String>();
		
		// Start with our exclusion list
		for (String number : excluded) {
			recentlySentNumbers.add(number);
		}
		
		// If we dont have enough numbers yet, get some recents from history
		if (recentlySentNumbers.size() < limit) {
			ContentResolver cr = context.getContentResolver();
			// Rows come newest first, so the numbers kept are the most recently texted ones.
			Cursor smsSentCursor = cr.query(Uri.parse("content://sms/sent"), 
					new String[] {"address"}, 
					null, 
					null, 
			"DATE desc");
	
			int sendercolumnIndex = smsSentCursor.getColumnIndex("address");
			while (smsSentCursor.moveToNext()) {
				String sendernumber = smsSentCursor.getString(sendercolumnIndex);				
				// Validate the numbers, count only unique numbers that we havent already seen
				if (sendernumber != null && PhoneNumberUtils.isWellFormedSmsAddress(sendernumber)) {
					boolean exists = false;
					// PhoneNumberUtils.compare matches differently formatted forms of one number,
					// so those are not added twice.
					for(String number: recentlySentNumbers) {
					    if(PhoneNumberUtils.compare(sendernumber, number)) {
					        exists = true;
					        break;
					    }
					}
					if (!exists) {
						recentlySentNumbers.add(sendernumber);
						// With limit 3 and one excluded number, at most two new numbers are added.
						if (recentlySentNumbers.size() >= limit) {
							break; // we have enough numbers, get out now
						}
					}
				}
				
			}
			smsSentCursor.close();
		}
		return recentlySentNumbers;
	}
	
	public static class ContactInfo {
		public final String name;
		public final String number;
		public final long id;
		public final String numberType;
		public ContactInfo(String contactName, String contactNumber, long contactId, String contactNumberType) {
			name = contactName;
			number = contactNumber;
			id = contactId;
			numberType = contactNumberType;
		}
	}
	public static ContactInfo getContactInfoFromNumber(Context context, String number) {
		ContactInfo info;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
        	String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        	long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        	String type = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
        	String customLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
			// A missing type falls back to the home type before it is parsed to an int for
			// getTypeLabel.
			if (type == null) {
				type = String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			}
	        CharSequence sequence =
	        		ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), Integer.parseInt(type), customLabel);
 
        	// Keeps the number passed in, not one read from the cursor.
        	info = new ContactInfo(name, number, id, (String) sequence);
		} else {
        	// When no contact matches, the number is also used as the name, the id is -1 and the
        	// type label is unknown.
        	info = new ContactInfo(number, number, -1, "unknown");
		}
		// Closed on both paths, including when the lookup found nothing.
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}
}
