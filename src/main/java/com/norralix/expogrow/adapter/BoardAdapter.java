/*
 * Fills ListView rows for boards. Each row shows a one-letter badge tinted with the board's own
 * color, the board name, an optional description and an unread-count badge that is hidden at zero.
 * Every value is read from the Board at the row's position on each getView call.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Board;

import java.util.ArrayList;

public class BoardAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Board> boardArrayList;
    private LayoutInflater inflater;

    /**
     * Layout resource for new rows. It must contain the four ids read in getView.
     */
    private int item_layout;

    public BoardAdapter(Activity activity, ArrayList<Board> boardArrayList, int item_layout){

        this.activity = activity;
        this.boardArrayList = boardArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return boardArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return boardArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused. Otherwise the row is inflated without a parent.
        if(view==null) view = inflater.inflate(item_layout, null);

        TextView txtImageBoard = (TextView) view.findViewById(R.id.imageBoard);
        TextView txtBoardDesc = (TextView) view.findViewById(R.id.descBoard);
        TextView txtName = (TextView) view.findViewById(R.id.itemNameBoard);
        TextView txtRead = (TextView) view.findViewById(R.id.readedChatBoard);

        // The badge letter is the first character of the trimmed, upper-cased name, so " news"
        // gives "N". An empty or blank name throws StringIndexOutOfBoundsException.
        txtImageBoard.setText(boardArrayList.get(i).getName().trim().toUpperCase().charAt(0)+"");

        // getDesc() must not be null. Empty hides the description, and non-empty shows it again on
        // a reused row.
        if(boardArrayList.get(i).getDesc().equals("")){
            txtBoardDesc.setVisibility(View.GONE);
        }else{
            txtBoardDesc.setVisibility(View.VISIBLE);
            txtBoardDesc.setText(boardArrayList.get(i).getDesc());
        }

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown format.
        Integer color = Color.parseColor(boardArrayList.get(i).getColor());

        // The badge's background must be a GradientDrawable, or the cast throws
        // ClassCastException.
        GradientDrawable bgShape = (GradientDrawable)txtImageBoard.getBackground();
        bgShape.setColor(color);

        txtName.setText(boardArrayList.get(i).getName());

        // A count of 0 hides the badge. Otherwise it shows the number, so 3 shows "3".
        if(boardArrayList.get(i).getReaded() == 0){
            txtRead.setVisibility(View.GONE);
        }else{
            txtRead.setVisibility(View.VISIBLE);
            txtRead.setText(boardArrayList.get(i).getReaded() + "");
        }

        return view;
    }

}
