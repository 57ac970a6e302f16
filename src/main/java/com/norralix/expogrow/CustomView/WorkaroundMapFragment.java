/*
 * A map fragment that lays a transparent, full-size FrameLayout over its map view and reports
 * touches through OnTouchListener. The overlay calls the listener on each down and move event,
 * then dispatches the event as a normal FrameLayout would. setListener must be called before the
 * user can touch the map, because the overlay calls mListener directly.
 */
package com.norralix.expogrow.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.setBackgroundColor(Color.TRANSPARENT);
        ((ViewGroup) layout).addView(touchableWrapper,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    // Captura los toques sobre el mapa para que el scroll padre no los robe
    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only DOWN and MOVE notify the listener, so it hears the start of a gesture and each
            // drag step but not its end.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mListener.onTouch();
                    break;
            }
            // The overlay only observes: whether the touch is consumed is left to the normal
            // FrameLayout dispatch.
            return super.dispatchTouchEvent(event);
        }
    }
}
