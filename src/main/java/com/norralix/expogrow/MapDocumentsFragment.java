/*
 * Lists an event's documents and document folders, which are kept in the local event database and
 * refreshed from a web API. A refresh chains two Volley POSTs. The documents reply is parsed on a
 * background task that replaces the documents table, then the folders request runs and its parse
 * replaces the folders table, and only then loadDocuments rebuilds both lists from the database.
 * Once a folder sync succeeds, a preference flag is set so later views load straight from the
 * database; pull-to-refresh reruns the chain. Network errors show a toast and fall back to the
 * stored rows.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.DocumentsAdapter;
import com.norralix.expogrow.adapter.DocumentsFolderAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.DocumentsDAOImplem;
import com.norralix.expogrow.dao.DocumentsFolderDAOImplem;
import com.norralix.expogrow.model.Document;
import com.norralix.expogrow.model.DocumentFolder;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapDocumentsFragment extends Fragment{

    // SwipeRefresh
    private SwipeRefreshLayout refreshLayout;

    // Empty page
    private EmptyPage noDocs;

    // Text View
    private TextView documentsFolder;

    // Adapter
    private DocumentsAdapter documentsAdapter;
    private DocumentsFolderAdapter documentsFolderAdapter;

    // Recycler Views
    private RecyclerView recyclerViewDocuments;
    private RecyclerView recyclerViewDocumentsFolder;

    // Managers
    private LinearLayoutManager layoutManagerDocuments;
    private LinearLayoutManager layoutManagerDocumentsFolder;

    // DAO
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;

    private EventDatabase eventDatabase;

    // ArrayList
    private ArrayList<Document> documentArrayList;
    private ArrayList<DocumentFolder> documentFolderArrayList;

    // SpinKit
    private SpinKitView spinKitView;

    /**
     * Turns off the pull-to-refresh indicator on pause; the field is null if the view was never
     * created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers the fragment for the options menu callbacks that onPrepareOptionsMenu and
        // onOptionsItemSelected rely on.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added by the host activity or by an earlier call, so the
        // documents menu is not stacked each time the menu is prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_documents, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens MapDocumentsSearchActivity, but the event is still passed to
        // super, so it is not marked as consumed here.
        if(item.getItemId()==R.id.menu_doc_search) {
            Intent intent = new Intent(getActivity(), MapDocumentsSearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_documents, container, false);

        // Dao Factory
        daoFactory = new DAOFactory();

        // Database
        eventDatabase = new EventDatabase(getActivity());

        // TextView
        documentsFolder = (TextView) view.findViewById(R.id.documents_folder);

        // SpinKit
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_docs);

        // SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshDocs);

        // Empty page
        noDocs = (EmptyPage) view.findViewById(R.id.no_docs);

        // DAO
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();

        // ArrayList
        documentArrayList = new ArrayList<>();
        documentFolderArrayList = new ArrayList<>();

        // Recycler
        recyclerViewDocuments = (RecyclerView) view.findViewById(R.id.recycler_documents);
        // Both adapters keep the list objects created just above, so later updates must clear and
        // refill these same lists rather than assign new ones.
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                // Opens the document's file string as a URI in another app, then records a click.
                // Any exception, such as no app able to view the URI, is swallowed and also skips
                // the click record.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(document.getFile()));
                    startActivity(i);
                    new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
                }
                catch (Exception ignored) {

                }
            }
        });

        layoutManagerDocuments = new LinearLayoutManager(getActivity());

        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        recyclerViewDocuments.addItemDecoration(
                new SimpleDividerItemDecoration(
                        getActivity()
                )
        );

        documentsAdapter.notifyDataSetChanged();

        // To connect to nested scrollview
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        // Recycler
        recyclerViewDocumentsFolder = (RecyclerView) view.findViewById(R.id.recycler_documents_folder);
        // A folder tap opens MapDocumentsActivity with the "id" and "title" extras that screen
        // reads.
        documentsFolderAdapter = new DocumentsFolderAdapter(getActivity(), documentFolderArrayList, new DocumentsFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DocumentFolder folder) {
                Intent intent = new Intent(getActivity(), MapDocumentsActivity.class);
                intent.putExtra("id", folder.getId());
                intent.putExtra("title", folder.getName());
                startActivity(intent);
            }
        });

        layoutManagerDocumentsFolder = new LinearLayoutManager(getActivity());

        recyclerViewDocumentsFolder.setAdapter(documentsFolderAdapter);
        recyclerViewDocumentsFolder.setLayoutManager(layoutManagerDocumentsFolder);
        recyclerViewDocumentsFolder.addItemDecoration(
                new SimpleDividerItemDecoration(
                        getActivity()
                )
        );

        documentsFolderAdapter.notifyDataSetChanged();

        // To connect to nested scrollview
        recyclerViewDocumentsFolder.setNestedScrollingEnabled(false);

        // SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the whole network chain; the indicator is turned off
                // later in the load step or in an error listener.
                getDocuments();
            }
        });

        // The flag is set only after a folder sync parses with error 0, so the first visit shows
        // the spinner and syncs, and later visits show stored rows without a request. For example,
        // a first run whose folder reply has error 1 leaves the flag false, so the next visit
        // syncs again.
        if (PreferencesApp.getDocsOpen(getActivity())) {
            loadDocuments();
        }
        else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the spinner and rebuilds both lists from the database. Each path of the sync chain,
     * success or failure, ends here as long as the fragment is still added.
     */
    private void loadDocuments() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadDocuments().execute();
    }

    /****** DOCUMENTS ******/
    // Get Documents
    private void getDocuments() {

        // The raw reply is parsed by parseDocuments off the main thread, and its completion starts
        // the folder request.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseDocuments().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Avoids crash when the fragment is no longer attached
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Falls back to whatever documents and folders are already stored.
                            loadDocuments();
                        }
                    }

                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls this when it builds the POST body: the action name, the stored
                // event id as a string and the stored token.
                params.put("action","meetmap_get_documents");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private class parseDocuments extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // A malformed reply is only logged; onPostExecute still starts the folder request,
                // so the chain continues with the old documents table.
                parseJSONgetDocuments(sUrl[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both checks skip the folder request when the fragment was detached during parsing,
            // since that request's params read preferences through getActivity().
            if (isAdded()) {
                if (getActivity() != null) {
                    getDocumentsFolder();
                }
            }
        }
    }

    /**
     * Builds every Document before touching the table, so a JSONException partway through leaves
     * the stored rows as they were; a non-zero error also leaves the table alone. The loop trusts
     * total rather than the array length. For example, total 3 with two results throws on index 2,
     * before delete runs.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int error = obj.getInt("error");
        // The value is unused, but getString throws when "error_name" is missing, which aborts the
        // parse.
        obj.getString("error_name");
        int total = obj.getInt("total");
        if (error==0) {
            ArrayList<Document> documents = new ArrayList<>();
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                Document document = new Document();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");
                int my = jsonObject.getInt("my");
                String name = jsonObject.getString("name");
                String desc = jsonObject.getString("description");
                String file = jsonObject.getString("file");
                String format = jsonObject.getString("format");
                int session = jsonObject.getInt("session");
                int folder = jsonObject.getInt("folder");
                document.setId(id);
                document.setMy(my);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);

                documents.add(document);
            }
            // Replaces the whole table, so rows absent from this reply are gone after the inserts.
            documentsDAOImplem.delete(eventDatabase);
            for (Document document : documents)
                documentsDAOImplem.insert(document, eventDatabase);
        }
    }

    /****** DOCUMENTS FOLDER ******/
    // Get Folder Documents
    private void getDocumentsFolder() {

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseDocumentFolders().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Avoids crash when the fragment is no longer attached
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // By this point the documents table may already hold the new sync
                            // while the folders table keeps its old rows.
                            loadDocuments();
                        }
                    }

                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","meetmap_get_documents_folders");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private class parseDocumentFolders extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // Returns "ok" only when the reply parsed and its error field was 0; otherwise it
                // returns null, which keeps the docs-open flag unset.
                if (parseJSONgetDocumentsFolder(sUrl[0])) {
                    return "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                if (getActivity() != null) {
                    // The lists are rebuilt in every case; only a successful folder sync marks the
                    // documents as opened.
                    loadDocuments();
                    if (result != null) {
                        PreferencesApp.setDocsOpen(getActivity(), true);
                    }
                }
            }
        }
    }

    /**
     * Same shape as the documents parse: all folders are built first, the table is replaced only
     * when error is 0, and the return value reports that error check.
     */
    private boolean parseJSONgetDocumentsFolder(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int error = obj.getInt("error");
        obj.getString("error_name");
        int total = obj.getInt("total");
        if (error==0) {
            ArrayList<DocumentFolder> documentFolders = new ArrayList<>();
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                DocumentFolder documentFolder = new DocumentFolder();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                documentFolder.setId(id);
                documentFolder.setName(name);

                documentFolders.add(documentFolder);
            }
            documentsFolderDAOImplem.delete(eventDatabase);
            for (DocumentFolder documentFolder : documentFolders)
                documentsFolderDAOImplem.insert(documentFolder, eventDatabase);
        }
        return error==0;
    }

    private class parseLoadDocuments extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            // No background work is done; the database reads happen in onPostExecute, on the main
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                if (getActivity() != null) {
                    // Clears and refills the same list objects the adapters hold: documents from
                    // selectDocumentsNoFolders and folders from select.
                    documentArrayList.clear();
                    documentFolderArrayList.clear();
                    documentArrayList.addAll(documentsDAOImplem.selectDocumentsNoFolders(eventDatabase));
                    documentFolderArrayList.addAll(documentsFolderDAOImplem.select(eventDatabase));
                    // Stop refreshing while loading documents
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // The folders heading is shown only when at least one folder is stored.
                    if (documentFolderArrayList.size()==0) {
                        documentsFolder.setVisibility(View.GONE);
                    }
                    else {
                        documentsFolder.setVisibility(View.VISIBLE);
                    }
                    documentsAdapter.notifyDataSetChanged();
                    documentsFolderAdapter.notifyDataSetChanged();
                    // The empty page appears only when both lists are empty; a single document or
                    // a single folder is enough to hide it.
                    if (documentArrayList.size()==0 && documentFolderArrayList.size()==0) {
                        noDocs.setVisibility(View.VISIBLE);
                    } else {
                        noDocs.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
