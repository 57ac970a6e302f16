/*
 * Binds document folders to RecyclerView rows in item_listview_document_folder, showing each
 * folder name and reporting taps on it to the listener given at construction. The holder looks up
 * the name view once per inflated row. Each bind sets the text and reattaches the click handler
 * for the folder at that position.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.DocumentFolder;

import java.util.ArrayList;

public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.MyViewHolder> {

    /**
     * Held by reference and not copied; its size and contents are read at each layout pass.
     */
    private ArrayList<DocumentFolder> folderArrayList;

    public interface OnItemClickListener {
        void onItemClick(DocumentFolder item);
    }

    private final OnItemClickListener listener;

    public DocumentsFolderAdapter(Context mContext, ArrayList<DocumentFolder> folders, final OnItemClickListener listener) {
        this.folderArrayList = folders;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows are inflated from the parent view's context and attached later by the RecyclerView,
        // hence false.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document_folder, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.bind(folderArrayList.get(position), listener);
        holder.title.setText(folderArrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return folderArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.document_folder_name);

        }

        /**
         * The handler goes on the name view only, so taps elsewhere on the row are not reported.
         */
        public void bind(final DocumentFolder item, final OnItemClickListener listener){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
