/*
 * Shows the images in the DailyFunny media bucket as a grid of square thumbnails and opens one in
 * ViewImage when it is tapped. setAdapter queries the media store into the shared cursor and
 * count, and both the click listener and ImageAdapter read these by grid position. When ViewImage
 * returns RESULT_OK with a delete flag, the image's media row is deleted and setAdapter runs again
 * to rebuild the grid.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

public class ImageBrowser extends Activity {
	private static final int IMAGE_BROWSER_RESULT = 1002;
	private int thumbnailWidth;
	private int idColumnIndex;
	private int dataColumnIndex;
	private Cursor cursor;
	private int count;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		
		GridView grid = (GridView)findViewById(R.id.grid);	
		grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Grid positions map one-to-one onto cursor rows, so moving to the position
				// selects the tapped image's path and id.
				cursor.moveToPosition(position);
				
				Intent intent = new Intent(getApplicationContext(), ViewImage.class);
				intent.putExtra("filename", cursor.getString(dataColumnIndex));
				intent.putExtra("id", cursor.getInt(idColumnIndex));
				startActivityForResult(intent, IMAGE_BROWSER_RESULT);			

		    }
		});
		
		
		Display display = getWindowManager().getDefaultDisplay();
		// Landscape uses three columns and portrait two; thumbnailWidth is the display width
		// divided by the column count, so a display 1080 pixels across gives 540-pixel thumbnails
		// in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			thumbnailWidth = display.getWidth() / 3;
			grid.setNumColumns(3);
		}
		else {
			thumbnailWidth = display.getWidth() / 2;
			grid.setNumColumns(2);
		}
		setAdapter();
	}
	
	private void setAdapter() {
		String columns[] = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA
			};
		
		// Only images whose bucket name is DailyFunny are listed, in the provider's default order
		// since no sort is given.
		String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = 'DailyFunny'";
		this.cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			     columns,
			     where,
			     null,
			     null);		
		
		// A null cursor closes the screen; an empty cursor still shows an empty grid.
		if (cursor == null) {
			Toast.makeText(getApplicationContext(), "No favorites found", Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			this.idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			this.dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			
			// count is read once per query, so the adapter's size changes only when setAdapter
			// runs again.
			this.count = cursor.getCount();
			
			
			GridView view = (GridView)findViewById(R.id.grid);
			view.setAdapter(new ImageAdapter(this.getApplicationContext()));			
		}
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case IMAGE_BROWSER_RESULT:
                	if (data.getBooleanExtra("delete", false)) {
                		// The returned id is appended to the images URI to address that single
                		// media row.
                		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + data.getIntExtra("id", -1));
                		getContentResolver().delete(uri, null, null);
                		// Querying again refreshes the cursor and count, so the grid no longer
                		// shows the deleted image.
                		setAdapter();
                		
                		Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                	}
            }
        }		
    }	
	
    
	/**
	 * Takes its size from the outer count and reads rows from the outer cursor; getItem and
	 * getItemId just return the position.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context context;
	    
	    public ImageAdapter(Context c) {
	        context = c; 
	    }
	    
	    public int getCount() {
	        return count;
	    }
	     
	    public Object getItem(int position) {
	        return position;
	    }
	     
	    public long getItemId(int position) {
	        return position;
	    }
	     
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
    		Bitmap bitmap;
    		int id;
    		
	        if (convertView == null) {
	            imageView = new ImageView(context.getApplicationContext());
	        }
	        else {
	            imageView = (ImageView) convertView;
	        }
	         
	        cursor.moveToPosition(position);
	        id = cursor.getInt(idColumnIndex);   
	          
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	         
	        // The full image is loaded and then scaled to a thumbnailWidth square, with
	        // CENTER_CROP filling the cell; a failed load is only printed, and the view is still
	        // returned.
	        try {
	            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id));

	            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailWidth, false));
	        } catch (Exception e) {
	            e.printStackTrace(); 
	        }
	        
	        return imageView;
	    }
	}
}
