/*
 * Lists the saddles of one VIN for LoadValidation_old. Each row shows the saddle number, a "Saddle
 * n:" label counted from 1, a valid or not-valid image, and any error text. ValidationRecyclerView
 * creates one of these for each VIN row that has saddles and sets it on that row's nested list.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.LoadValidation_old;
import com.yardmanagement.R;

import java.util.List;

public class ValidateEquipmentRecyclerAdapter extends RecyclerView.Adapter<ValidateEquipmentRecyclerAdapter.ListItemViewHolder> {

    /**
     * Held by reference; the row count and contents follow this list.
     */
    private List<LoadValidation_old.ValidationSaddle> saddles;

    public ValidateEquipmentRecyclerAdapter(List<LoadValidation_old.ValidationSaddle> saddles) {
        this.saddles = saddles;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.validation_equipment_loadlistview, viewGroup, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, int i) {
        LoadValidation_old.ValidationSaddle model = this.saddles.get(i);

        String saddle = model.getSaddleNumber();
        viewHolder.txtSaddle.setText(saddle);
        // The label counts from 1 using the adapter position. Position 0 shows "Saddle 1:" and
        // position 2 shows "Saddle 3:".
        String saddleCount = "Saddle " + (i+1) + ":";
        viewHolder.txtSaddleCount.setText(saddleCount);
        // The image is set on every bind from isValid, so a recycled row always gets the image for
        // its own saddle.
        if (model.isValid()) {
            viewHolder.validateImage.setImageResource(R.mipmap.valid);
        }
        else {
            viewHolder.validateImage.setImageResource(R.mipmap.notvalid);
        }

        // The error view is made visible and filled only when the saddle reports an error.
        if (model.getError() != null){
            viewHolder.errorMessage.setVisibility(View.VISIBLE);
            viewHolder.errorMessage.setText(model.getError());
        }
    }

    @Override
    public int getItemCount() {
        return saddles.size();
    }

    /**
     * Caches a row's four child views so rebinding skips findViewById.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtSaddle;
        TextView txtSaddleCount;
        ImageButton validateImage;
        TextView errorMessage;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtSaddle = (TextView) itemView.findViewById(R.id.saddle);
            txtSaddleCount = (TextView) itemView.findViewById(R.id.saddleCount);
            validateImage = (ImageButton) itemView.findViewById(R.id.validateImage);
            errorMessage = (TextView) itemView.findViewById(R.id.errorMessage);
        }
    }
}
