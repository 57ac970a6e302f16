/*
 * Supplies three slide fragments to a ViewPager through FragmentPagerAdapter. getCount fixes the
 * page count at three, and getItem creates the fragment for a position when the pager first needs
 * it.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norralix.expogrow.SlideFragment1;
import com.norralix.expogrow.SlideFragment2;
import com.norralix.expogrow.SlideFragment3;

public class SlidesPagerAdapter extends FragmentPagerAdapter {

    public SlidesPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SlideFragment1();
            case 1:
                return new SlideFragment2();
            // Position 2, and any position other than 0 or 1, yields SlideFragment3.
            default:
                return new SlideFragment3();
        }
    }
}
