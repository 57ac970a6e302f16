/*
 * Feeds a list or grid of photo albums, one row per Gallery, inflated from the layout id the
 * caller passes in. Each row shows the album's thumbnail, name, date and photo count. getView sets
 * every one of these views on each call, so a recycled row never keeps the text or image of the
 * album it showed before.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Gallery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Gallery> galleryArrayList;
    private LayoutInflater inflater;

    /**
     * Layout resource inflated for each row; it must contain the imageGallery, itemNameGallery,
     * dateGallery and totalGallery views, or findViewById returns null and the setters below
     * throw.
     */
    private int item_layout;

    public GalleryAdapter(Activity activity, ArrayList<Gallery> galleryArrayList, int item_layout){

        this.activity = activity;
        this.galleryArrayList = galleryArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return galleryArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return galleryArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the list order rather than the album.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused as it is; only a missing one is inflated.
        if(view==null) view = inflater.inflate(item_layout, null);

        ImageView imageGallery = (ImageView) view.findViewById(R.id.imageGallery);
        TextView txtName = (TextView) view.findViewById(R.id.itemNameGallery);
        TextView txtDate = (TextView) view.findViewById(R.id.dateGallery);
        TextView txtTotal = (TextView) view.findViewById(R.id.totalGallery);

        Gallery gallery = galleryArrayList.get(i);

        // An empty thumb means no image. The pending Picasso load for this ImageView is cancelled
        // first, because a recycled row may still have a load running for its previous album, and
        // that image could otherwise arrive after the placeholder and replace it.
        if(gallery.getThumb().equals("")){
            Picasso.with(activity).cancelRequest(imageGallery);
            imageGallery.setImageResource(R.drawable.ic_menu_gallery);
        }else{
            Picasso.with(activity).load(gallery.getThumb()).into(imageGallery);
        }

        txtName.setText(gallery.getName());
        txtDate.setText(gallery.getDate());
        // The count fills the gallery_photos format string, so a total of 4 reads "4 photos".
        txtTotal.setText(activity.getResources().getString(R.string.gallery_photos, gallery.getTotal()));

        return view;
    }

}
