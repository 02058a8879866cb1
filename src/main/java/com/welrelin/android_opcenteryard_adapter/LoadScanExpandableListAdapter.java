/*
 * Expandable list adapter for load scanning: each group is a VIN from vins, and its children are
 * the saddle strings stored under that VIN in vinCollections. A group row shows the VIN's last
 * eight characters and its deck position from the current LoadInfo. Its scan button hands the full
 * VIN to the hosting NewLoadScanActivity. Each child row has a delete icon that opens a Yes/No
 * dialog; Yes removes the saddle from the shared map list and from the matching LoadItem in
 * AppCommons' current load. refresh swaps in new data and redraws.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.yardmanagement.R;

import java.util.List;
import java.util.Map;

public class LoadScanExpandableListAdapter extends BaseExpandableListAdapter {
    private final String TAG = "LoadScanELAdapter";
    private Activity context;
    private Map<String, List<String>> vinCollections;
    /**
     * vins fixes the group order, and each of its entries must be a key in vinCollections, because
     * every child lookup fetches the saddle list by that key.
     */
    private List<String> vins;

    public LoadScanExpandableListAdapter(Activity context, List<String> vins, Map<String, List<String>> vinCollections) {
        this.context = context;
        this.vinCollections = vinCollections;
        this.vins = vins;
    }

    /**
     * Both references are replaced rather than copied, so later edits to the caller's list and map
     * show after the next notify.
     */
    public void refresh(List<String> vinList, Map<String, List<String>> vinCollect) {
        this.vinCollections = vinCollect;
        this.vins = vinList;

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group index resolves to a VIN, and the VIN resolves to its saddle list.
        return vinCollections.get(vins.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String saddle = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.childitem_loadlistview, null);
        }

        final TextView item = (TextView) convertView.findViewById(R.id.saddle);
        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        // A new listener is set on every bind so it captures this row's group, child index and
        // saddle.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to remove?");
                builder.setCancelable(false);

                // action khi nguoi dung chon YES, se xoa saddle
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The list is fetched from the map when the user clicks, and
                                // removing by index edits the caller's map list in place.
                                List<String> child = vinCollections.get(vins.get(groupPosition));
                                child.remove(childPosition);
                                // The load model is updated as well, so the saddle leaves
                                // AppCommons' current load and not only the screen.
                                RemoveSaddle(saddle);
                                notifyDataSetChanged();

                            }
                        });

                // action khi nguoi dung chon NO, se thoat khoi popup
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling closes the dialog without changing any data.
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        // gan gia tri trong Item
        item.setText(saddle);
        return convertView;
    }

    public void RemoveSaddle(String saddleNum){
        boolean foundSaddle = false;
        // The saddle number is the text before the first '/', compared after trimming. For
        // example, "12 /A" yields "12 ", which matches a SaddleItem numbered "12".
        String tmpSaddleNumber = saddleNum.split("/")[0];
        // Each load item's saddle list is scanned up to its first match, and the inner loop breaks
        // right after RemoveSaddleItem, so iteration over that list ends once the item is removed.
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            for (SaddleItem saddleItem : loadItem.SaddleItems) {
                if (saddleItem.SaddleNumber.equals(tmpSaddleNumber.trim())) {
                    loadItem.RemoveSaddleItem(saddleItem);
                    foundSaddle = true;
                    break;
                }
                if (foundSaddle) break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the saddle list stored under this group's VIN.
        return vinCollections.get(vins.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return vins.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return vins.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String vin = (String) getGroup(groupPosition);
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.vin_groupitem_loadlistview, null);
        }

        // fill data
        TextView txtShortVin = (TextView) rowView.findViewById(R.id.Vin);
        ImageView btnChangeDeckOrder = (ImageView) rowView.findViewById(R.id.btn_changeDeckOrder);
        TextView txtDeckOrder = (TextView) rowView.findViewById(R.id.txtDeckOrder);
        ImageButton btnScanSaddle = (ImageButton) rowView.findViewById(R.id.btn_scan_saddle);

        // Set value
        String shortVin = vin.substring(vin.length() - 8);
        // The short VIN is the last eight characters, e.g. "ABCDEFGHJ12345678" shows "12345678"; a
        // VIN shorter than eight characters makes substring throw.
        txtShortVin.setText(shortVin);

        LoadInfo loadsInfo = AppCommons.getCurrentLoadInfo();
        // The deck position text comes from the shared current LoadInfo and is looked up by the
        // full VIN.
        String decksOrder = loadsInfo.VinPositionFromShortVin(vin);
        txtDeckOrder.setText(decksOrder);

        btnChangeDeckOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() called with: v = [" + v + "]");

                notifyDataSetChanged();

            }
        });

        // The click passes this row's VIN to the hosting activity's scan handler, so the adapter
        // must be built with a NewLoadScanActivity or the cast fails.
        btnScanSaddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() called with: v = [" + v + "]");
                ((NewLoadScanActivity) context).myClickHandler_Scan(vin);

                notifyDataSetChanged();

            }
        });

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        public TextView txtShortVin, txtDeckOrder;
        public ImageButton btnScanSaddle;
        public ImageButton btnChangeDeckOrder;
    }
}
