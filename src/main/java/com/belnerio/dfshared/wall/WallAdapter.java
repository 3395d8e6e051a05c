/*
 * Builds the rows of a wall list from WallPost objects, showing the date, the title text and a
 * sender name and picture. Posts without a sender number show the app's own image, labelled "Daily
 * Funny" for DAILY posts and left blank otherwise. Posts with a number are looked up through
 * ContactLib. The holder field is shared between getView and setImage, so getView must assign it
 * for the current row before it calls setImage.
 */
package com.belnerio.dfshared.wall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerio.dfshared.R;
import com.belnerio.dfshared.framework.ContactLib;
import com.belnerio.dfshared.framework.ContactLib.ContactInfo;

import java.util.List;

public class WallAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    private final Activity activity;
    private List<WallPost> data;
    /**
     * Holder of the row currently being bound; it is set early in each getView and read by
     * setImage.
     */
    ViewHolder holder;

    public WallAdapter(Activity activity, List<WallPost> arrayList) {
        this.activity = activity;
        this.data = arrayList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the WallPost.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        WallPost post = data.get(position);

        // Child views are looked up only for freshly inflated rows. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.wall_post, null);
            holder = new ViewHolder();

            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.date = (TextView) vi.findViewById(R.id.date);
            holder.image = (ImageView) vi.findViewById(R.id.image);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        
        holder.date.setText(post.date.toLocaleString());

        String title;       
        title = post.title;
        // A post with no title shows "New Funny!" instead. The post title goes into the
        // description view, while the title view holds the sender.
        if (title == null)
        	title = "New Funny!";
        
        holder.description.setText(title); 
        
    	String phoneNumber = post.fromPhoneNumber;
    	if (phoneNumber == null) {
    		if (post.from == WallPostFrom.DAILY) {
    			setImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.df_contact));
    			holder.title.setText("Daily Funny");
    		}
    		else {
    			setImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.df_contact));
    			holder.title.setText("");
    		}
    	}
    	else {
        	ContactInfo contact = ContactLib.getContactInfoFromNumber(activity, phoneNumber);
        	
        	holder.title.setText(contact.name);

        	// A contact id of -1 skips the photo lookup and falls back to the generic picture
        	// through setImage(null). The name still comes from the returned ContactInfo.
        	if (contact.id == -1) {
        		setImage(null);
        	}
        	else {
              	Bitmap image = ContactLib.getContactPhoto(activity, contact.id);
              	setImage(image);
        	}
    	}
    	
        return vi;
    }

    private void setImage(Bitmap image) {
      	// Null falls back to the generic contact drawable, and the result is scaled to 72 by 72
      	// pixels into the current holder's image.
      	if (image == null) {
      		image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.generic_contact);
      	}
      	
      	holder.image.setImageBitmap(Bitmap.createScaledBitmap(image, 72, 72, false));
    }
    
    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView date;
        public ImageView image;
    }
}
