package com.welrelin.android_opcenteryard;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends YardTestBase {

    @Test
    public void startShowsTheServersTerminalAndDriver() {
        LoginActivity login = launch().get();

        assertEquals("North Yard - Login", ((TextView) login.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("D01", ((TextView) login.findViewById(R.id.txtEmpID)).getText().toString());
        assertEquals("Dana Driver", ((TextView) login.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void missingPermissionOpensPermissionsScreen() {
        shadowOf(app()).denyPermissions(android.Manifest.permission.CAMERA);

        LoginActivity login = launch().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
