/*
 * Process-wide singleton holding the most recently shared phone numbers, stored after
 * ContactLib.digitsOnly so that isShared compares both sides in the same form. The list keeps
 * duplicates, so getLastShareCount counts every add until clearLastShared empties it.
 */
package com.belnerio.dfshared.sms;

import com.belnerio.dfshared.framework.ContactLib;

import java.util.ArrayList;

public class LastShared {

  private static LastShared ourInstance = new LastShared();
  private ArrayList<String> lastShared;
  
  public static LastShared getInstance() {
      return ourInstance;
  }

  private LastShared() {
	  lastShared = new ArrayList<String>();
  }

  public void setLastShared(String phoneNumber) {
	  lastShared.add(ContactLib.digitsOnly(phoneNumber));
  }
  
  public void clearLastShared() {
	  lastShared.clear();
  }

  public int getLastShareCount() {
	  return lastShared.size();
  }
  
  public boolean isShared(String phoneNumber) {
	  phoneNumber = ContactLib.digitsOnly(phoneNumber);
	  return (lastShared.indexOf(phoneNumber) >= 0);
  }
}
