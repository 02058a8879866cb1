/*
 * Lists permission groups as rows, each with a name, an icon and a switch, and turns a user's
 * switch-on into runtime permission requests. A switch is checked and locked when the item's state
 * string is "true" and left clickable otherwise, and its tag keeps that string for the listener to
 * test. When a switch on a row tagged "false" changes, the listener reads the group name from the
 * row's first child and asks the activity for one missing permission of that group, using that
 * group's request code. The results go to the activity passed in, not to this adapter.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.PermissionsItem;
import com.yardmanagement.R;

import java.util.ArrayList;

public class PermissionsListAdapter extends BaseAdapter {

    private final Activity activity;
    private final Context myContext;
    private final ArrayList<PermissionsItem> items;
    /**
     * View type returned for PermissionsItem rows.
     */
    private int permissionLayout = 1;
    /**
     * Request codes, one per group, so the activity's onRequestPermissionsResult can tell which
     * group answered; all permissions in a group share that group's code.
     */
    private final static int REQUEST_LOCATION=1;
    private final static int REQUEST_CAMERA = 2;
    private final static int REQUEST_SMS = 3;
    private final static int REQUEST_PHONE=4;
    private final static int REQUEST_STORAGE=5;
    private final static int REQUEST_CONTACTS=6;
    private final static int REQUEST_CALENDAR=7;

    public PermissionsListAdapter(Context mCont, ArrayList<PermissionsItem> listToDisplay,Activity act) {
        this.myContext = mCont;
        items = listToDisplay;
        activity= act;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PermissionsItem getItem(int position) {
        // Returns null only when the list is empty; otherwise it indexes straight into the list.
        return (items.size() > 0) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // return the total number of view types. this value should never change
        // at runtime.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        PermissionsItem rItem = getItem(position);
        // The fully qualified class name of a PermissionsItem contains "Permissions", so such
        // items get type permissionLayout (1), and classes whose name lacks it get 0.
        return rItem.getClass().getName().contains("Permissions") ? permissionLayout : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PermissionsItem rItem = items.get(position);
        View row = convertView;
        int type = getItemViewType(position);

        if (row == null) {
            // A row is inflated only for the permission type, and inflating one also clears the
            // text of the parent's empty view, so the parent must be a ListView whose empty view
            // is a TextView.
            if (type == permissionLayout) {
                LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.permissions_row_view, null);
                TextView txtEmpty = (TextView)((ListView) parent).getEmptyView();
                txtEmpty.setText("");
            }
            // The tag is set only on newly inflated rows, so a recycled row keeps the item it was
            // first built for.
            row.setTag(rItem);
        }
        TextView txtPermissionName = (TextView) row.findViewById(R.id.txtPermissionName);
        txtPermissionName.setText(rItem.getPermissionName());
        txtPermissionName.setCompoundDrawablesWithIntrinsicBounds(rItem.getPermissionDrawable(), 0, 0, 0);

        Switch switchPermissionState=(Switch)row.findViewById(R.id.switchPermissionStatus);
        // The switch tag holds the state string, which the listener compares with "false".
        switchPermissionState.setTag(rItem.getPermissionState());
        // Removing the listener first keeps the setChecked calls below from firing a permission
        // request while the row is rebound.
        switchPermissionState.setOnCheckedChangeListener(null);
        if (rItem.getPermissionState().equalsIgnoreCase("true"))
            {
                switchPermissionState.setChecked(true);
                switchPermissionState.setClickable(false);
            }
        else
        {
            switchPermissionState.setChecked(false);
            switchPermissionState.setClickable(true);
        }

        // Runs when the user toggles the switch; a row whose tag is not exactly "false" triggers
        // nothing, and a granted row is not clickable anyway.
        switchPermissionState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Relies on the switch sitting directly in a RelativeLayout whose child 0 is the
                // name TextView; that text, compared ignoring case, picks the group.
                RelativeLayout rParentRow=(RelativeLayout) buttonView.getParent();
                TextView txtPermissionName=(TextView)rParentRow.getChildAt(0);
                String permission=txtPermissionName.getText().toString();

                if (permission.equalsIgnoreCase("Location") && buttonView.getTag().equals("false")) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION);


                } else if(permission.equalsIgnoreCase("Camera") && buttonView.getTag().equals("false")) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA);

                }else if(permission.equalsIgnoreCase("SMS") && buttonView.getTag().equals("false")) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.SEND_SMS},
                            REQUEST_SMS);


                }else if(permission.equalsIgnoreCase("Phone") && buttonView.getTag().equals("false")){
                    // Asks only for the first of READ_PHONE_STATE, READ_CALL_LOG and
                    // WRITE_CALL_LOG that is not yet granted, so each toggle requests at most one.
                    // With phone state granted and the call log not, READ_CALL_LOG is requested;
                    // if all three are granted, nothing is.
                    if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_PHONE);

                    }
                    else if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {


                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_CALL_LOG},
                                REQUEST_PHONE);

                    }
                    else if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {


                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_CALL_LOG},
                                REQUEST_PHONE);

                    }

                }else if(permission.equalsIgnoreCase("Storage") && buttonView.getTag().equals("false")){
                    // Storage follows the same one-at-a-time order: write first, then read.
                    if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE);

                    }
                        else if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_STORAGE);

                        }


                }else if(permission.equalsIgnoreCase("Contacts") && buttonView.getTag().equals("false")){
                    // Contacts asks for WRITE_CONTACTS before READ_CONTACTS, both under
                    // REQUEST_CONTACTS.
                    if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_CONTACTS},
                                REQUEST_CONTACTS);

                    }
                        else if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {


                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    REQUEST_CONTACTS);

                        }

                }else if(permission.equalsIgnoreCase("Calendar") && buttonView.getTag().equals("false")){
                    // Calendar follows the same pattern under REQUEST_CALENDAR.
                    if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_CALENDAR},
                                REQUEST_CALENDAR);

                    }
                        else if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {


                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_CALENDAR},
                                    REQUEST_CALENDAR);

                        }

                }
            }
        });



        return row;
    }
}
