/*
 * List adapter for the damages recorded against one vehicle, identified by its VIN; each row shows
 * a DamageCode's code and English description. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag. It then tags the picture and remove buttons and shows an image link when
 * the app's private "Insp" directory holds a file whose name contains both the damage code and the
 * VIN. Finally it highlights the row whose index equals AddDamageActivity.selectedRow.
 * getDropDownView builds a plain text label for a spinner chooser instead.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Inspection.AddDamageActivity;
import com.welrelin.android_opcenteryard_businessentity.DamageCode;
import com.yardmanagement.R;

import java.io.File;
import java.util.ArrayList;

public class DamageListArrayAdapter extends ArrayAdapter<DamageCode> {
    private final String TAG = "ListViewAdapter";
    private Context context;
    private ArrayList<DamageCode> values;
    /**
     * The VIN is used only to match saved picture file names to this vehicle's rows.
     */
    private String vin;

    public DamageListArrayAdapter(Context context, int textViewResourceId,
                                  ArrayList<DamageCode> damagesheetlist, String vin) {
        super(context, textViewResourceId, damagesheetlist);
        this.context = context;
        this.values = damagesheetlist;
        this.vin = vin;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // selected item
        DamageCode data = values.get(position);

        View rowView = convertView;
        ViewHolder viewHolder = null;

        // The views are looked up only once per inflated row; a recycled convertView already
        // carries its holder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_inspection_listview_row_damages, parent, false);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.txtDamageList = (CheckedTextView) rowView.findViewById(R.id.txt_damage_label);
            viewHolder.txtImgLink  = (TextView) rowView.findViewById(R.id.txtImgLink);
            viewHolder.btnTakePicture = (ImageButton) rowView.findViewById(R.id.btn_takePicture);
            viewHolder.btnRemoveDamage = (ImageButton) rowView.findViewById(R.id.btn_remove_damage);

            // store the holder with the view.
            rowView.setTag(viewHolder);
        }

        // fill data
        viewHolder = (ViewHolder) rowView.getTag();

        // Set value
        viewHolder.txtDamageList.setText(data.getDmgCode() + " " + data.getDmgDescriptionEnglish());

        // Set Tag data
        viewHolder.btnTakePicture.setTag(data.getDmgCode());
        // The buttons carry the per-row data as tags: the picture button holds the damage code,
        // and the remove button holds the position as a String.
        viewHolder.btnRemoveDamage.setTag(String.valueOf(position));
        // getDir returns the app-private directory and creates it if it is absent, so listFiles
        // below sees the pictures saved there.
        File dirSdPicture = context.getDir("Insp", Context.MODE_PRIVATE);
        // The link is reset first so that a recycled row that showed a picture for another damage
        // does not keep it.
        viewHolder.txtImgLink.setVisibility(View.GONE);
        viewHolder.txtImgLink.setTag("");

        // Every file is checked, and the last match sets the tag. Matching is by substring: with
        // code "12" and VIN "ABC", a file named "ABC_12.jpg" matches.
        for (File file : dirSdPicture.listFiles()) {
            if(file.getName().contains(data.getDmgCode()) && file.getName().contains(this.vin)){
                viewHolder.txtImgLink.setVisibility(View.VISIBLE);
                viewHolder.txtImgLink.setTag(file.getName());
            }
        }

        // highlight the selected row
        if (position == AddDamageActivity.selectedRow) {
            // AddDamageActivity.selectedRow holds the selected row index. Both branches set a colour
            // so a recycled row never keeps an old highlight.
            viewHolder.txtDamageList.setBackgroundColor(Color.rgb (0x63, 0xB8, 0xFF));
        } else {
            viewHolder.txtDamageList.setBackgroundColor(getContext().getResources().getColor(R.color.input_background));
        }

        return rowView;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // A new TextView is built on each call rather than reusing convertView.
        DamageCode dInfo = values.get(position);

        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(8, 12, 0, 12);
        label.setText(dInfo.getDmgCode() + " " + dInfo.getDmgDescriptionEnglish());

        return label;
    }

    static class ViewHolder {
        public CheckedTextView txtDamageList;
        public TextView txtImgLink;
        public ImageButton btnTakePicture;
        public ImageButton btnRemoveDamage;
    }
}
