/*
 * Adapter that shows damage entries as a SpinnerData value and name, with a remove button on each
 * row and a highlight on the row whose index equals AddDamageNewActivity.selectedRow. Rows are
 * recycled through a ViewHolder, and the remove listener is attached once per inflated row. The
 * listener drops the tapped entry from this list and, by the same index, from the inspection
 * record in AppCommons. It then clears the selection and refreshes the activity's damage-count
 * text, so the adapter's context must be an AddDamageNewActivity. getDropDownView builds a plain
 * label for a spinner chooser.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Inspection.AddDamageNewActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.yardmanagement.R;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter<SpinnerData> {
    private final String TAG = "ListViewAdapter";
    private Context context;
    private ArrayList<SpinnerData> values;
    public ListViewAdapter(Context context, int textViewResourceId,
                           ArrayList<SpinnerData> damagesheetlist) {
        super(context, textViewResourceId, damagesheetlist);
        this.context = context;
        this.values = damagesheetlist;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // selected item
        SpinnerData data = values.get(position);

        View rowView = convertView;
        ViewHolder viewHolder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listview_damages, parent, false);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.txtDamageList = (CheckedTextView) rowView.findViewById(R.id.txt_damage_label);
            viewHolder.btnRemoveDamage = (ImageButton) rowView.findViewById(R.id.btn_remove_damage);

            // The listener is attached only when the row is inflated, not on every bind, so a
            // recycled row keeps exactly one listener.
            viewHolder.btnRemoveDamage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick() called with: v = [" + v + "]");

                    // the row position is kept in the button tag, so recycled rows remove the right item
                    int pos = (Integer) v.getTag();
                    // pos is an int, so List.remove(int) removes by index rather than searching
                    // for an equal Integer element.
                    values.remove(pos);
                    // values is the list given to ArrayAdapter, so this notification redraws the
                    // list without the removed row.
                    notifyDataSetChanged();

                    // The same index is removed from the inspection record, so its damage list
                    // must stay in the same order as this adapter's list. For example, removing
                    // row 1 of [A, B, C] drops B in both.
                    AppCommons.getInspectionRecord().RemoveDamageRecord(pos);
                    // The tapped position no longer names the same damage.
                    AddDamageNewActivity.selectedRow = -1;

                    ((AddDamageNewActivity) context).txtDamageCount.setText(String.valueOf(AppCommons.getInspectionRecord().getDamageCount()));
                }
            });

            // store the holder with the view.
            rowView.setTag(viewHolder);
        }

        // fill data
        viewHolder = (ViewHolder) rowView.getTag();

        // Set value
        viewHolder.txtDamageList.setText(data.getValue() + " " + data.getName());

        // Set Tag data
        viewHolder.btnRemoveDamage.setTag(position);

        // highlight the selected row
        if (position == AddDamageNewActivity.selectedRow) {
            // AddDamageNewActivity.selectedRow is the selected row index. The else branch clears the
            // highlight on recycled rows.
            viewHolder.txtDamageList.setBackgroundColor(Color.rgb (0x63, 0xB8, 0xFF));
        } else {
            // Rows that are not selected get the input background colour from resources.
            viewHolder.txtDamageList.setBackgroundColor(getContext().getResources().getColor(R.color.input_background));
        }

        return rowView;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Each call builds a new label showing the value and name at this position.
        SpinnerData dInfo = values.get(position);

        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(8, 12, 0, 12);
        label.setText(dInfo.getValue() + " " + dInfo.getName());
        return label;
    }

    static class ViewHolder {
        public CheckedTextView txtDamageList;
        public ImageButton btnRemoveDamage;
    }
}
