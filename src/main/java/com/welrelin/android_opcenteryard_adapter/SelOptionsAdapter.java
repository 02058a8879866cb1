/*
 * Shows the selected options of the inspection record as a list. Each row has a checked text label
 * and a remove button. Removing an option changes the shared inspection record through AppCommons,
 * asks the hosting AddOptionsActivity to refresh, and then redraws this list. The host context
 * must be an AddOptionsActivity for the cast in the remove handler to succeed.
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

import com.welrelin.android_opcenteryard.Inspection.AddOptionsActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.Option;
import com.yardmanagement.R;

public class SelOptionsAdapter extends ArrayAdapter<Option> {
	private final String TAG = "OptionsAdapter";
	private Context context;
	/**
	 * This is the array passed at construction. getView and getDropDownView index it directly by
	 * position, so it must have at least as many entries as the adapter reports.
	 */
	private Option[] values;

	public SelOptionsAdapter(Context context, int textViewResourceId, Option[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
        if (values == null) {
            values = objects;
         }
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when an earlier option is removed.
		return position;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Only a newly inflated row gets a new ViewHolder. A recycled row reuses the holder stored
        // in its tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_remove_option, parent, false);
            holder = new ViewHolder();
            holder.txtOptionList = (CheckedTextView) convertView.findViewById(R.id.txt_options_label);
            holder.btnRemoveOption = (ImageButton) convertView.findViewById(R.id.btn_remove_option);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Option data = values[position];
        // A null entry leaves the label with whatever text the recycled row showed before.
        if (data != null) {
            holder.txtOptionList.setText(data.getCodePlusName());
        }
        // The listener is replaced on every bind, so a recycled row acts on the position it was
        // last bound to, captured as final, and not on the position it showed earlier.
        holder.btnRemoveOption.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() called with: " + "v = [" + v + "]");
                // The record is changed first, so the activity refresh and the redraw that follow
                // both run after the option has been unselected.
                AppCommons.getInspectionRecord().UnSelectOption(position);
                ((AddOptionsActivity)SelOptionsAdapter.this.context).UpdateDisplayValues();
                SelOptionsAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// A new TextView is built on every call and convertView is ignored. Text is black at 18sp,
		// with padding of 8 on the left and 12 above and below, in pixels.
		Option data = values[position];
		 
		// Create a TextView to show each item
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(8, 12, 0, 12);
        label.setText(data.getCodePlusName());
 
        return label;
	}

	/**
	 * Caches the two child views of a row so a rebind does not have to look them up again.
	 */
	static class ViewHolder {
		public CheckedTextView txtOptionList;
        public ImageButton btnRemoveOption;
	}

}
