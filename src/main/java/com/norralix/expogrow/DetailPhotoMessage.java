/*
 * Hosts a MapPhotoExhibitorFragment for the image in the "url" extra, placing it straight into
 * android.R.id.content with no layout of its own, under an event-coloured action bar with an up
 * arrow and no title.
 */
package com.norralix.expogrow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norralix.expogrow.api.PreferencesNorralix;

public class DetailPhotoMessage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, MapPhotoExhibitorFragment.newInstance(getIntent().getStringExtra("url")))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
