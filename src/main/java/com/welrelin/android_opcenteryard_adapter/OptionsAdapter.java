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

/**
 * Lists the options array as checked rows showing code plus name, each with a button that acts on
 * that option by position. The context must be an AddOptionsActivity.
 */
public class OptionsAdapter extends ArrayAdapter<Option> {

    private Context context;
    private Option[] values;
    private final String TAG = "OptionsAdapter";

    public OptionsAdapter(Context context, int textViewResourceId,
                          Option[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public long getItemId(final int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ... View holder pattern -- for Recycling View Structure
        // If there's no view to re-use, inflate a brand new view for row
        ViewHolder viewHolder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_options, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtOptionList = (CheckedTextView) convertView.findViewById(R.id.txt_options_label);
            viewHolder.btnAddOption = (ImageButton) convertView.findViewById(R.id.btn_add_option);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // ... ViewHolder ends -- Now we just use the ViewHolder to render data ...
        final Option data = values[position];
        // A null entry leaves whatever text the reused view already had.
        if (data != null) {
            String displayString = data.getCodePlusName();
            (viewHolder.txtOptionList).setText(displayString);
        }
        (viewHolder.btnAddOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every getView, so a reused row's button acts on the
                // position it now shows.
                Log.d(TAG, "onClick() called with: v = [" + v + "]");
                // The position indexes the array this adapter was built with. The activity
                // refreshes its displayed values before the list redraws.
                AppCommons.getInspectionRecord().SelectOption(position);
                ((AddOptionsActivity)context).UpdateDisplayValues();
                notifyDataSetChanged();

            }
        });
        return convertView;

    }

    /**
     * Drop-down rows are built fresh with 18sp text; convertView is not reused.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        Option option = values[position];
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        label.setPadding(8, 4, 0, 4);
        label.setText(option.getCodePlusName());

        // And finally return your dynamic (or custom) view for each spinner item
        return label;
    }



    /**
     * Holds the row's views in the row's tag so a reused row skips findViewById.
     */
    static class ViewHolder {
        // Room for each element in the row
        public CheckedTextView txtOptionList;
        public ImageButton btnAddOption;
    }
}
