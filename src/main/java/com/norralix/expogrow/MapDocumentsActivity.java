/*
 * Shows the documents of one folder, whose id and title come from the launching intent, as a list
 * read once from the event database through the documents DAO. Tapping a row hands the document's
 * file string to another app as an ACTION_VIEW URI and then posts a click count through
 * AccesPageAPI. The Up button closes the screen.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.DocumentsAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.DocumentsDAOImplem;
import com.norralix.expogrow.model.Document;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDocumentsActivity extends AppCompatActivity {

    // Adapter
    private DocumentsAdapter documentsAdapter;

    // RecyclerView
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;

    // DAO
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;

    private EventDatabase eventDatabase;

    // Model
    public static ArrayList<Document> documentArrayList;

    private int id_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_documents);

        // Color View
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // MapDocumentsFragment puts the "id" and "title" extras when a folder is tapped; without
        // "id" the folder id falls back to 0.
        id_folder = getIntent().getIntExtra("id", 0);
        setTitle(getIntent().getStringExtra("title"));

        // Database
        eventDatabase = EventDatabase.getInstance(this);

        // DAO & Model
        daoFactory = new DAOFactory();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        // The list is static, so each new instance replaces the object a previous instance filled.
        // The adapter below is bound to this new object, so the list must be filled before the
        // adapter is created.
        documentArrayList = new ArrayList<>();

        documentArrayList.addAll(documentsDAOImplem.selectDocumentsWithFolders(eventDatabase, id_folder));

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_documents);
        lManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lManager);

        // Adapter
        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                // If startActivity throws, for example when no installed app can view the URI, the
                // exception is swallowed. The click stat is then skipped, because it is sent only
                // after a successful launch.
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

        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(
                        this
                )
        );
        recyclerView.setAdapter(documentsAdapter);
        documentsAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; finishing returns to the screen
        // that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

}
