/*
 * Lists the stored agenda categories and returns the tapped one to the caller as the "catSelected"
 * extra with RESULT_OK. The chosen id is also kept in the static idCatSelected, which keeps its
 * value between openings and marks the current choice with a check sign.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.norralix.expogrow.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.CatAgenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class FilterAgendaActivity extends AppCompatActivity {

    /**
     * Static, so it starts at 0 and keeps its value for the life of the process; no row is marked
     * unless a category has that id.
     */
    public static int idCatSelected;

    private RecyclerView recyclerView;
    private ArrayList<CatAgenda> catAgendas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.agenda_filter);

        catAgendas = new DAOFactory().createCatAgendaDAOImplem().select(EventDatabase.getInstance(this));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_filter_agenda);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CategoriaAgendaFilterAdapter(catAgendas, this) {
            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                // super binds the plain name first; the check prefix then overwrites it for the
                // selected row only.
                super.onBindViewHolder(holder, position);
                final CatAgenda catAgenda = catAgendas.get(position);

                // Mark the selected category
                if (catAgenda.getId() == idCatSelected) {
                    holder.textView.setText("✓ " + catAgenda.getName());
                }
                // The listener is set on every bind, so a recycled row never keeps another
                // category's click.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        idCatSelected = catAgenda.getId();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("catSelected", catAgenda);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED, so the filter stays
            // unchanged.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
