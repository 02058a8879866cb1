/*
 * Binds the vehicles of a load being validated to rows that can expand. Each row shows the VIN on
 * an edit button, a scan-saddle button, a clear button, a valid or not-valid image, any error
 * text, and a nested list of saddle strings. Saddles are looked up in vinCollections by comparing
 * each key's VIN with the row's VIN, ignoring case, and are shown through a TestSaddleAdapter.
 * Clicks are handed to the hosting LoadValidationActivity. The saddle-bypass flag and the load
 * under validation are read from AppCommons. Whether a row is expanded is kept in each holder's
 * showSaddles flag, which every bind resets.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.LoadValidationActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestView extends RecyclerView.Adapter<TestView.ListItemViewHolder> {

   private final String TAG = ValidationRecyclerView.class.getSimpleName();
   private Context context;
   private List<LoadItem> vins;
   /**
    * Saddle strings keyed by load item. Lookups scan every entry and match on VIN text rather than
    * on the key object, so several keys with the same VIN in any case all apply, and the last one
    * iterated decides the row.
    */
   private Map<LoadItem, List<String>> vinCollections;
   /**
    * Replaced by a new list on each match, so every nested adapter keeps its own copy of the
    * strings.
    */
   private List<String> saddleList;
   /**
    * Holds only the nested adapter created most recently. Each row's RecyclerView keeps its own
    * adapter.
    */
   private TestSaddleAdapter saddleAdapter;
   private SparseBooleanArray selectedItems;

   public TestView(Context context, List<LoadItem> vins, Map<LoadItem, List<String>> vinCollections) {
      this.context = context;
      this.vins = vins;
      this.vinCollections = vinCollections;
      selectedItems = new SparseBooleanArray();

   }

   @Override
   public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // The row is inflated against the parent for its layout params but not attached, because
      // RecyclerView attaches it itself.
      View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vin_groupitem_loadvalidatelistview, viewGroup, false);


      return new ListItemViewHolder(v, context);
   }

   @Override
   public void onBindViewHolder(final ListItemViewHolder viewHolder, final int pos) {
      // The click listeners below pass the row's index in the load being validated (rows are
      // sorted by deck order, the load is not) to the activity, which must be a
      // LoadValidationActivity.
      final LoadItem model = vins.get(pos);
      viewHolder.btnEditVin.setText(model.getVIN());
      // The tags carry the LoadItem, so the edit and scan listeners recover the item from the
      // clicked view instead of the position captured at bind time.
      viewHolder.btnEditVin.setTag(vins.get(pos));
      viewHolder.btnScanSaddle.setTag(vins.get(pos));
      viewHolder.expand.setTag(vins.get(pos));
      // A recycled holder may still be expanded from another row, so each bind starts collapsed
      // and hidden until the loop below finds saddles.
      viewHolder.showSaddles = false;
      viewHolder.saddleRv.setVisibility(View.GONE);
      viewHolder.expand.setImageResource(R.drawable.ic_action_expand);


      Log.i("vincollections", vinCollections.values().toString());
      // INVISIBLE rather than GONE keeps the button's space, so rows look the same whether or not
      // saddles are bypassed.
      if (AppCommons.getCurrentLoadInfo().BypassSaddles) viewHolder.btnScanSaddle.setVisibility(View.INVISIBLE);
      else viewHolder.btnScanSaddle.setVisibility(View.VISIBLE);


      // A VIN that contains "VIN" in any case counts as not yet entered. For example, the
      // placeholder "Vin3" upper-cases to "VIN3" and so takes the else branch, which hides the
      // status image, the clear button and the error.
      if (!model.getVIN().toUpperCase().contains("VIN")) {
         viewHolder.validateImage.setVisibility(View.VISIBLE);
         viewHolder.btn_ClearVin.setVisibility(View.VISIBLE);

         if (model.isValid()) {
            viewHolder.validateImage.setImageResource(R.mipmap.valid);
         } else {
            viewHolder.validateImage.setImageResource(R.mipmap.notvalid);

         }

         // The text is cleared when there is no error, so a recycled row does not keep the
         // previous row's message.
         if (model.getError() != null) {
            viewHolder.errorMessage.setVisibility(View.VISIBLE);
            viewHolder.errorMessage.setText(model.getError());
         } else {
            viewHolder.errorMessage.setVisibility(View.GONE);
            viewHolder.errorMessage.setText("");
         }
      } else {
         viewHolder.validateImage.setVisibility(View.INVISIBLE);
         viewHolder.btn_ClearVin.setVisibility(View.INVISIBLE);
         viewHolder.errorMessage.setVisibility(View.INVISIBLE);

      }

      // Uses the index of the item within the load under validation at click time, so an item
      // found at no index passes -1.
      viewHolder.btnEditVin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LoadItem loadItem = (LoadItem) view.getTag();
            ((LoadValidationActivity) context).btnEditVin_Click(AppCommons.getLoadToValidateInfo().getLoadItems().indexOf(loadItem));
         }
      });

      viewHolder.btnScanSaddle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LoadItem loadItem = (LoadItem) view.getTag();
            ((LoadValidationActivity) context).myClickHandler_Scan(AppCommons.getLoadToValidateInfo().getLoadItems().indexOf(loadItem));
         }
      });


      // Unlike the edit and scan buttons, this uses the model captured at bind time rather than
      // the view's tag. The label changes before the activity is told.
      viewHolder.btn_ClearVin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // reset the label to the "Vin" placeholder with its deck order
            viewHolder.btnEditVin.setText("Vin" + model.getDeckOrder().toString());
            ((LoadValidationActivity) context).ClearVin(AppCommons.getLoadToValidateInfo().getLoadItems().indexOf(model));

         }
      });

      // Rows whose VIN already has saddles open expanded at bind time; a matching entry with an
      // empty list keeps the row collapsed.
      for (Map.Entry<LoadItem, List<String>> entry : vinCollections.entrySet()) {
         if (entry.getKey().getVIN().equalsIgnoreCase(model.getVIN())) {
            if (!(entry.getValue().isEmpty())) {
               saddleList = new ArrayList<>();
               for (String saddle : entry.getValue()) {
                  saddleList.add(saddle);
               }
               viewHolder.showSaddles = true;
               viewHolder.saddleRv.setVisibility(View.VISIBLE);
               viewHolder.expand.setImageResource(R.drawable.ic_action_collapse);

               //set up recycler view:
               MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
               viewHolder.saddleRv.setLayoutManager(linearLayoutManager);
               viewHolder.saddleRv.setHasFixedSize(true);

               // A new nested adapter is created per bind and fed a copy of the entry's strings,
               // so later changes to the map's list show only after a rebind or an expand click.
               saddleAdapter = new TestSaddleAdapter(this.saddleList, context);
               viewHolder.saddleRv.setAdapter(saddleAdapter);
               viewHolder.saddleRv.setItemAnimator(new DefaultItemAnimator());
            } else {
               viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
               viewHolder.saddleRv.setVisibility(View.GONE);

            }
         }

      }

      // The toggle reads showSaddles. When collapsed, it reads vinCollections again at click time,
      // so saddles added since the bind appear. A matching entry with saddles expands the row, and
      // a matching empty entry collapses it.
      viewHolder.expand.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!(viewHolder.showSaddles)) {

               viewHolder.saddleRv.setVisibility(View.VISIBLE);

               saddleList = new ArrayList<>();
               // A new layout manager is made on each expand, because the nested RecyclerView has
               // just been reset for this row.
               MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(TestView.this.context, LinearLayoutManager.VERTICAL, false);
               viewHolder.saddleRv.setLayoutManager(linearLayoutManager);
               viewHolder.saddleRv.setHasFixedSize(true);

               for (Map.Entry<LoadItem, List<String>> entry : vinCollections.entrySet()) {
                  if (entry.getKey().getVIN().equalsIgnoreCase(model.getVIN())) {
                     if (!(entry.getValue().isEmpty())) {

                        for (String saddle : entry.getValue()) {
                           saddleList.add(saddle);
                        }
                        viewHolder.expand.setImageResource(R.drawable.ic_action_collapse);
                        viewHolder.showSaddles = true;
                        saddleAdapter = new TestSaddleAdapter(saddleList, context);
                        viewHolder.saddleRv.setAdapter(saddleAdapter);
                        viewHolder.saddleRv.setItemAnimator(new DefaultItemAnimator());

                     } else {
                        viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
                        viewHolder.saddleRv.setVisibility(View.GONE);
                        viewHolder.showSaddles = false;

                     }
                  }

               }
            }
            else {
               // Collapsing only hides the nested list and flips the icon; the nested adapter
               // stays attached.
               viewHolder.expand.setImageResource(R.drawable.ic_action_expand);
               viewHolder.saddleRv.setVisibility(View.GONE);
               viewHolder.showSaddles = false;

            }

         }
      });


   }

   @Override
   public int getItemCount() {
      // The count follows the size of the list passed in, which is held by reference, so changes
      // to it need a notify call from the caller.
      return vins.size();
   }

   /**
    * Holds the row's child views and the per-row showSaddles flag. The flag belongs to the view,
    * not to the item, which is why each bind resets it.
    */
   public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

      TextView txtDeckOrder;
      RecyclerView saddleRv;
      ImageButton validateImage;
      TextView errorMessage;
      ImageButton expand;
      Button btnEditVin;
      ImageButton btnScanSaddle;
      ImageView btn_ClearVin;

      boolean showSaddles;


      public ListItemViewHolder(View itemView, Context context) {
         super(itemView);
         txtDeckOrder = (TextView) itemView.findViewById(R.id.DeckOrder);
         saddleRv = (RecyclerView) itemView.findViewById(R.id.saddleRecyclerView);
         validateImage = (ImageButton) itemView.findViewById(R.id.validateImage);
         errorMessage = (TextView) itemView.findViewById(R.id.errorMessage);
         expand = (ImageButton) itemView.findViewById(R.id.btn_image_expand);
         btnEditVin = (Button) itemView.findViewById(R.id.btnEditVin);
         btnScanSaddle = (ImageButton) itemView.findViewById(R.id.btn_scan_saddle);
         showSaddles = false;
         btn_ClearVin = (ImageView) itemView.findViewById(R.id.delete);
      }


   }


}
