/*
 * Supplies the third slide page by inflating its layout without attaching it to the container,
 * which the fragment host attaches itself.
 */
package com.norralix.expogrow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlideFragment3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slide_3, container, false);

        return view;
    }
}
