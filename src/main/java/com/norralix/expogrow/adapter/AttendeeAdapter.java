/*
 * Fills ListView rows for attendees with a full name, an optional company line and an avatar. When
 * the attendee has an image URL, Picasso loads it asynchronously through
 * RoundedBitmap.BitmapTransform. When the URL is empty, a bundled placeholder drawable is shown.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    private LayoutInflater inflater;

    /**
     * Layout resource inflated for new rows. It must contain the three ids read in getView.
     */
    private int item_layout;

    public AttendeeAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context){

        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return attendeeArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused. A new one is inflated without a parent, so its root layout
        // params are not applied.
        if(view==null) view =inflater.inflate(item_layout, null);

        CircleImageView image = (CircleImageView)  view.findViewById(R.id.itemImageContactAdapter);
        TextView txtName = (TextView) view.findViewById(R.id.itemNameContactAttendee);
        TextView txtCompany = (TextView) view.findViewById(R.id.itemCompanyContact);


        // The name is set only when both parts are non-null. Each part is trimmed and they are
        // joined with one space, so " Ann " and "Lee" give "Ann Lee".
        if(attendeeArrayList.get(i).getName() !=null && attendeeArrayList.get(i).getLastName() !=null) {
            txtName.setText(attendeeArrayList.get(i).getName().trim() + " " + attendeeArrayList.get(i).getLastName().trim());
        }

        // getCompany() must not be null. Empty hides the company line, and a reused row shows it
        // again when the attendee has a company.
        if(attendeeArrayList.get(i).getCompany().equals("")){
            txtCompany.setVisibility(View.GONE);
        }else{
            txtCompany.setVisibility(View.VISIBLE);
            txtCompany.setText(attendeeArrayList.get(i).getCompany());
        }

        // getImg() must not be null. A non-empty value is treated as an image location for
        // Picasso, which fills the view when loading completes.
        if (!attendeeArrayList.get(i).getImg().equals("")) {
            Picasso.with(activity)
                    .load(attendeeArrayList.get(i).getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(image);
        } else {
            // The placeholder is set synchronously from the mipmap resources.
            Drawable myCircleDrawable = activity.getResources().getDrawable(R.mipmap.ic_flat_avatar);
            image.setImageDrawable(myCircleDrawable);
        }



        return view;
    }

}
