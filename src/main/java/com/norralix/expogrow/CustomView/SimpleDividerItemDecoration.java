/*
 * Draws a one-pixel light-grey line along the bottom of each visible RecyclerView child, spanning
 * the list width between its left and right padding. The Context argument is not used.
 */
package com.norralix.expogrow.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(Color.parseColor("#DDDDDD"));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // onDrawOver paints after the children, so the lines sit on top of item content.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps each line attached to its item while the item animates.
            float bottom = child.getBottom() + child.getTranslationY();
            // The line spans from bottom-1 to bottom, one pixel inside the child's edge; a bottom
            // of 200 gives 199 to 200.
            c.drawRect(left, bottom - 1, right, bottom, paint);
        }
    }
}
