/*
 * Feeds an ExpandableListView with one row per LoadItem and, beneath each, the saddle strings that
 * vinCollections holds for that item's VIN. Both collections are kept as given, not copied, and
 * read on every call. Child rows are always found through the group's VIN.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.yardmanagement.R;

import java.util.List;
import java.util.Map;

/**
 * Review list of a load: one group per LoadItem (deck order and VIN), whose children are the
 * "number/type" saddle strings stored for that VIN in vinCollections. The list is read-only.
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

    /**
     * Every group's VIN must have a list in vinCollections. Because lookup is by VIN, two items
     * with the same VIN share one child list.
     */
    private List<String> children(int groupPosition) {
        return vinCollections.get(groups.get(groupPosition).getVIN());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when the lists change, so hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.childitem_loadlistview, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.saddle)).setText((String) getChild(groupPosition, childPosition));
        // The child layout is shared with the scan screen, which uses its delete icon. Here the
        // icon is hidden on every bind, including recycled rows.
        convertView.findViewById(R.id.delete).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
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
        // The row shows the deck order, two spaces, then the VIN; deck order 3 shows as "3  "
        // followed by the VIN.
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
