package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over plain strings, building a new TextView on every call.
 */
public class SaddleListAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> values;
    public SaddleListAdapter(Context context, int textViewResourceId,
                         ArrayList<String> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;


    }

    /**
     * Returns the list itself, so changes made by the caller show up in this adapter.
     */
    public ArrayList<String> getSaddleValues() {
        return values;

    }
    /**
     * Replaces the list that the count, the items and the views read, then redraws.
     */
    public void setSaddleValues(ArrayList<String> saddleValue){
        this.values=saddleValue;
        notifyDataSetChanged();
    }

    // Count and items come from values, as the views do, so setSaddleValues changes them too.
    @Override
    public int getCount(){
        return values.size();
    }
    @Override
    public String getItem(int position){
        return values.get(position);
    }


    public long getItemId(int position){
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String saddleValue= values.get(position);
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        label.setPadding(8, 8, 0, 8);
        label.setText(saddleValue);

        return label;
    }

    /**
     * Drop-down rows use taller padding than the closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        String saddleValue = values.get(position);
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        label.setPadding(8, 12, 0, 12);
        label.setText(saddleValue);

        // And finally return your dynamic (or custom) view for each spinner item
        return label;
    }

}
