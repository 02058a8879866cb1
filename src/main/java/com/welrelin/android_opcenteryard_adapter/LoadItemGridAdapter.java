/*
 * Grid adapter that shows one cell per LoadItem, with its VIN, model and colour laid out from
 * grid_loaditem. The adapter keeps a reference to the list it was given, and getCount reads that
 * list's size on each call. Items added to the list therefore appear once the grid is notified or
 * redrawn.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.yardmanagement.R;

import java.util.List;

public class LoadItemGridAdapter extends BaseAdapter {

    Context MyContext;
    List<LoadItem> loadItems;

    public LoadItemGridAdapter (Context _MyContext, List<LoadItem> ldItems){
        this.MyContext = _MyContext;
        this.loadItems = ldItems;
    }

    @Override
    public int getCount() {
        // The cell count is read from the list at call time; an empty list shows an empty grid.
        return loadItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new cell is inflated only when no recycled convertView is passed in. Either way the
        // text is filled from this position's item.
        if (convertView == null) {
            v = LayoutInflater.from(MyContext).inflate(R.layout.grid_loaditem, parent, false);
        }

        // The three text views are looked up on every bind, because the cell caches no holder in
        // its tag.
        TextView tv = (TextView) v.findViewById(R.id.VIN);
        tv.setText(loadItems.get(position).getVIN());

        TextView tModel = (TextView) v.findViewById(R.id.Model);
        tModel.setText(loadItems.get(position).getModel());

        TextView tColor = (TextView) v.findViewById(R.id.Color);
        tColor.setText(loadItems.get(position).getColor());

        return v;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
