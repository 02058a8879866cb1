/*
 * Records one saddle scan: user, device, time, online flag, saddle and terminal numbers, barcode,
 * position and whether it came from load validation. Apart from Latitude and Longitude, which
 * start at 0.0, every field has an object type and reads null until set. Most fields are public,
 * so they can be set directly as well as through the setters.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class Saddle {
    private String UserId;

    public String getUserID()
    {
        return UserId;
    }

    public void setUserID(String name)
    {
        UserId = name;
    }

    private String DeviceId;

    public String getDeviceId()
    {
        return DeviceId;
    }

    public void setDeviceId(String name)
    {
        DeviceId = name;
    }

    public Date TimeStamp;

    public Date getTimeStamp()
    {
        return TimeStamp;
    }

    public void setTimeStamp(Date value)
    {
        TimeStamp = value;
    }

    /**
     * Boxed Boolean, so it reads null rather than false until set.
     */
    public Boolean IsOnline;

    public Boolean getIsOnline()
    {
        return IsOnline;
    }

    public void setIsOnline(Boolean name)
    {
        IsOnline = name;
    }

    public String SaddleNumber;

    public String getSaddleNumber()
    {
        return SaddleNumber;
    }

    public void setSaddleNumber(String name)
    {
        SaddleNumber = name;
    }

    public String TerminalNumber;

    public String getTerminalNumber()
    {
        return TerminalNumber;
    }

    public void setTerminalNumber(String name)
    {
        TerminalNumber = name;
    }

    public double Latitude;

    public double getLatitude()
    {
        return Latitude;
    }

    public void setLatitude(double name)
    {
        Latitude = name;
    }

    public double Longitude;

    public double getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(double name)
    {
        Longitude = name;
    }

    public String Barcode;

    public String getBarcode()
    {
        return Barcode;
    }

    public void setBarcode(String name)
    {
        Barcode = name;
    }

    /**
     * Has a setter but no getter, so it is read through the field. The setter takes a primitive,
     * so the field is never null once set, but it is null before that.
     */
    public Boolean FromLoadValidation;

    public void setFromLoadValidation(boolean value)
    {
        FromLoadValidation = value;
    }
}
