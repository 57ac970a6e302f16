/*
 * Runs a three-page slide pager whose three circle indicators also act as page buttons, plus a
 * skip control that leaves the slides. The page-change listener and the click listeners share the
 * indicator ImageViews: each page selection blackens all three, then btnAction whitens the one for
 * the new position. Skipping stores a first-time value, loads the Meetmap for the stored event id,
 * and picks the next screen from its access-code permission.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norralix.expogrow.adapter.SlidesPagerAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.sqlite.EventDatabase;

public class SlidesActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SlidesPagerAdapter adapter;
    /**
     * Indicators for pages 0, 1 and 2 in that order, which btnAction and the click handlers rely
     * on.
     */
    private ImageView btn1, btn2, btn3, skipSlider;
    private LinearLayout linearLayout;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        skipSlider = (ImageView) findViewById(R.id.skip_slider);
        linearLayout = (LinearLayout) findViewById(R.id.layour_slider);
        // Background colour comes from stored preferences rather than from the layout.
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(SlidesActivity.this));
        btn1 = (ImageView) findViewById(R.id.btn1);
        // Page 0 is shown first and no selection event fires for the initial page, so its
        // indicator is whitened here.
        btn1.setImageResource(R.drawable.ic_circle_white);
        btn2 = (ImageView) findViewById(R.id.btn2);
        btn3 = (ImageView) findViewById(R.id.btn3);

        viewPager = (ViewPager) findViewById(R.id.imageviewPager);
        adapter = new SlidesPagerAdapter(SlidesActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                btn1.setImageResource(R.drawable.ic_circle_black);
                btn2.setImageResource(R.drawable.ic_circle_black);
                btn3.setImageResource(R.drawable.ic_circle_black);

                // Runs after the reset, so the whitened dot is not overwritten to black.
                btnAction(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitened directly because selecting the page already shown fires no
                // page-selected event; when the page does change, the listener resets the dots and
                // whitens this same one again.
                btn1.setImageResource(R.drawable.ic_circle_white);
                viewPager.setCurrentItem(0);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2.setImageResource(R.drawable.ic_circle_white);
                viewPager.setCurrentItem(1);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn3.setImageResource(R.drawable.ic_circle_white);
                viewPager.setCurrentItem(2);
            }
        });

        skipSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 as the first-time value before leaving the slides.
                PreferencesNorralix.setFirstTime(1, getApplicationContext());

                DAOFactory daoFactory = new DAOFactory();
                Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));

                // An access-code permission of 1 routes to AccessPageActivity; any other value,
                // such as 0, routes to LoginActivity.
                if (meetmap.getPermsAccessCode() == 1) {
                    intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                }

                startActivity(intent);
                // Finishing removes the slides from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });
    }

    /**
     * Whitens the indicator for positions 0 to 2; any other position leaves all three black after
     * the listener's reset.
     */
    private void btnAction(int currentItem) {
        switch (currentItem) {
            case 0:
                btn1.setImageResource(R.drawable.ic_circle_white);
                break;
            case 1:
                btn2.setImageResource(R.drawable.ic_circle_white);
                break;
            case 2:
                btn3.setImageResource(R.drawable.ic_circle_white);
                break;
            default:
                break;
        }
    }
}
