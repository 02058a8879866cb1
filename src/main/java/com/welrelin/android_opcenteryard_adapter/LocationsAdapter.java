/*
 * Turns a list of SpinnerData into black text labels for a spinner: 16sp in the closed view, and
 * 18sp with taller padding in the drop-down.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelin.android_opcenteryard_businessentity.SpinnerData;

import java.util.ArrayList;

public class LocationsAdapter extends ArrayAdapter<SpinnerData> {
    private Context context;
    private ArrayList<SpinnerData> values;
    public LocationsAdapter(Context context, int textViewResourceId,
                            ArrayList<SpinnerData> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * The row id is the position itself, so ids follow list order rather than the data.
     */
    public long getItemId(int position){
        return position;
    }

    // Builds the label in code so the spinner text size can be set.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpinnerData locationValue = values.get(position);
        // A new TextView is built on every call and convertView is ignored, so no view is reused.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        label.setPadding(8, 8, 0, 8);
        // If reading the name throws, a short toast shows the exception message and the label is
        // returned with no text.
        try {
            label.setText(locationValue.getName());
        } catch (Exception ex)
            {
                Toast.makeText(context, "exception in Location Adapter." + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        // And finally return your dynamic (or custom) view for each spinner item
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Built like getView's label but at 18sp, with 12px of top and bottom padding.
        SpinnerData location = values.get(position);
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        label.setPadding(8, 12, 0, 12);
        label.setText(location.getName());

        // And finally return your dynamic (or custom) view for each spinner item
        return label;
    }

}
