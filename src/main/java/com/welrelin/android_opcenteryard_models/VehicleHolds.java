/*
 * Carries the result of a holds lookup for one VIN: a success flag, a message, a user name, the
 * full VIN and a list of Hold entries.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.ArrayList;
import java.util.List;

public class VehicleHolds
{
    public boolean Success;
    /**
     * Exposed as getErrorMessage and setErrorMessage rather than under its own name.
     */
    public String Message = "";
    public String UserName =  "";
    public String FullVIN =  "";

    /**
     * Starts empty so callers can iterate it without a null check; setHoldList replaces the
     * reference and can put null back.
     */
    public List<Hold> HoldList = new ArrayList<Hold>();

    public List<Hold> getHoldList()
    {
        return HoldList;
    }

    public void setHoldList(List<Hold> value)
    {
        HoldList = value;
    }

    public boolean getSuccess()
    {
        return Success;
    }

    public void setSuccess(boolean name)
    {
        Success = name;
    }

    public String getErrorMessage()
    {
        return Message;
    }

    public void setErrorMessage(String name)
    {
        Message = name;
    }

    public String getUserName()
    {
        return UserName;
    }
    public void setUserName(String name)
    {
        UserName = name;
    }

    public String getFullVIN()
    {
        return FullVIN;
    }
    public void setFullVIN(String name)
    {
        FullVIN = name;
    }



}
