/*
 * Renders a list of Join form fields in a RecyclerView, choosing a row layout and holder from each
 * item's integer type, and writes user edits straight back into the shared static joinArrayList.
 * Text, text-area and URL rows get a TextWatcher, and checkbox rows a check listener, when their
 * holder is created. onBindViewHolder points those listeners at the row's current adapter position
 * before filling the view, so the echo from setText or setChecked lands on the right item.
 * Selectable rows store an option id in the item's value and pick one through a single-choice
 * dialog. Photo taps and the type-20 button go to the caller's OnItemClickListener, and the button
 * passes along the whole list.
 */
package com.norralix.expogrow.DynamicJoin;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norralix.expogrow.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class JoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance and both listener classes read and write this one list,
     * and constructing a new adapter replaces it for all of them. Items are edited in place,
     * through their setters.
     */
    public static ArrayList<Join> joinArrayList;
    /**
     * Invoked from the click handlers installed by ViewHolderPhoto.bind and ViewHolderButton.bind.
     */
    private final OnItemClickListener listener;

    /**
     * Holder for type 0. Its watcher is created once per holder and reused across rebinds; only
     * the position it writes to changes.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;
        public MyCustomEditTextListener myCustomEditTextListener;
        public ViewHolderText(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_text);
            this.inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_text_input);
            this.myCustomEditTextListener = myCustomEditTextListener;
            this.editText.addTextChangedListener(myCustomEditTextListener);
        }
    }
    /**
     * Holder for type 1, wired like ViewHolderText but looking up its views by the text-area ids.
     */
    class ViewHolderTextArea extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;
        public MyCustomEditTextListener myCustomEditTextListener;
        public ViewHolderTextArea(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_text_area);
            this.inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_text_area_input);
            this.myCustomEditTextListener = myCustomEditTextListener;
            this.editText.addTextChangedListener(myCustomEditTextListener);
        }
    }
    /**
     * Holder for type 2. It has no watcher because the field shows an option label while the
     * item's value holds the option id, which only the dialog sets.
     */
    class ViewHolderSelectable extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;
        public ViewHolderSelectable(View itemView) {
            super(itemView);
            this.editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_selectable);
            this.inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_selectable_input);
        }
    }
    /**
     * Holder for type 3. The listener is attached once here and retargeted to a new position on
     * every bind.
     */
    class ViewHolderCheckbox extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public MyCustomCheckBoxListener myCustomCheckBoxListener;
        public ViewHolderCheckbox(View itemView, MyCustomCheckBoxListener myCustomCheckBoxListener) {
            super(itemView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.dynamic_join_checkbox);
            this.myCustomCheckBoxListener = myCustomCheckBoxListener;
            this.checkBox.setOnCheckedChangeListener(myCustomCheckBoxListener);
        }
    }
    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public CircleImageView circleImageView;
        public ViewHolderPhoto(View itemView) {
            super(itemView);
            this.circleImageView = (CircleImageView) itemView.findViewById(R.id.dynamic_join_photo);
        }

        /**
         * The click handler is replaced on each bind, so a recycled view reports the Join it
         * currently shows.
         */
        public void bind(final Join join, final OnItemClickListener listener) {
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join);
                }
            });
        }
    }
    /**
     * Holder for type 5. It uses the same layout and view ids as ViewHolderText and differs only
     * in its type code.
     */
    class ViewHolderUrl extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;
        public MyCustomEditTextListener myCustomEditTextListener;
        public ViewHolderUrl(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_text);
            this.inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_text_input);
            this.myCustomEditTextListener = myCustomEditTextListener;
            this.editText.addTextChangedListener(myCustomEditTextListener);
        }
    }
    class ViewHolderButton extends RecyclerView.ViewHolder {
        public Button button;
        public ViewHolderButton(View itemView) {
            super(itemView);
            this.button = (Button) itemView.findViewById(R.id.dynamic_join_button);
        }

        /**
         * Hands the entire list to onButtonClick, so the receiver sees every value entered so far
         * in all rows.
         */
        public void bind(final ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(joinArrayList);
                }
            });
        }
    }
    /**
     * Used to build the selection dialog and the Picasso request, so it must be able to host an
     * AlertDialog.
     */
    private Context mContext;

    public JoinAdapter(Context context, ArrayList<Join> joinArrayList, OnItemClickListener listener) {
        mContext = context;
        JoinAdapter.joinArrayList = joinArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is returned unchanged and must match a case in onCreateViewHolder: 0
        // text, 1 text area, 2 selectable, 3 checkbox, 4 photo, 5 URL, 20 button.
        return joinArrayList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call inflates all seven layouts and hands one of them to the chosen holder. v1 and
        // v2 come from the same text layout, which is why URL rows and text rows look alike.
        View v1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text, parent, false);
        View v2 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text, parent, false);
        View v3 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_textarea, parent, false);
        View v4 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_selectable, parent, false);
        View v5 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_checkbox, parent, false);
        View v6 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_photo, parent, false);
        View v7 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_button, parent, false);

        switch (viewType) {
            case 0:
                return new ViewHolderText(v2, new MyCustomEditTextListener());
            case 1:
                return new ViewHolderTextArea(v3, new MyCustomEditTextListener());
            case 2:
                return new ViewHolderSelectable(v4);
            case 3:
                return new ViewHolderCheckbox(v5, new MyCustomCheckBoxListener());
            case 4:
                return new ViewHolderPhoto(v6);
            case 5:
                return new ViewHolderUrl(v1, new MyCustomEditTextListener());
            case 20:
                return new ViewHolderButton(v7);
            // Unknown types get a text holder. onBindViewHolder switches on the holder's own type,
            // which keeps the unknown value, so no case there fills these rows.
            default:
                return new ViewHolderText(v2, new MyCustomEditTextListener());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ViewHolderText vh1 = (ViewHolderText) holder;
                // This must come before setText below. setText fires onTextChanged, which writes
                // the text into joinArrayList at the listener's position; a recycled holder still
                // aimed at its old row would copy this item's value into that row.
                vh1.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                // A required flag of exactly 1 adds an asterisk to the hint, so the title
                // "Company" becomes "Company*". Any other value shows the bare title.
                if (joinArrayList.get(position).getRequired() == 1) {
                    vh1.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    vh1.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                vh1.editText.setText(joinArrayList.get(position).getValue());
                break;
            case 1:
                ViewHolderTextArea vh2 = (ViewHolderTextArea) holder;
                vh2.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    vh2.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    vh2.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                vh2.editText.setText(joinArrayList.get(position).getValue());
                break;
            case 2:
                final ViewHolderSelectable vh3 = (ViewHolderSelectable) holder;
                if (joinArrayList.get(position).getRequired() == 1) {
                    vh3.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    vh3.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                // The value holds the chosen option's id as text, so "7" shows the label of the
                // option whose id is 7. A non-numeric or null value leaves the id at 0; if no
                // option matches, the field keeps whatever text it already had.
                int id_join_option = 0;
                try {
                    id_join_option = Integer.valueOf(joinArrayList.get(position).getValue());
                } catch (Exception e) {

                }
                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                    if (joinOption.getId() == id_join_option) {
                        vh3.editText.setText(joinOption.getValue());
                    }
                }

                /*Dialog*/
                final AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                final ArrayList<String> values = new ArrayList<String>();
                for (JoinOption join_option : joinArrayList.get(position).getJoinOptions()) {
                    values.add(join_option.getValue());
                }
                adb.setSingleChoiceItems(values.toArray(new CharSequence[values.size()]), 0, null);
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Select", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked index maps to the same index in getJoinOptions, because
                        // values was filled in that order. The stored value becomes the option's
                        // id, not its label: choosing the second of [(3,"Small"),(9,"Large")]
                        // shows "Large" and stores "9".
                        int checkedItemPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        String value = values.get(checkedItemPosition);
                        vh3.editText.setText(value);
                        int id_join_option = joinArrayList.get(position).getJoinOptions().get(checkedItemPosition).getId();
                        joinArrayList.get(position).setValue(String.valueOf(id_join_option));
                    }
                });
                adb.setTitle(joinArrayList.get(position).getTitle());

                vh3.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            adb.show();
                        }
                    }
                });
                vh3.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adb.show();
                    }
                });
                break;
            case 3:
                final ViewHolderCheckbox vh4 = (ViewHolderCheckbox) holder;
                // Retargeted before setChecked, which fires the listener and writes "0" or "1"
                // back to this position. A value other than "0" or "1" leaves the box in whatever
                // state the reused view already had.
                vh4.myCustomCheckBoxListener.updatePosition(holder.getAdapterPosition());
                vh4.checkBox.setText(joinArrayList.get(position).getTitle());
                if (joinArrayList.get(position).getValue().equals("0")) {
                    vh4.checkBox.setChecked(false);
                } else if (joinArrayList.get(position).getValue().equals("1")) {
                    vh4.checkBox.setChecked(true);
                }
                break;
            case 4:
                final ViewHolderPhoto vh5 = (ViewHolderPhoto) holder;
                // A bitmap held on the item takes priority. Otherwise a non-empty value is loaded
                // by Picasso as an image location, and with an empty value and no bitmap the view
                // keeps its previous image.
                if (joinArrayList.get(position).getBitmap() == null) {
                    if (!joinArrayList.get(position).getValue().equals("")) {
                        Picasso.with(mContext).load(joinArrayList.get(position).getValue()).into(vh5.circleImageView);
                    }
                } else {
                    vh5.circleImageView.setImageBitmap(joinArrayList.get(position).getBitmap());
                }
                vh5.bind(joinArrayList.get(position), listener);
                break;
            case 5:
                ViewHolderUrl vh6 = (ViewHolderUrl) holder;
                vh6.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    vh6.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    vh6.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                vh6.editText.setText(joinArrayList.get(position).getValue());
                break;
            case 20:
                final ViewHolderButton vh7 = (ViewHolderButton) holder;
                vh7.bind(joinArrayList, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return joinArrayList.size();
    }

    /**
     * onItemClick receives the Join behind a tapped photo row; onButtonClick receives the full
     * shared list from the type-20 row.
     */
    public interface OnItemClickListener {

        void onItemClick(Join join);
        void onButtonClick(ArrayList<Join> joinArrayList);
    }

    public static void clickButtonSave() {
    }

    /**
     * Copies the complete current text into the item at position on every change, so typing "ab"
     * stores "a" and then "ab". beforeTextChanged and afterTextChanged do nothing.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            joinArrayList.get(position).setValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Encodes the check state as the strings "1" and "0", the same encoding that onBindViewHolder
     * reads back for type 3 rows.
     */
    private class MyCustomCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                joinArrayList.get(position).setValue("1");
            } else {
                joinArrayList.get(position).setValue("0");
            }
        }
    }
}
