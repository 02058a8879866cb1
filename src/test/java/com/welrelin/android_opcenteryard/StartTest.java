/*
 * Launches the login screen and checks that its heading, employee ID and user name show the
 * terminal and driver the stub server holds for the test phone.
 */
package com.welrelin.android_opcenteryard;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends YardTestBase {

    @Test
    public void startShowsTheServersTerminalAndDriver() {
        LoginActivity login = launch().get();

        assertEquals("North Yard - Login", ((TextView) login.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("D01", ((TextView) login.findViewById(R.id.txtEmpID)).getText().toString());
        assertEquals("Dana Driver", ((TextView) login.findViewById(R.id.txtUserName)).getText().toString());
    }
}
