/*
 * Shows one row per permission group (location, camera, SMS, phone, storage, contacts and
 * calendar) with whether the app holds it now, and moves on to the login screen once every group
 * is granted. Each onResume rebuilds list from live checks in populatePermissionsList, so grants
 * changed while the screen was away show on return. Rows keep their state as the text "true" or
 * "false", and onResume scans for any "false" to choose between showing the list and leaving.
 * Permission results update the matching row in place and refresh the adapter that views list.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welrelin.android_opcenteryard_adapter.PermissionsListAdapter;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.welrelin.android_opcenteryard_businessentity.PermissionsItem;
import com.welrelin.android_opcenteryard_businessentity.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionsActivity extends ListActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request codes, one per permission group; onRequestPermissionsResult picks the row to update
     * by which of these arrives.
     */
    private static final int REQUEST_LOCATION   = 1;
    private static final int REQUEST_CAMERA     = 2;
    private static final int REQUEST_SMS        = 3;
    private static final int REQUEST_PHONE      = 4;
    private static final int REQUEST_STORAGE    = 5;
    private static final int REQUEST_CONTACTS   = 6;
    private static final int REQUEST_CALENDAR   = 7;

    /**
     * Assigned only in onResume, and only when at least one row is not granted; it views the same
     * list object.
     */
    PermissionsListAdapter adapter;
    /**
     * Null until the first onResume, then replaced by a new list on every onResume, with rows
     * always in the order Location, Camera, SMS, Phone, Storage, Contacts, Calendar.
     */
    ArrayList<PermissionsItem> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, the point at which it can
        // still affect the layout inflated below.
        ThemeUtils.setThemeToActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here rather than in onCreate means a grant given or revoked in system
        // settings is seen when the user comes back.
        populatePermissionsList();

        // Make sure all permissions have been granted before resuming
        boolean loadList = false;
        // A single row whose state reads "false" is enough to keep the screen; only when all seven
        // read "true" does it move on.
        for(PermissionsItem p: list) {
            if(p.getPermissionState().equalsIgnoreCase("false")) {
                loadList = true;
                break;
            }
        }

        // Loads the list view on the calling thread.
        // Closes the activity and goes back to login activity, otherwise
        if(loadList) {
            adapter = new PermissionsListAdapter(this, list, this);
            setListAdapter(adapter);
        } else {
            // CLEAR_TOP with NEW_TASK brings forward a login screen already on the stack and drops
            // the screens above it, and finish removes this one as well.
            Intent parentActivityIntent = new Intent(this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(parentActivityIntent);
            finish();
        }
    }

    /**
     * Builds a fresh list by checking each group with ContextCompat.checkSelfPermission and
     * storing String.valueOf(granted), so each row holds "true" or "false". A group of several
     * permissions counts as granted only when every one of them is granted.
     */
    public void populatePermissionsList() {
        PermissionsItem item;
        list = new ArrayList<>();
        int permission;

        LogLine.LogLineDebug("PermissionsActivity", "populating permissions list...");
        LogLine.LogLineDebug("PermissionsActivity", "PackageManager.PERMISSION_GRANTED: " + PackageManager.PERMISSION_GRANTED);

        // Access Fine Location
        permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is checked against the activity and the others against the application context;
        // both report grants for the same app package.
        list.add(item = new PermissionsItem("Location", R.drawable.ic_location, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "gpsPermission: " + permission);

        // Camera permission
        permission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA);
        list.add(item = new PermissionsItem("Camera", R.drawable.ic_camera, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "cameraPermission: " + permission);

        // Messages permission
        permission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.SEND_SMS);
        list.add(item = new PermissionsItem("SMS", R.drawable.ic_sms, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "smsPermission: " + permission);

        // Phone permissions
        int read_phone_state = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int read_call_log = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CALL_LOG);
        int write_call_log = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_CALL_LOG);
        // Example: READ_PHONE_STATE and WRITE_CALL_LOG granted but READ_CALL_LOG denied gives
        // PERMISSION_DENIED, so the Phone row reads "false".
        permission = read_phone_state==PackageManager.PERMISSION_GRANTED && read_call_log==PackageManager.PERMISSION_GRANTED && write_call_log==PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        list.add(item = new PermissionsItem("Phone", R.drawable.ic_phone, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "phonePermission: " + permission);

        // Storage write / read permissions
        int write_external_storage = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_external_storage = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both storage permissions must be granted; one denied one makes the Storage row "false".
        permission = write_external_storage==PackageManager.PERMISSION_GRANTED && read_external_storage==PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        list.add(item = new PermissionsItem("Storage", R.drawable.ic_storage, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "storagePermission: " + permission);

        // Contacts permission
        int write_contacts = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
        int read_contacts = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CONTACTS);
        // Contacts likewise needs both its read and write permissions.
        permission = write_contacts==PackageManager.PERMISSION_GRANTED && read_contacts==PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        list.add(item = new PermissionsItem("Contacts", R.drawable.ic_contacts, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "contactsPermission: " + permission);

        // Calendar permissions
        int write_calendar = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
        int read_calendar = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        // Calendar likewise needs both its read and write permissions.
        permission = write_calendar==PackageManager.PERMISSION_GRANTED && read_calendar==PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        list.add(item = new PermissionsItem("Calendar", R.drawable.ic_calendar, String.valueOf(permission==PackageManager.PERMISSION_GRANTED)));
        LogLine.LogLineDebug("PermissionsActivity", "calendarPermission: " + permission);
    }

    /**
     * Results that arrive before the first onResume are left to it. Otherwise results with any
     * code other than the REQUEST_* constants go to the superclass, and list is left untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A screen recreated while the system dialog was open gets the result before onResume has
        // built the rows; onResume then builds them from the grants as they now stand.
        if (list == null)
            return;
        // Maps permission names to grant results; each case first marks its group's permissions as
        // granted, then overwrites them with whatever the arrays report.
        Map<String, Integer> perms = new HashMap<>();

        switch (requestCode) {
            case REQUEST_LOCATION:
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // The two arrays are paired index by index, so permissions[i] takes
                // grantResults[i].
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    // The row is found by a substring of its name, and break makes only the first
                    // match change.
                    if (permission.getPermissionName().contains("Location")) {
                        if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_CAMERA:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("Camera")) {
                        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_SMS:
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("SMS")) {
                        if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_PHONE:
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("Phone")) {
                        // All three phone permissions must map to PERMISSION_GRANTED for "true";
                        // results GRANTED, GRANTED, DENIED leave the row "false".
                        if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_STORAGE:
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("Storage")) {
                        // Example: permissions {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}
                        // with grantResults {0, -1} maps READ to PERMISSION_DENIED, so the Storage
                        // row becomes "false".
                        if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_CONTACTS:
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("Contacts")) {
                        // Both contacts permissions must map to granted for the row to read
                        // "true".
                        if (perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            case REQUEST_CALENDAR:
                perms.put(Manifest.permission.WRITE_CALENDAR, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CALENDAR, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                for (PermissionsItem permission: list) {
                    if (permission.getPermissionName().contains("Calendar")) {
                        // Both calendar permissions must map to granted for the row to read
                        // "true".
                        if (perms.get(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                            permission.setpermissionState("true");
                        } else {
                            permission.setpermissionState("false");
                        }
                        break;
                    }
                }
                break;
            default:
                // Unknown codes are passed up, but the refresh below still runs.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Redraws rows from the states just set; the next onResume rebuilds list from live checks
        // regardless of what was stored here.
        adapter.notifyDataSetChanged();
    }
}
