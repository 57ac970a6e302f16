/*
 * Searches every stored document by name. The full table is read into two lists: the adapter shows
 * one, and each keystroke clears it and refills it from the untouched second list. A document is
 * kept when its trimmed, lower-cased name contains the trimmed, lower-cased query. Tapping a
 * result opens its file URI in another app and posts a click through AccesPageAPI.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.DocumentsAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.DocumentsDAOImplem;
import com.norralix.expogrow.model.Document;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDocumentsSearchActivity extends AppCompatActivity {

    // Adapter
    private DocumentsAdapter documentsAdapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    // Edit text
    private EditText editText;

    // Image view
    private ImageView imageViewClose;

    // DAO
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;

    private EventDatabase eventDatabase;

    // Model
    private ArrayList<Document> documentArrayList;
    /**
     * Unfiltered copy that every search reads from; nothing changes it after onCreate.
     */
    private ArrayList<Document> documentArrayListAux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_documents_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Color View
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // DAO & Model
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentArrayList = new ArrayList<>();
        documentArrayListAux = new ArrayList<>();

        // Edit Text
        editText = (EditText) findViewById(R.id.search_agenda_edittext);

        // Image view
        imageViewClose = (ImageView) findViewById(R.id.search_agenda_close);

        // Recycler View
        recyclerView = (RecyclerView) findViewById(R.id.recycler_docs_search);
        // Two separate reads keep the lists as distinct objects, so clearing the displayed list
        // leaves the search source intact.
        documentArrayList.addAll(documentsDAOImplem.select(eventDatabase));
        documentArrayListAux.addAll(documentsDAOImplem.select(eventDatabase));

        layoutManager = new LinearLayoutManager(this);
        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                // A failed launch, such as no app able to view the URI, is ignored and skips the
                // click record.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(document.getFile()));
                    startActivity(i);
                    // Add clic stats
                    new AccesPageAPI(getApplicationContext(), document.getId()).addClickDoc();
                }
                catch (Exception ignored) {

                }
            }
        });

        recyclerView.setAdapter(documentsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(
                        this
                )
        );

        documentsAdapter.notifyDataSetChanged();

        // Edit Text
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The close icon follows the raw text length, so a query of only spaces shows it
                // even though the trimmed query matches every document.
                if (charSequence.toString().length() == 0) {
                    imageViewClose.setVisibility(View.GONE);
                } else {
                    imageViewClose.setVisibility(View.VISIBLE);
                }
                documentArrayList.clear();

                for (Document document : documentArrayListAux) {
                    // contains("") is true, so an empty query restores the full list. For example,
                    // the query " Plan " becomes "plan", which matches the name "Floor Plan.pdf"
                    // once lower-cased.
                    if (document.getName().trim().toLowerCase().contains(charSequence.toString().trim().toLowerCase())) {
                        documentArrayList.add(document);
                    }
                }

                documentsAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the text fires onTextChanged with length 0, which hides the close icon and restores
     * every document.
     */
    public void empty(View view) {
        editText.setText("");
    }
}
