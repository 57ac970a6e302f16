/*
 * Builds one list row per Subrole, showing its name next to a Spinner of the sub-role's item
 * names. getView inflates the supplied row layout, tags the row with its Subrole, and fills the
 * spinner with a placeholder followed by each item name. A row already tagged with the same
 * Subrole is handed back untouched.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Subrole;

import java.util.ArrayList;

public class SubrolesJoinAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Subrole> subroleArrayList;
    private LayoutInflater inflater;

    private int item_layout;

    public SubrolesJoinAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout){

        this.activity = activity;
        this.subroleArrayList = subroleArrayList;
        this.item_layout = item_layout;
        // The inflater is taken from the Activity once and reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return subroleArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return subroleArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Subrole subrole = subroleArrayList.get(i);
        // A row redrawn for the same sub-role list keeps the item the user chose
        if (view != null && view.getTag() == subrole) return view;
        // Inflating with a null parent means the layout params of the XML root are not applied to
        // the row.
        if (view == null) view = inflater.inflate(item_layout, null);
        // The tag is set before the row is filled, so the next getView call for this row can
        // recognise it.
        view.setTag(subrole);

        TextView txtName = (TextView) view.findViewById(R.id.nameSubroleJoin);
        Spinner spinner = (Spinner) view.findViewById(R.id.filterRolItem);

        txtName.setText(subrole.getName());

        // position 0 is the placeholder: JoinActivity refuses to join while it is selected
        String item[] = new String[subrole.getItems().size() + 1];
        item[0] = "Choose ...";
        for (int idx = 0; idx < subrole.getItems().size(); idx++) {
            item[idx + 1] = subrole.getItems().get(idx).getName();
        }
        spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, item));

        return view;
    }

}
