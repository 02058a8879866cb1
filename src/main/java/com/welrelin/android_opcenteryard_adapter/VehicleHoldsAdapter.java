/*
 * Lists a vehicle's holds. Each row shows the hold name and a checkbox that is ticked when the
 * hold has an off-hold date-time. Row views are inflated from listview_hold only when none is
 * recycled, and are refilled on every call. Each row's tag carries its Hold.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_models.Hold;
import com.yardmanagement.R;

import java.util.List;

public class VehicleHoldsAdapter extends BaseAdapter {
	Context MyContext;
	/**
	 * The caller's list, held by reference and not copied, so clearData also empties the list the
	 * caller passed in.
	 */
	List<Hold> holds;

	public VehicleHoldsAdapter(Context _MyContext, List<Hold> Items)
	{
		MyContext=_MyContext;
		this.holds = Items;

	}

	@Override
	public int getCount() {
		return this.holds.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Empties the shared list, so getCount returns 0 the next time the list asks for it.
	 */
	public void clearData() {
		// clear the data
		this.holds.clear();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View oView = v;
		// The item is fetched before the branch, so both the new and the recycled paths set the
		// same tag, name and checkbox.
		Hold item=this.holds.get(position);
		if (oView == null) {
			LayoutInflater Inflate = (LayoutInflater) MyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oView = Inflate.inflate(R.layout.listview_hold, parent, false);
			oView.setTag(item);
			TextView txtHoldName = (TextView) oView.findViewById(R.id.textHoldName);
			txtHoldName.setText(item.getName()); 
			CheckBox chk = (CheckBox) oView.findViewById(R.id.chkOffHold);
			// The checkbox is ticked if and only if an off-hold date-time is present. The recycled
			// branch below applies the same rule.
			chk.setChecked(item.getOffHoldDateTime() != null);
		}
		else{		 
			// The tag is set again on reuse, so it points to the item now shown and not to the
			// row's earlier hold.
			oView.setTag(item);
			TextView txtHoldName = (TextView) oView.findViewById(R.id.textHoldName);
			txtHoldName.setText(item.getName()); 
			CheckBox chk = (CheckBox) oView.findViewById(R.id.chkOffHold);
			if (item.getOffHoldDateTime() != null){
				chk.setChecked(true);
			}else{
				chk.setChecked(false);
			}
		}
		return oView;

	}  
}
