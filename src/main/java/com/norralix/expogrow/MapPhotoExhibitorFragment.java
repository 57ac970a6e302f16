/*
 * Shows one remote image in a zoomable TouchImageView. newInstance puts the URL into the argument
 * bundle, onCreate reads it back into imgUrl, and onCreateView loads it with Picasso. Create the
 * fragment through newInstance, because onCreate expects those arguments to be present.
 */
package com.norralix.expogrow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.expogrow.CustomView.TouchImageView;
import com.squareup.picasso.Picasso;

public class MapPhotoExhibitorFragment extends Fragment {

    private static final String URL_IMAGE = "urlMap";
    private String imgUrl;
    private TouchImageView touchImageView;

    /**
     * Storing the URL in the arguments bundle rather than a field lets it survive when the system
     * recreates the fragment.
     */
    public static MapPhotoExhibitorFragment newInstance(String url) {
        MapPhotoExhibitorFragment f = new MapPhotoExhibitorFragment();
        Bundle args = new Bundle();
        args.putString(URL_IMAGE, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgUrl = getArguments().getString(URL_IMAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_exhibition_map, container, false);
        touchImageView = (TouchImageView) rootView.findViewById(R.id.imageExhibitionMap);

        // An empty URL skips the Picasso load, which leaves the view without an image.
        if(!imgUrl.equals("")){
            Picasso.with(getActivity()).load(imgUrl).into(touchImageView);
        }

        return rootView;
    }
}
