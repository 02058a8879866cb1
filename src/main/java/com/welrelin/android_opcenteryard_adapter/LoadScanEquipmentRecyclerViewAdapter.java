/*
 * Backs a RecyclerView with a list of saddle strings, one row each. Tapping a row's delete icon
 * opens a yes/no dialog, and Yes hands that saddle string to removeSaddle, which passes it to the
 * activity hosting the list. The list itself is never changed here, and TestSaddleAdapter
 * overrides only removeSaddle.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;
import com.yardmanagement.R;

import java.util.List;

/**
 * Nested adapter for the saddles of one VIN row in NewLoadScanActivity. Each row shows the
 * "number/type" text and a delete icon; after confirmation the activity removes that saddle from
 * the load and rebuilds its list.
 */
public class LoadScanEquipmentRecyclerViewAdapter extends RecyclerView.Adapter<LoadScanEquipmentRecyclerViewAdapter.ListItemViewHolder> {

    private List<String> saddles;
    /**
     * Protected so that subclasses can cast it to their own activity in removeSaddle. It also
     * serves as the dialog's context.
     */
    protected Context context;

    public LoadScanEquipmentRecyclerViewAdapter(List<String> saddles, Context context) {
        this.saddles = saddles;
        this.context = context;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.childitem_loadlistview, viewGroup, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, int i) {
        final String saddle = saddles.get(i);
        viewHolder.txtSaddle.setText(saddle);
        // A new listener is set on each bind, so a recycled holder always removes the saddle it
        // currently shows, which is captured in the final local.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to remove?");
                // Back and outside taps do not close the dialog; only Yes or No does.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity rebuilds the VIN list and reloads, so this adapter is
                        // replaced rather than updated.
                        removeSaddle(saddle);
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
    }

    /**
     * The context must be a NewLoadScanActivity, or this cast throws a ClassCastException.
     */
    protected void removeSaddle(String saddle) {
        ((NewLoadScanActivity) context).RemoveSaddle(saddle);
    }

    @Override
    public int getItemCount() {
        return saddles.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtSaddle;
        ImageView delete;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtSaddle = (TextView) itemView.findViewById(R.id.saddle);
            // The views are looked up once per holder, not on every bind.
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}
