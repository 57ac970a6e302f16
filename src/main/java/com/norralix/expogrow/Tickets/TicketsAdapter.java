/*
 * Shows a list of Ticket objects in a RecyclerView, one inflated item_recycler_ticket row per
 * entry, and reports taps back through a listener supplied by the caller. The adapter keeps a
 * reference to the list it was given, so the item count and row contents follow that list
 * directly. Each bind both fills the three text views and re-attaches a click handler tied to the
 * ticket at that position.
 */
package com.norralix.expogrow.Tickets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;

import java.util.ArrayList;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.MyViewHolder> {


    private Context mContext;
    private ArrayList<Ticket> ticketArrayList;

    /**
     * Looks up the three TextViews once per inflated row, so later binds of a recycled row reuse
     * them without searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView subject, message, state;

        public MyViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.ticket_subject);
            message = (TextView) view.findViewById(R.id.ticket_message);
            state = (TextView) view.findViewById(R.id.ticket_state);
        }

        /**
         * Replaces the row's click handler on every bind, so a recycled row reports the ticket it
         * currently shows and not one from an earlier position.
         */
        public void bind(final Ticket ticket, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(ticket);
                }
            });
        }

    }

    /**
     * One listener is shared by every row and handed to each holder's bind.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Ticket ticket);
    }

    public TicketsAdapter(Context mContext, ArrayList<Ticket> ticketArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.ticketArrayList = ticketArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_ticket, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(ticketArrayList.get(position), listener);

        Ticket ticket = ticketArrayList.get(position);

        // getSubject and getMessage must not return null, because trim is called on their results
        // directly.
        holder.subject.setText(ticket.getSubject().trim());
        holder.message.setText(ticket.getMessage().trim());

        // Maps the numeric state to a string resource; for example, state 2 shows ticket_status_2.
        switch (ticket.getState()) {
            case 0:
                holder.state.setText(R.string.ticket_status_0);
                break;
            case 1:
                holder.state.setText(R.string.ticket_status_1);
                break;
            case 2:
                holder.state.setText(R.string.ticket_status_2);
                break;
            case 3:
                holder.state.setText(R.string.ticket_status_3);
                break;
            default:
                // Any state outside 0 to 3 clears the text, so a recycled row does not keep the
                // status of the ticket it showed before.
                holder.state.setText("");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return ticketArrayList.size();
    }

}
