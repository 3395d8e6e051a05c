/*
 * Backs a list of contacts, building one row per ContactInfo with the name, number type, formatted
 * number and contact photo, plus a highlight for numbers recorded in LastShared. Rows are recycled
 * through a ViewHolder stored as the view tag. Because of that, each getView call must reset every
 * field it sets, including both states of the highlight.
 */
package com.belnerio.dfshared.sms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnerio.dfshared.R;
import com.belnerio.dfshared.framework.ContactLib;
import com.belnerio.dfshared.framework.ContactLib.ContactInfo;

import java.util.List;

public class RecentContactAdapter extends BaseAdapter {
    private final Activity context;
    private List<ContactInfo> contacts;
    /**
     * Static and reassigned by each new adapter, so getView uses whichever inflater was set last.
     */
    private static LayoutInflater inflater = null;

    public RecentContactAdapter(Activity context, List<ContactInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are simply list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        
        // A new row is inflated and its child views are looked up once. Recycled rows reuse those
        // lookups from the tag.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.contact_recent, null);
            holder = new ViewHolder();

            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.layout = (RelativeLayout) vi.findViewById(R.id.layout);
            holder.sent = (ImageView) vi.findViewById(R.id.sent);
            
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        
        ContactInfo contact = contacts.get(position);
        
        // When the stored name equals the number there is no separate name to show. The formatted
        // number becomes the title, and the description is blanked so a recycled row keeps no old
        // text.
        if (contact.name.equals(contact.number)) {
        	holder.title.setText(PhoneNumberUtils.formatNumber(contact.number));
        	holder.description.setText("");
        }
        else {
        	holder.title.setText(contact.name);
        	holder.description.setText(contact.numberType + ": " + PhoneNumberUtils.formatNumber(contact.number));
        }
        
        // Contacts with no photo get the generic drawable. Either bitmap is scaled to 50 by 50
        // pixels without filtering.
        Bitmap image = ContactLib.getContactPhoto(context, contact.id);
        if (image == null) {
        	image = BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_contact);
        }
        holder.image.setImageBitmap(Bitmap.createScaledBitmap(image, 50, 50, false));
        
        // Both branches set the background and the icon visibility, because a recycled row may
        // carry the other state.
        if (LastShared.getInstance().isShared(contact.number)) {
        	holder.layout.setBackgroundColor(0x6600ccff);
        	holder.sent.setVisibility(View.VISIBLE);
        } else {
        	holder.layout.setBackgroundColor(Color.TRANSPARENT);
        	holder.sent.setVisibility(View.GONE);
        }
        
        
        return vi;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView image;
        public RelativeLayout layout;
        public ImageView sent;
    }
}
