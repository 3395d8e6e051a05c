/*
 * Runs one HTTP GET at a time on a background AsyncTask and hands the body or an error message to
 * a listener on the main thread. request cancels any task still running before it starts the next
 * one, and cancel stops the current one. A cancelled task does not reach onPostExecute, so the
 * listener hears nothing from it.
 */
package com.belnerio.dfshared.framework;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGet {
	private HttpGetTask httpGet;
	private HttpGetListener listener;
	
	public interface HttpGetListener {
		void onHttpGetData(String data);
		void onHttpGetError(String error);
	}
	
	public void cancel() {
		if (httpGet != null) {
			httpGet.cancel(true);
		}
	}
	public void setListener(HttpGetListener listener) {
		this.listener = listener;
	}	
	public void request(String url) {
		if (httpGet != null) {
			httpGet.cancel(true);
		}
		httpGet = new HttpGetTask();
		httpGet.execute(url);
	}
	/**
	 * With no listener set, the result is dropped, because trac.e logs nothing.
	 */
	private void success(String data) {
		if (listener != null) {
			listener.onHttpGetData(data);
		} else {
			trac.e("HttpGet has no listener set!");
		}
	}
	private void error(String error) {
		if (listener != null) {
			listener.onHttpGetError(error);
		} else {
			trac.e("HttpGet has no listener set!");
		}
	}
	protected class HttpGetTask extends AsyncTask<String, Void, String> {
		private String errorMessage = null;
		
	    @Override
	    protected void onPostExecute(String result) {
	    	// errorMessage is set only by the catch blocks, so any status, including 4xx and 5xx,
	    	// counts as success when no exception is thrown.
	    	if (errorMessage != null) {
	    		error(errorMessage);
	    	} else {
	    		success(result);
	    	}
	    }
	
		@Override
		protected String doInBackground(String... params) {
			String surl = params[0];
			trac.e("HttpGet calling: " + surl);
	
            BufferedReader reader = null;
            HttpURLConnection connection = null;
	        StringBuilder sb = new StringBuilder();
	        
	        try {
	            URL url = new URL(surl);
	            connection = (HttpURLConnection) url.openConnection();
	            // Ten-second connect and read timeouts; exceeding either one throws and becomes an
	            // error message.
	            connection.setReadTimeout(10000);
	            connection.setConnectTimeout(10000);
	            connection.setRequestMethod("GET");
	            connection.setRequestProperty("http.keepAlive", "false");
	            connection.connect();
	            
	            trac.e("response code: " + connection.getResponseCode());
	            
	            InputStream stream;
	            // For status 400 and above the body comes from the error stream, so server error
	            // pages are returned as data.
	            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
	                // Create an InputStream in order to extract the response object (either error or normal)
	                stream = connection.getErrorStream();
	              }
	            else {
	                stream = connection.getInputStream();
	              }	
	            reader = new BufferedReader(new InputStreamReader(stream));
	
	            String line = "";
	            while ((line = reader.readLine()) != null) {
	                // Each line is stored with a trailing newline, because readLine strips line
	                // endings.
	                sb.append(line + "\n");
	            }
	        } catch (FileNotFoundException ex) {
	        	// FileNotFoundException gets a fixed message without the exception text.
	        	errorMessage = "FileNotFoundException";
	        	trac.e("HttpGet FileNotFoundException: " + ex.getMessage());
	        } catch (Exception ex) {
	            errorMessage = "HttpGet error: " + ex.getMessage();
	        	ex.printStackTrace();
	        	trac.e("HttpGet exception: " + ex.getMessage());
	        } finally {
	            try {
	            	if (reader != null) {
	            		reader.close();
	            	}
	            } catch (IOException ex) {
	            }
	            if (connection != null) {
	            	connection.disconnect();
	            }
	        }
	        // An empty body gives null, which still goes to onHttpGetData when no exception
	        // occurred.
	        return sb.length() > 0 ? sb.toString() : null;
	    }
	}  
}
