/*
 * Binds a list of documents to RecyclerView rows in the item_listview_agenda_document layout,
 * showing each name and reporting taps on it. The holder looks up the title view once, and each
 * bind reattaches a click handler for the document at that position, calling the listener supplied
 * at construction.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Document;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Used by reference, so the caller's later edits to this list need a notify call before they
     * show.
     */
    private ArrayList<Document> documentArrayList;


    public interface OnItemClickListener {
        void onItemClick(Document item);
    }

    private final OnItemClickListener listener;

    public DocumentsAdapter(Context mContext, ArrayList<Document> documents, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documents;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.bind(documentArrayList.get(position),listener);
        // Text and click handler are both set on every bind, because holders are reused for other
        // positions.
        holder.title.setText(documentArrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.detail_agenda_document);

        }

        /**
         * The handler goes on the title view only, so taps elsewhere on the row are not reported.
         */
        public void bind(final Document item, final OnItemClickListener listener){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
