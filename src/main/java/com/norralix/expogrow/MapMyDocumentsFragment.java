/*
 * Lists the user's event documents from a local database and refreshes that cache from the server
 * in two chained POST requests. The first stores documents, and only when it has been handled does
 * the second store document folders; after that the list is reloaded from the database. A
 * preference flag, set once a folder response parses with error 0, lets later openings show the
 * cache without waiting on the network. Pull-to-refresh restarts the chain, and a network failure
 * at either step falls back to the cached list. Tapping a document opens its file URL with
 * ACTION_VIEW and reports the click.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.DocumentsAdapter;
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

public class MapMyDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments;
    private LinearLayoutManager layoutManagerDocuments;
    private DocumentsAdapter documentsAdapter;
    private DAOFactory daoFactory;

    /**
     * Backing list handed to the adapter; parseLoadDocuments clears and refills it, then notifies
     * the adapter.
     */
    private ArrayList<Document> documentArrayList;
    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;

    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private EmptyPage noDocs;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onPause() {
        super.onPause();

        // Stops any running refresh indicator and its animation when the fragment is paused.
        if (refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Required for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the document search screen for the menu_doc_search item; the call to super runs in
        // every case and its result is returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_doc_search) {
            Intent i = new Intent(getActivity(), MapDocumentsSearchActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_my_documents, container, false);

        daoFactory = new DAOFactory();
        // Each view creation gets its own EventDatabase object, used by both DAOs below.
        eventDatabase = new EventDatabase(getActivity());
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_docs);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshDocs);
        noDocs = (EmptyPage) rootView.findViewById(R.id.no_docs);

        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();
        documentArrayList = new ArrayList<>();

        recyclerViewDocuments = (RecyclerView) rootView.findViewById(R.id.recycler_documents);
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {

                // startActivity throws when no app can handle the URL; the exception is swallowed,
                // and since the click report comes after it, only successful opens are reported.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(document.getFile()));
                    startActivity(i);
                    AccesPageAPI access = new AccesPageAPI(getActivity(),document.getId());
                    access.addClickDoc();

                } catch (Exception e) {
                }

            }
        });
        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        recyclerViewDocuments.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        documentsAdapter.notifyDataSetChanged();
        // Lets the list scroll with its parent instead of on its own.
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        // A swipe runs the full fetch chain: documents, then folders, then a reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        // The flag is set only after a folder response parses with error 0; until then, each view
        // creation shows the spinner and fetches from the server.
        if (PreferencesApp.getDocsOpen(getActivity())){
            loadDocuments();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the spinner and starts parseLoadDocuments, whose onPostExecute reads the database and
     * fills the list.
     */
    private void loadDocuments(){
        spinKitView.setVisibility(View.GONE);
        new parseLoadDocuments().execute();
    }

    /**
     * Asks the server for the event's documents; parsing runs off the main thread, and a failure
     * stops the refresh indicator, shows a toast and falls back to the cache.
     */
    private void getDocuments() {
        String API_URL = "https://events.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseDocuments().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Guards against callbacks that arrive after the fragment is detached.
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadDocuments();

                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                //returning parameters
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the documents response in the background, then, back on the main thread, starts the
     * folder request; this happens even when parsing threw, as long as the fragment is still
     * attached.
     */
    private class parseDocuments extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                parseJSONgetDocuments(urls[0]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                getDocumentsFolder();
            }

        }
    }

    /**
     * Builds every Document first and only then replaces the table, so a malformed entry throws
     * before anything is deleted and the old cache stays. Each entry needs id, my, name,
     * description, file, format, session and folder; for example, three valid results leave
     * exactly three rows.
     */
    private void parseJSONgetDocuments(String json)
            throws JSONException {
        int id, my;
        String name;
        String desc;
        String file;
        String format;
        int session;
        int folder;

        JSONObject object = new JSONObject(json);
        // error, error_name and total must all be present or the parse throws; total is read but
        // the loop uses the array length.
        int error = object.getInt("error");
        object.getString("error_name");
        object.getInt("total");

        if (error == 0) {
            ArrayList<Document> documents = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = new Document();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Logs each raw entry at debug level.
                Log.d("--------------", "" + jsonObject.toString());

                id = jsonObject.getInt("id");
                my = jsonObject.getInt("my");
                name = jsonObject.getString("name");
                desc = jsonObject.getString("description");
                file = jsonObject.getString("file");
                format = jsonObject.getString("format");
                session = jsonObject.getInt("session");
                folder = jsonObject.getInt("folder");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);

                documents.add(document);

            }
            // Deletes all cached documents and then inserts the new ones, so the table mirrors
            // only this response.
            documentsDAOImplem.delete(eventDatabase);
            for (Document document : documents)
                documentsDAOImplem.insert(document, eventDatabase);

        }
    }

    /**
     * Second step of the chain: fetches folders for the event and passes the body to
     * parseDocumentFolders; a failure falls back to the cache and leaves the flag unset.
     */
    private void getDocumentsFolder() {
        String API_URL = "https://events.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseDocumentFolders().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadDocuments();

                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                //returning parameters
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Returns "ok" only when parseJSONgetDocumentsFolder reports error 0 without throwing;
     * onPostExecute reloads the list in every case but sets the flag only on "ok".
     */
    private class parseDocumentFolders extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                if (parseJSONgetDocumentsFolder(urls[0]))
                    return "ok";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                loadDocuments();
                if (result != null)
                    PreferencesApp.setDocsOpen(getActivity(), true);
            }

        }
    }

    /**
     * Loops over "total" entries rather than the array length, so total must not exceed the
     * results count or getJSONObject throws. Folders are collected before the table is cleared,
     * which keeps the old rows when an entry fails to parse.
     */
    private boolean parseJSONgetDocumentsFolder(String json)
            throws JSONException {
        int id;
        String name;

        JSONObject object = new JSONObject(json);
        int error = object.getInt("error");
        object.getString("error_name");
        int total = object.getInt("total");


        if (error == 0) {
            ArrayList<DocumentFolder> documentFolders = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                DocumentFolder documentFolder = new DocumentFolder();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                id = jsonObject.getInt("id");
                name = jsonObject.getString("name");

                documentFolder.setId(id);
                documentFolder.setName(name);

                documentFolders.add(documentFolder);

            }
            documentsFolderDAOImplem.delete(eventDatabase);
            for (DocumentFolder documentFolder : documentFolders)
                documentsFolderDAOImplem.insert(documentFolder, eventDatabase);

        }
        // True only for error 0 reached without an exception, which is what allows the flag to be
        // set.
        return error == 0;
    }

    /**
     * doInBackground does nothing; the database read and the list update both happen in
     * onPostExecute on the main thread, and only while the fragment is attached.
     */
    private class parseLoadDocuments extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                documentArrayList.clear();
                // The rows come from the DAO's selectMyDocuments query, not from the full table.
                documentArrayList.addAll(documentsDAOImplem.selectMyDocuments(eventDatabase));
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                documentsAdapter.notifyDataSetChanged();

                // An empty result shows the empty page; any rows hide it.
                if (documentArrayList.size() == 0)
                    noDocs.setVisibility(View.VISIBLE);
                else
                    noDocs.setVisibility(View.GONE);
            }
        }
    }
}
