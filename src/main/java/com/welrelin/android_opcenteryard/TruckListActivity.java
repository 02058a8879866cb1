/*
 * Lists the released trucks held in AppState's collection in one text view, with a retrieval-time
 * header, or shows a notice when the collection is empty; Close finishes the screen through the
 * static context set in onCreate.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.ReleasedTruckInfo;

public class TruckListActivity extends Activity {

    public static Context TruckListActivityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.truck_list);
        TruckListActivityContext = this;
        Init();
    }

    private void Init(){
        TextView txtReleasedTrucks = (TextView)findViewById(R.id.txtReleasedTrucks);
        txtReleasedTrucks.setText("");
        // A count of 0 shows only the notice, without a header.
        if(AppState.getReleasedTruckInfoCollection().getCount()==0){
            txtReleasedTrucks.setText("There are no Trucks available at this time.");
        }else{

            txtReleasedTrucks.setText(String.format("Retreived at :" + AppState.getReleasedTruckInfoCollection().getLastGoodRetreival() + "\r\n\r\n"));

         for(ReleasedTruckInfo ti: AppState.getReleasedTruckInfoCollection().ReleasedTruckList()){
             String truck = String.format("VIN " + ti.getVIN()
             +"\r\n"+"Color: " + ti.getColor() + " Model: " + ti.getModel()
             + "\r\n"+ "Location "+ ti.getParkingLocation() + "\r\n\r\n ");
             // Each truck is appended by reading back the view's current text, so entries keep
             // collection order.
             txtReleasedTrucks.setText(txtReleasedTrucks.getText()+truck);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_truck_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void btnClose_Click(View view) {
            // Finishes the instance stored at creation; nothing happens if it is null.
            if (TruckListActivityContext != null) {
                ((TruckListActivity) TruckListActivityContext).finish();
            }
        }
}
