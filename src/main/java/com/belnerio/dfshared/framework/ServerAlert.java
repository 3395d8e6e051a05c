/*
 * Plain data for a dialog: title, message, cancel flag, and for each button its text, action and
 * extra.
 */
package com.belnerio.dfshared.framework;

public class ServerAlert {
	public String message;
	public String title;
	public boolean cancelable;
	public ServerAlertAction leftButtonAction;
	public String leftButtonText;
	public String leftButtonExtra;
	public ServerAlertAction rightButtonAction;
	public String rightButtonText;
	public String rightButtonExtra;
}
