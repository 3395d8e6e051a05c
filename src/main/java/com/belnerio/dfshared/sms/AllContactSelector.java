/*
 * Lets the user pick a contact with the system contact picker and returns one of that contact's
 * phone numbers as the activity result. onCreate launches the picker. onActivityResult either
 * cancels or passes the picked contact URI to showNumberSelection. That method loads the contact's
 * phone rows and drops duplicate numbers, then returns a number directly or asks the user to
 * choose one. The activity ends through returnNumber, the dialog's cancel listener or a cancelled
 * picker.
 */
package com.belnerio.dfshared.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import com.belnerio.dfshared.R;
import com.belnerio.dfshared.framework.ContactLib;
import com.belnerio.dfshared.framework.trac;

import java.util.ArrayList;
import java.util.List;

public class AllContactSelector extends Activity {
	/**
	 * Request code checked in onActivityResult to recognise the picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;

	/**
	 * numbers and types are parallel lists filled by showNumberSelection: index i of each
	 * describes the same phone entry, and the dialog's click handler reads numbers by that index.
	 */
	private List<String> numbers;
	private List<String> types;
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.share);

	    // The picker starts as soon as the activity is created, so this activity only hosts the
	    // picker and the follow-up dialog.
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,  ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    // Any reply other than a successful one to this request, such as backing out of the
	    // picker, ends the activity with RESULT_CANCELED.
	    if (resultCode == RESULT_OK && reqCode == CONTACT_PICKER_RESULT) {
	    	showNumberSelection(data.getData());
	    }
	    else {
	    	setResult(RESULT_CANCELED, null);
	    	finish();
	    }
	}
	
	private void returnNumber(String number) {
		Intent data = new Intent();
		// The number passes through ContactLib.digitsOnly before it goes into the phoneNumber
		// extra.
		data.putExtra("phoneNumber", ContactLib.digitsOnly(number));
        setResult(RESULT_OK, data);
        finish();
	}

	private String getPhoneNumber(Uri contactData) {
	    Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);

	    if (cursor != null) {
		    if (cursor.moveToFirst()) {
		        int column = cursor.getColumnIndex(Phone.NUMBER);
		        return cursor.getString(column);
		    }
	    }
	    
	    return null;
	}
	
	private String getFirstPhoneNumberFromContact(Uri contactData) {
		String phoneNumber = null;
		String lastPathSegment = contactData.getLastPathSegment();
		
	    Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] {lastPathSegment}, null);
	    if (cursor.moveToFirst()) {
	        int column = cursor.getColumnIndex(Phone.NUMBER);
	        phoneNumber = cursor.getString(column);
	        trac.e("Number Found: " + cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
	    }
	    
	    cursor.close();
	    return phoneNumber;
	}
	
	private void showNumberSelection(Uri contactData) {
		numbers = new ArrayList<String>();
		types = new ArrayList<String>();
		name = null;
			
		// The last segment of the picked contact URI is the contact ID, used as the CONTACT_ID
		// filter on the phone table.
		String lastPathSegment = contactData.getLastPathSegment();
		
	    Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] {lastPathSegment}, null);
	    while (cursor.moveToNext()) {
	        int column = cursor.getColumnIndex(Phone.NUMBER);
	        String number = cursor.getString(column);

	        // The display name is read from the first row only and kept for the dialog title.
	        if (name == null) {
	        	column = cursor.getColumnIndex(Phone.DISPLAY_NAME);
	        	name = cursor.getString(column );
	        }
	
	        column = cursor.getColumnIndex(Phone.TYPE);
	        String type = cursor.getString(column);
	        column = cursor.getColumnIndex(Phone.LABEL);
	        String label = cursor.getString(column);
	        
	        // A missing type falls back to TYPE_HOME so parseInt gets a number. getTypeLabel then
	        // turns the code into readable text and uses the custom label only for custom types;
	        // for example, "2" gives the mobile label.
	        if (type == null) {
	        	type = Phone.TYPE_HOME + "";
	        }
	        
	        type = (String) Phone.getTypeLabel(getResources(), Integer.parseInt(type), label);
	        
	        // PhoneNumberUtils.compare treats differently formatted forms of one number as equal,
	        // so for "555-1234" and "5551234" only the first is kept, together with its type.
	        boolean isDup = false;
	        for (String existingNumber : numbers) {
	        	if (PhoneNumberUtils.compare(existingNumber, number)) {
	        		isDup = true;
	        		break;
	        	}
	        }
	        
	        if (!isDup) {
		        trac.e("Found Name: " + name + " Number: " + number + " Type: " + type);
		        
		        numbers.add(number);
		       	types.add(type);
	        }
	    }
	    cursor.close();
	    
	    // With no number the activity still ends with RESULT_OK, passing null through
	    // returnNumber. A single number is returned without asking the user.
	    if (numbers.size() < 1) {
	    	trac.e("Couldn't find a number for this contact");
	    	returnNumber(null);
	    }
	    else if (numbers.size() == 1) {
	    	returnNumber(numbers.get(0));
	    }
	    else {
	    	// With two or more numbers each dialog item reads type then number, such as "Mobile:
	    	// 5551234", in the same order as numbers, so the clicked index maps straight back to
	    	// its number.
	    	CharSequence[] fullnumbers = new CharSequence[numbers.size()];
	    	for (int i = 0; i < numbers.size(); i++) {
	    		fullnumbers[i] = types.get(i) + ": " + numbers.get(i);
	    	}
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Select a number for " + name);
	    	builder.setItems(fullnumbers, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	    	returnNumber(numbers.get(item));
	    	    }
	    	});         
	    	// Dismissing the dialog without a choice ends the activity as cancelled, the same as
	    	// backing out of the picker.
	    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					setResult(RESULT_CANCELED, null);
					finish();
				}
            });
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
	}
}
