/*
 * Shows the ranked top inspections as rows with a rank label and an exception-area label. Rows are
 * read from the array passed at construction, and row views are reused through a ViewHolder kept
 * in each row's tag.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.TopInspections;
import com.yardmanagement.R;

public class TopTenInspectionsAdapter extends ArrayAdapter<TopInspections> {
	private final String TAG = "TopTenInspectionsAdapter";
	private Context context;
	/**
	 * The array passed at construction, indexed directly by position in getView.
	 */
	private TopInspections[] inspections;

	public TopTenInspectionsAdapter(Context context, int resource, TopInspections[] objects) {
		super(context, resource, objects);
		this.context = context;
		inspections = objects;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

		// Inflates and looks up the views only for a new row. A recycled row takes its holder from
		// the tag.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_top_inspections, parent, false);
			holder = new ViewHolder();
			holder.inspectionRow = (TextView) convertView.findViewById(R.id.txt_inspection_row_numbers);
			holder.inspectionText = (TextView) convertView.findViewById(R.id.inspection_list);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		TopInspections data = inspections[position];
		// A null entry leaves the recycled row's earlier text in place.
		if (data != null) {
			holder.inspectionRow.setText(data.getmListRank());
			holder.inspectionText.setText(data.getmExceptionArea());
		}
		return convertView;
	}

	/**
	 * Caches the rank and text views of a row so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public TextView inspectionRow;
		public TextView inspectionText;
	}

}
