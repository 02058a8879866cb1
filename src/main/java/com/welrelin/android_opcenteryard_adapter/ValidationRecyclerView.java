/*
 * Binds the VINs under validation for LoadValidation_old to rows that show the short VIN, the deck
 * order, a validity image and any error. Each row also holds a nested list of its saddles. Saddles
 * are found by scanning vinCollections for keys whose short VIN matches the row's, ignoring case.
 * They are copied into a new list and shown through a ValidateEquipmentRecyclerAdapter; when there
 * are none, the nested list stays hidden. The rows have no click handlers or expand toggle.
 * Between binds, only the last nested adapter and list are kept.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.LoadValidation_old;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValidationRecyclerView extends RecyclerView.Adapter<ValidationRecyclerView.ListItemViewHolder> {

    private final String TAG = ValidationRecyclerView.class.getSimpleName();
    private Context context;
    private List<LoadValidation_old.ValidationVin> vins;
    /**
     * Saddles keyed by VIN. Matching uses the short VIN text, not the key object, so a key with
     * the same short VIN in a different case still applies to the row.
     */
    private Map<LoadValidation_old.ValidationVin, List<LoadValidation_old.ValidationSaddle>> vinCollections;
    /**
     * Replaced by a new list on each match, so every nested adapter gets its own copy.
     */
    private List<LoadValidation_old.ValidationSaddle> saddleList;
    /**
     * Only the nested adapter created last is kept here. Each row's RecyclerView holds its own.
     */
    private ValidateEquipmentRecyclerAdapter saddleAdapter;

    public ValidationRecyclerView(Context context, List<LoadValidation_old.ValidationVin> vins, Map<LoadValidation_old.ValidationVin, List<LoadValidation_old.ValidationSaddle>> vinCollections) {
        this.context = context;
        this.vins = vins;
        this.vinCollections = vinCollections;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // does the attaching.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vin_groupitem_validatelistview, viewGroup, false);

        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder viewHolder, int pos) {
        final LoadValidation_old.ValidationVin model = vins.get(pos);

        viewHolder.txtShortVin.setText(model.getShortVin());
        // Stores the bound item on the VIN view, so code holding that view can get the
        // ValidationVin back.
        viewHolder.txtShortVin.setTag(vins.get(pos));

        viewHolder.txtDeckOrder.setText(model.DeckOrder);

        // The image is set on every bind, so a recycled row never shows another VIN's status.
        if (model.isValid()) {
            viewHolder.validateImage.setImageResource(R.mipmap.valid);
        }
        else {
            viewHolder.validateImage.setImageResource(R.mipmap.notvalid);
        }

        // The text is cleared and the view hidden when there is no error, so a recycled row does
        // not keep an earlier message.
        if (model.getError() != null){
            viewHolder.errorMessage.setVisibility(View.VISIBLE);
            viewHolder.errorMessage.setText(model.getError());
        } else {
            viewHolder.errorMessage.setVisibility(View.GONE);
            viewHolder.errorMessage.setText("");
        }


        // show the saddles collected for this vin, matched by short vin; a recycled row starts hidden
        viewHolder.saddleRv.setVisibility(View.GONE);
        // Every entry is checked, and the last matching key in the map's iteration order decides
        // visibility. For example, if keys "1a2b" and "1A2B" both match a row, the one iterated
        // later wins.
        for (Map.Entry<LoadValidation_old.ValidationVin, List<LoadValidation_old.ValidationSaddle>> entry : vinCollections.entrySet()) {
            if (entry.getKey().getShortVin().equalsIgnoreCase(model.getShortVin())) {
                if (!(entry.getValue().isEmpty())){
                    saddleList = new ArrayList<>();

                    // The strings are copied item by item into the new list, so the nested adapter
                    // does not share the map's list.
                    for (LoadValidation_old.ValidationSaddle saddle: entry.getValue()) {
                        saddleList.add(saddle);
                    }
                    viewHolder.saddleRv.setVisibility(View.VISIBLE);
                    //set up recycler view:
                    MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL,false);
                    viewHolder.saddleRv.setLayoutManager(linearLayoutManager);
                    viewHolder.saddleRv.setHasFixedSize(true);

                    // A new nested adapter is created per bind, so the saddles shown reflect
                    // vinCollections as it stood when this row was last bound.
                    saddleAdapter = new ValidateEquipmentRecyclerAdapter(saddleList);
                    viewHolder.saddleRv.setAdapter(saddleAdapter);
                    viewHolder.saddleRv.setItemAnimator(new DefaultItemAnimator());

                } else {
                    // A matching entry with no saddles hides the nested list, even if an earlier
                    // match had shown it.
                    viewHolder.saddleRv.setVisibility(View.GONE);
                }
            }
        }
    }



    @Override
    public int getItemCount() {
        return vins.size();
    }

    /**
     * Caches a row's child views, including its nested saddle list, so rebinding skips
     * findViewById.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtShortVin;
        TextView txtDeckOrder;
        RecyclerView saddleRv;
        ImageButton validateImage;
        TextView errorMessage;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtShortVin = (TextView) itemView.findViewById(R.id.Vin);
            txtDeckOrder = (TextView) itemView.findViewById(R.id.DeckOrder);
            saddleRv = (RecyclerView) itemView.findViewById(R.id.saddleRecyclerView);
            validateImage = (ImageButton) itemView.findViewById(R.id.validateImage);
            errorMessage = (TextView) itemView.findViewById(R.id.errorMessage);

        }


    }


}
