package com.welrelin.android_opcenteryard_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Decking.SaddleReviewActivity;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.yardmanagement.R;

import java.util.List;
import java.util.Map;

/**
 * Review list of a load: one group per LoadItem (deck order and VIN), whose children are the
 * "number/type" saddle strings stored for that VIN in vinCollections. On the saddle review screen
 * each saddle has a delete icon that takes it off the load item; elsewhere the list is read-only.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private Map<String, List<String>> vinCollections;
    private List<LoadItem> groups;

    public ExpandableListAdapter(Activity context, List<LoadItem> groups, Map<String, List<String>> vinCollections) {
        this.context = context;
        this.groups = groups;
        this.vinCollections = vinCollections;
    }

    private List<String> children(int groupPosition) {
        return vinCollections.get(groups.get(groupPosition).getVIN());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String saddle = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.childitem_loadlistview, parent, false);
        }

        TextView item = (TextView) convertView.findViewById(R.id.saddle);
        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        item.setText(saddle);

        if (!(context instanceof SaddleReviewActivity)) {
            delete.setVisibility(View.GONE);
            return convertView;
        }
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to remove?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        children(groupPosition).remove(saddle);
                        RemoveSaddle(groups.get(groupPosition), saddle);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    /**
     * Takes the saddle whose number is the text before "/" off the load item.
     */
    private void RemoveSaddle(LoadItem loadItem, String saddleNum) {
        String tmpSaddleNumber = saddleNum.split("/")[0].trim();
        for (SaddleItem saddleItem : loadItem.SaddleItems) {
            if (saddleItem.SaddleNumber.equals(tmpSaddleNumber)) {
                loadItem.RemoveSaddleItem(saddleItem);
                break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> list = children(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LoadItem loadItem = (LoadItem) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView txtVin = (TextView) convertView.findViewById(android.R.id.text1);
        txtVin.setText(loadItem.getDeckOrder() + "  " + loadItem.getVIN());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
