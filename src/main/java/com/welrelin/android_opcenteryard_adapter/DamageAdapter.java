/*
 * Spinner adapter over a list of SpinnerData that shows each item as its value followed by its
 * name. Both the closed spinner view and the open drop-down build a fresh label on every call and
 * ignore any recycled view. The drop-down text is larger and has vertical padding. Item ids are
 * simply the positions.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.SpinnerData;

import java.util.ArrayList;

public class DamageAdapter  extends ArrayAdapter<SpinnerData> {

    private Context context;
    private ArrayList<SpinnerData> values;

    public DamageAdapter(Context context, int textViewResourceId,
                         ArrayList<SpinnerData> damagesheetlist) {
        super(context, textViewResourceId, damagesheetlist);
        this.context = context;
        // values is the same list handed to ArrayAdapter above, so both read the same items by
        // position.
        this.values = damagesheetlist;

    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpinnerData data = values.get(position);

        // a dynamic text view is created for each spinner item
        CheckedTextView label = new CheckedTextView(context);
        label.setTextColor(Color.BLACK);
        // The size is in scale-independent pixels, so it follows the user's font-size setting. The
        // padding below is in raw pixels, giving an 8 px left inset.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setPadding(8, 0, 0, 0);
        label.setText(data.getValue() + " " + data.getName());

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        SpinnerData dInfo = values.get(position);

        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(8, 12, 0, 12);
        label.setText(dInfo.getValue() + " " + dInfo.getName());

        return label;
    }

}
