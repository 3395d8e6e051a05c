/*
 * Builds and shows an alert dialog from a ServerAlert as soon as it is constructed, then runs each
 * button's action when that button is clicked. Exceptions while showing are caught and passed to
 * trac.e, which records nothing.
 */
package com.belnerio.dfshared.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class ServerAlertDialog {
	private ServerAlert alert;
	private Context context;
	
	public ServerAlertDialog(Context c, ServerAlert a) {
		alert = a;
		context = c;
		
		try {
			show();
		} catch (Exception ex) {
			trac.e("ServerAlertDialog exception: " + ex.getMessage());
		}
	}
	private void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and message are set only when they are non-empty.
        if (alert.title != null && alert.title.length() > 0) {
            builder.setTitle(alert.title);
        }
        if (alert.message != null && alert.message.length() > 0) {
        	builder.setMessage(alert.message);
        }
        builder.setCancelable(alert.cancelable);
        
        // The left button maps to the positive slot and the right button to the negative slot.
        builder.setPositiveButton(alert.leftButtonText, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   // Each click cancels the dialog first, then runs that button's action with its
        	   // extra.
        	   dialog.cancel();
               processButtonAction(alert.leftButtonAction, alert.leftButtonExtra);
           }
        });
        builder.setNegativeButton(alert.rightButtonText, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   dialog.cancel();
               processButtonAction(alert.rightButtonAction, alert.rightButtonExtra);
           }
        });
        
        builder.show();
	}

	private void processButtonAction(ServerAlertAction action, String extra) {
		switch (action) {
			case VIEW: {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// extra must be a URI string, and its scheme decides which activity opens it.
				i.setData(Uri.parse(extra));
				context.startActivity(i);
				break;
			}
			case CANCEL:
			case CUSTOM:
				break;
			// Reached only by enum values beyond the three handled.
			default:
				trac.e("processButtonAction unknown action: " + action.toString());
				break;
		}
	}
}
