/*
 * Sends form-encoded HTTP POST requests to an ad server and turns each reply body into JSON.
 * Device and app details sit in static fields that the static setters fill, so every instance
 * shares them, and each request posts whatever values they hold at that moment.
 * startServerConnection picks a URL from the ad type, posts the full field set and returns the
 * parsed reply. getClickURL posts a smaller set to a URL the caller gives and returns only the
 * reply's message field. Network and parse errors are caught inside, so on a fresh instance a
 * failed call returns null instead of throwing.
 */
package com.evvator.publisherlibrary.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerData {
	//********Global Variables**********
	//Site URL
	private final String BASE_URL = "https://www.adnetwork.example/index.php/c_mobile_library_json/get/";
	private final String BASE_URL_BANNER = "https://www.adnetwork.example/index.php/c_mobile_library_json/get_banner/";
	/**
	 * DEVICE_TYPE and SDK_VERSION go unchanged into every request, while POSITION is added only to
	 * interstitial requests.
	 */
	private final String DEVICE_TYPE= "4";
	private final String SDK_VERSION= "0.3.0";
	private final String POSITION = "manual";
	/**
	 * startServerConnection overwrites this on each call according to the ad type; getClickURL
	 * posts to its argument and never reads it.
	 */
	private String URL = this.BASE_URL_BANNER;

	/**
	 * These are static, so one value serves all instances; each stays null until its setter runs.
	 */
	private static String advertisingId;
	private static String appId;
	private static String deviceId;
	private static String deviceSubType;
	private static String imeiData;
	private static String macAddress;
	private static String manufacturer;
	private static String mcc;
	private static String mnc;
	private static String netType;
	private static String orientation;
	private static String osVersion;
	private static String osVersionCode;
	private static String screenHeight;
	private static String screenWidth;
	private static String slotID;
	private static String useragent;
	private static String userid;
	//*****************************


	private String json = "";
	/**
	 * These persist between calls on one instance, so a call whose read or parse fails leaves the
	 * earlier stream, text or object in place.
	 */
	private JSONObject jObj = null;
	private InputStream is = null;

	/**
	 * Posts a short set of device fields to clickedURL, reads the whole body, parses it as JSON
	 * and returns its "message" value as a string; the result is null when the body is not JSON or
	 * has no "message" key.
	 */
	public String getClickURL(String clickedURL) throws ClientProtocolException {

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(clickedURL);
			List< NameValuePair > postdata = new ArrayList< NameValuePair >();

            // Only nine fields go with a click; there are no app, slot, screen, network or user
            // fields.
            postdata.add(new BasicNameValuePair("advertising_id", advertisingId));
            postdata.add(new BasicNameValuePair("device_id", deviceId));
            postdata.add(new BasicNameValuePair("device_sub_type", deviceSubType));
            postdata.add(new BasicNameValuePair("device_type", this.DEVICE_TYPE));
            postdata.add(new BasicNameValuePair("imei", imeiData));
            postdata.add(new BasicNameValuePair("mac", macAddress));
            postdata.add(new BasicNameValuePair("os_version", osVersion));
            postdata.add(new BasicNameValuePair("os_version_code", osVersionCode));
            postdata.add(new BasicNameValuePair("sdk_version", this.SDK_VERSION));
			
            httppost.setEntity(new UrlEncodedFormEntity(postdata));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) { 
		} catch (ClientProtocolException e) {  
		} catch (IOException e) { 
		}

		try {
			// Each line is read without its terminator and then "\n" is appended, so a body
			// "{\"a\":1}\r\n" becomes "{\"a\":1}\n"; bytes are decoded as ISO-8859-1 here.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString(); 
		} catch (UnsupportedEncodingException e) { 
		} catch (Exception e) { 
			// A failed request leaves no stream to read, and the reply counts as not JSON.
		}

		// Parse String to JSON object
		String message = null;
		try {
			jObj = new JSONObject(json);
			// JSONObject.get throws JSONException for a missing key, which leaves message null; a
			// non-string value comes back through toString, so 42 becomes "42".
			message = jObj.get("message").toString();
		} catch (JSONException e) { 
		}

		return message;
	}

	/**
	 * adtype must not be null: equals would throw NullPointerException, and none of the catch
	 * clauses here catch it. "interstitial" selects one address and adds the position field; any
	 * other value selects BASE_URL.
	 */
	public JSONObject startServerConnection(String adtype) throws ClientProtocolException {
		try { 
			if( adtype.equals("interstitial") ){
				
					// The interstitial type posts to the BASE_URL_BANNER address.
					URL = this.BASE_URL_BANNER;
			}else{
					URL = this.BASE_URL;
			}
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);
			List< NameValuePair > postdata = new ArrayList< NameValuePair >();

            postdata.add(new BasicNameValuePair("advertising_id", advertisingId));
            postdata.add(new BasicNameValuePair("app_id", appId));
            postdata.add(new BasicNameValuePair("device_id", deviceId));
            postdata.add(new BasicNameValuePair("device_sub_type", deviceSubType));
            postdata.add(new BasicNameValuePair("device_type", this.DEVICE_TYPE));
            postdata.add(new BasicNameValuePair("imei", imeiData));
            postdata.add(new BasicNameValuePair("mac", macAddress));
            postdata.add(new BasicNameValuePair("manufacturer_name", manufacturer));
            postdata.add(new BasicNameValuePair("mcc", mcc));
            postdata.add(new BasicNameValuePair("mnc", mnc));
            postdata.add(new BasicNameValuePair("net_type", netType));
            postdata.add(new BasicNameValuePair("orientation", orientation));
            postdata.add(new BasicNameValuePair("os_version", osVersion));
            postdata.add(new BasicNameValuePair("os_version_code", osVersionCode));
            postdata.add(new BasicNameValuePair("screen_width", screenWidth));
            postdata.add(new BasicNameValuePair("screen_height", screenHeight));
            postdata.add(new BasicNameValuePair("sdk_version", this.SDK_VERSION));
            postdata.add(new BasicNameValuePair("slot_id", slotID));
            postdata.add(new BasicNameValuePair("user_agent", useragent));
            // aff_id is sent only when userid is non-null and non-empty; equalsIgnoreCase against
            // "" works as an emptiness check.
            if( userid != null && !userid.equalsIgnoreCase("") ){
            	postdata.add(new BasicNameValuePair("aff_id", userid));
            }
            
            // The same string test as the URL choice, so position always goes with the
            // BASE_URL_BANNER address and never with BASE_URL.
            if( adtype.equals("interstitial") ){
            	postdata.add(new BasicNameValuePair("position", this.POSITION));
            }

			
			httppost.setEntity(new UrlEncodedFormEntity(postdata));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) { 
		} catch (ClientProtocolException e) { 
		} catch (IOException e) { 
		}

		try {
			// Unlike getClickURL, this reader decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			// This also catches the NullPointerException that occurs when the request failed and
			// is was never set, so json stays as it was.
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			// On JSONException jObj keeps its previous value, which is null for a fresh instance
			// such as the one Interstitial creates.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
		}
		return jObj;
	}

	/**
	 * Each setter changes the value for every instance and takes effect only for requests made
	 * after it runs.
	 */
	public static void setAdvertisingId(String advertisingId) {
		ServerData.advertisingId = advertisingId;
	}

	public static void setAppId(String appId) {
		ServerData.appId = appId;
	}

	public static void setDeviceId(String deviceId) {
		ServerData.deviceId = deviceId;
	}

	public static void setDeviceSubType(String deviceSubType) {
		ServerData.deviceSubType = deviceSubType;
	}

	public static void setImeiData(String imeiData) {
		ServerData.imeiData = imeiData;
	}

	public static void setMacAddress(String macAddress) {
		ServerData.macAddress = macAddress;
	}

	public static void setManufacturer(String manufacturer) {
		ServerData.manufacturer = manufacturer;
	}

	public static void setMcc(String mcc) {
		ServerData.mcc = mcc;
	}

	public static void setMnc(String mnc) {
		ServerData.mnc = mnc;
	}

	public static void setNetType(String netType) {
		ServerData.netType = netType;
	}

	public static void setOrientation(String orientation) {
		ServerData.orientation = orientation;
	}

	public static void setOsVersion(String osVersion) {
		ServerData.osVersion = osVersion;
	}

	public static void setOsVersionCode(String osVersionCode) {
		ServerData.osVersionCode = osVersionCode;
	}

	public static void setScreenHeight(String screenHeight) {
		ServerData.screenHeight = screenHeight;
	}

	public static void setScreenWidth(String screenWidth) {
		ServerData.screenWidth = screenWidth;
	}

	public static void setSlotID(String slotID) {
		ServerData.slotID = slotID;
	}

	public static void setUseragent(String useragent) {
		ServerData.useragent = useragent;
	}

	public static void setUserid(String userid) {
		ServerData.userid = userid;
	}
}
