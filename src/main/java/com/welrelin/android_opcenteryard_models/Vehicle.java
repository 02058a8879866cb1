/*
 * Records one vehicle movement: who logged it and on which device, when, whether online, the
 * vehicle, where it came from, its terminal, storage location and destination, and a position with
 * accuracy. Fields hold values only, with no checks or links between them, and object-typed fields
 * read null until set.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class Vehicle {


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

    public String VehicleId;

    public String getVehicleId()
    {
        return VehicleId;
    }

    public void setVehicleId(String name)
    {
        VehicleId = name;
    }

    public String FromLocation;

    public String getFromLocation()
    {
        return FromLocation;
    }

    public void setFromLocation(String name)
    {
        FromLocation = name;
    }

    public String Terminal;

    public String getTerminal()
    {
        return Terminal;
    }

    public void setTerminal(String name)
    {
        Terminal = name;
    }

    public String StorageLocation;

    public String getStorageLocation()
    {
        return StorageLocation;
    }

    public void setStorageLocation(String name)
    {
        StorageLocation = name;
    }

    public String Destination;

    public String getDestination()
    {
        return Destination;
    }

    public void setDestination(String name)
    {
        Destination = name;
    }

    /**
     * From is kept apart from FromLocation, and nothing here links them, so setting one leaves the
     * other unchanged.
     */
    public String From;

    public String getFrom()
    {
        return From;
    }

    public void setFrom(String name)
    {
        From = name;
    }

    /**
     * Druid has no getter or setter, so it is read and written only through the public field.
     */
    public String Druid;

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

    /**
     * Starts at 0.0 like the coordinates; the class does no range checks on any of them.
     */
    public double Accuracy;

    public double getAccuracy()
    {
        return Accuracy;
    }

    public void setAccuracy(double name)
    {
        Accuracy = name;
    }
}
