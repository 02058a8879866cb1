/*
 * Shows the VINs of the current load as rows, each with a short VIN, a status, a deck order and an
 * expandable list of saddles, and lets valid rows be dragged to a new place. vinList drives the
 * rows, and vinCollections maps each VIN, matched ignoring case, to its saddle codes, which a
 * nested LoadScanEquipmentRecyclerViewAdapter lists inside the row. Moving a row reorders vinList,
 * rewrites the deck orders in AppCommons.getCurrentLoadInfo() from the new positions and asks the
 * hosting activity to refresh. The context must be a NewLoadScanActivity, because the status,
 * edit, scan and refresh calls all cast it to one.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LoadScanRecyclerViewAdapter extends RecyclerView.Adapter<LoadScanRecyclerViewAdapter.ListItemViewHolder>{
    /**
     * Rows in display order; onItemMove reorders this list in place, and deck orders come from its
     * 1-based indexes.
     */
    private List<LoadItem> vinList;
    /**
     * Saddle codes keyed by VIN; keys are compared with equalsIgnoreCase, so a key that differs
     * only in case still matches its row.
     */
    private Map<String,List<String>> vinCollections;
    /**
     * Read when binding to set each row's activated state; a position that is not in it counts as
     * false.
     */
    private SparseBooleanArray selectedItems;
    private Context context;
    /**
     * Holds the nested saddle adapter built by the latest bind or expand click, and each one
     * overwrites it; saddleList below is replaced the same way.
     */
    private LoadScanEquipmentRecyclerViewAdapter loadScanEquipmentRecyclerViewAdapter;
    private List<String> saddleList;

    public LoadScanRecyclerViewAdapter(List<LoadItem> vinList, Map<String,List<String>> vinCollections,
                                       Context context){
        this.vinList=vinList;
        this.vinCollections=vinCollections;
        this.selectedItems=new SparseBooleanArray();
        this.context=context;
    }


    /**
     * Moves one row between adapter positions, and changes nothing unless the item at fromPosition
     * is valid. Adjacent swaps slide the item into place: moving from 1 to 3 in [A,B,C,D] swaps
     * 1-2 and then 2-3, giving [A,C,D,B], so the rows in between shift up by one.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        LoadItem ldItem = vinList.get(fromPosition);
        if (ldItem.isValid()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(vinList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(vinList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);


            // Renumber the deck order of every load item from its new position in the list
            LoadInfo loadInfo= AppCommons.getCurrentLoadInfo();
            // Each load item gets, as a string, the 1-based index of the first vinList entry whose
            // VIN matches it ignoring case; after the move above, B becomes "4". A load item whose
            // VIN is not in vinList keeps its old deck order.
            for (LoadItem loadItem: loadInfo.getLoadItems())
            {
                final String vin=loadItem.getVIN();
                    int position = 0;
                    for (LoadItem newVin : vinList) {
                        position++;
                        if (newVin.getVIN().equalsIgnoreCase(vin))
                        {
                            loadItem.setDeckOrder(Integer.toString(position));

                            break;
                        }
                    }

            }

            ((com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity)context).UpdateLoadVinList();
            // Redraws every row, not only the moved one, since the deck order shown in any row may
            // have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the holder's current adapter position rather than the position captured at bind time,
     * so it still finds the right item after rows have moved.
     */
    public LoadItem GetVin(RecyclerView.ViewHolder item)
    {
        return vinList.get(item.getAdapterPosition());
    }

    /**
     * Returns true when no item is invalid, including for an empty list; the loop stops at the
     * first invalid item.
     */
    public boolean AllVinsValidated()
    {
        boolean result =true;
        for (LoadItem ld: vinList)
        {
            if (!ld.isValid)
            {
                result=false;
                break;
            }
        }
        return result;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vin_groupitem_loadlistview, viewGroup, false);
        return new ListItemViewHolder(v, context);
    }


    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, final int position) {
        // Holders are recycled, so each bind re-tags the row's views with this item and resets the
        // saddle list to collapsed before deciding what to show.
        final LoadItem model = vinList.get(position);

        // Keeps only the last eight characters of the VIN; for a 17-character VIN this is
        // substring(9).
        final String shortVin = model.getVIN().substring(model.getVIN().length() - 8);
        viewHolder.txtShortVin.setText(shortVin);
        viewHolder.txtShortVin.setTag(vinList.get(position));

        LoadInfo loadInfo=AppCommons.getCurrentLoadInfo();

        String vinStatus=((NewLoadScanActivity)context).getVinStatus(model.getVIN());

        viewHolder.txtVinStatus.setText(vinStatus);
        viewHolder.txtVinStatus.setTag(vinList.get(position));

        // The deck order shown is looked up in the current load by the short VIN, not taken from
        // this list's order.
        String deckOrder= loadInfo.VinPositionFromShortVin(shortVin);
        viewHolder.txtDeckOrder.setText(deckOrder);
        viewHolder.txtDeckOrder.setTag(vinList.get(position));

        viewHolder.btnChangeDeckOrder.setTag(vinList.get(position));

        viewHolder.btnScanSaddle.setTag(vinList.get(position));

        viewHolder.expand.setTag(vinList.get(position));

        viewHolder.saddleRv.setTag(vinList.get(position));


        viewHolder.showSaddles=false;
        viewHolder.saddleRv.setVisibility(View.GONE);
        viewHolder.expand.setImageResource(R.drawable.ic_action_expand);

        viewHolder.itemView.setActivated(selectedItems.get(position,false));
        // Valid rows show the short VIN and, unless the load bypasses saddles, the scan button;
        // invalid rows hide both and show the edit button instead.
        if (model.isValid)
        {
            viewHolder.txtShortVin.setVisibility(View.VISIBLE);
            viewHolder.txtShortVin.setTag(vinList.get(position));
            viewHolder.btnEditVin.setVisibility(View.GONE);

            if (!AppCommons.getCurrentLoadInfo().BypassSaddles) {
                viewHolder.btnScanSaddle.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.btnScanSaddle.setVisibility(View.INVISIBLE);
            }

            // The deck-order handle is made visible only once every VIN in the list is valid, and
            // this check walks the whole list for each row bound.
            if (AllVinsValidated())
            {
                viewHolder.btnChangeDeckOrder.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            viewHolder.txtShortVin.setVisibility(View.GONE);
            viewHolder.btnEditVin.setVisibility(View.VISIBLE);
            viewHolder.btnScanSaddle.setVisibility(View.INVISIBLE);
            viewHolder.btnEditVin.setTag(vinList.get(position));
        }
        // Passes the position captured at bind time, not the current adapter position that GetVin
        // reads.
        viewHolder.btnEditVin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity)context).btnEditVin_Click(position);
            }
        });

            // A valid row whose VIN has a non-empty saddle list opens already expanded with a
            // fresh nested adapter. A matching but empty list leaves it collapsed, and with no
            // matching key the reset state stands.
            if (model.isValid) {

                for (Map.Entry<String, List<String>> entry : vinCollections.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(model.getVIN())) {

                        if (!entry.getValue().isEmpty()) {
                            saddleList = new ArrayList<>();
                            for (String saddle : entry.getValue()) {
                                saddleList.add(saddle);
                            }

                            viewHolder.showSaddles = true;
                            viewHolder.saddleRv.setVisibility(View.VISIBLE);
                            viewHolder.expand.setImageResource(R.drawable.ic_action_collapse);
                            MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            viewHolder.saddleRv.setLayoutManager(linearLayoutManager);
                            viewHolder.saddleRv.setHasFixedSize(true);
                            loadScanEquipmentRecyclerViewAdapter = new LoadScanEquipmentRecyclerViewAdapter(saddleList, context);
                            viewHolder.saddleRv.setAdapter(loadScanEquipmentRecyclerViewAdapter);
                            viewHolder.saddleRv.setItemAnimator(new DefaultItemAnimator());
                        } else {
                            viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
                            viewHolder.saddleRv.setVisibility(View.GONE);
                        }

                    }
                }
        }

        // Toggles the saddle list: an open list, or an invalid row, collapses. Otherwise the item
        // is re-read through GetVin and its saddles are rebuilt from vinCollections, so saddles
        // added since the bind appear. If no key matches, the list is made visible with whatever
        // adapter it already had, and showSaddles stays false.
        viewHolder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.showSaddles || !model.isValid) {
                    viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
                    viewHolder.saddleRv.setVisibility(View.GONE);
                    viewHolder.showSaddles = false;
                } else {
                    viewHolder.saddleRv.setVisibility(View.VISIBLE);
                    saddleList = new ArrayList<>();
                    LoadItem ldItem = GetVin(viewHolder);

                    MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    viewHolder.saddleRv.setLayoutManager(linearLayoutManager);
                    viewHolder.saddleRv.setHasFixedSize(true);


                    for (Map.Entry<String, List<String>> entry : vinCollections.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(ldItem.getVIN())) {


                            if (!entry.getValue().isEmpty()) {
                                for (String saddle : entry.getValue()) {
                                    saddleList.add(saddle);
                                }
                                viewHolder.expand.setImageResource(R.drawable.ic_action_collapse);
                                viewHolder.showSaddles = true;
                                loadScanEquipmentRecyclerViewAdapter = new LoadScanEquipmentRecyclerViewAdapter(saddleList, context);
                                viewHolder.saddleRv.setAdapter(loadScanEquipmentRecyclerViewAdapter);
                                viewHolder.saddleRv.setItemAnimator(new DefaultItemAnimator());
                            } else {
                                viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
                                viewHolder.saddleRv.setVisibility(View.GONE);
                                viewHolder.showSaddles = false;
                            }

                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return vinList.size();
    }




    /**
     * Caches one row's views together with whether its saddle list is open; both binding and the
     * expand button set showSaddles.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtShortVin;
        TextView txtDeckOrder;
        TextView txtVinStatus;
        ImageView btnChangeDeckOrder;
        ImageButton btnScanSaddle;
        RecyclerView saddleRv;
        ImageButton expand;
        Button btnEditVin;
        boolean showSaddles;

        public ListItemViewHolder(View itemView, final Context context) {
            super(itemView);
            txtShortVin = (TextView) itemView.findViewById(R.id.Vin);
            txtDeckOrder =(TextView)itemView.findViewById(R.id.txtDeckOrder);
            txtVinStatus =(TextView)itemView.findViewById(R.id.txt_vin_status);
            btnChangeDeckOrder = (ImageView) itemView.findViewById(R.id.btn_changeDeckOrder);
            btnScanSaddle = (ImageButton) itemView.findViewById(R.id.btn_scan_saddle);
            saddleRv =(RecyclerView)itemView.findViewById(R.id.saddleRecyclerView);
            expand = (ImageButton)itemView.findViewById(R.id.btn_image_expand);
            btnEditVin =(Button)itemView.findViewById((R.id.btnEditVin));
            showSaddles=false;
            // Set once per holder, so the handler takes the item from the button's tag, which
            // every bind sets to the row's current LoadItem, and asks the activity to scan saddles
            // for that VIN.
            btnScanSaddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadItem ldItem =(LoadItem)view.getTag();
                    ((com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity)context).myClickHandler_Scan(ldItem.getVIN());
                }
            });
        }
    }
}
