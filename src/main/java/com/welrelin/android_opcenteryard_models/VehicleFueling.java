/*
 * Records one fueling event: who logged it and on which device, when, whether online, the vehicle,
 * the pump, fuel type, quantity, who fueled, the terminal and position. Every field is public and
 * also has a getter and setter with no logic in either. Object fields read null until set, and the
 * primitives read zero.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class VehicleFueling {


    public String UserId;

    public String getUserID()
    {
        return UserId;
    }

    public void setUserID(String name)
    {
        UserId = name;
    }

    public String DeviceId;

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

    public String PumpNumber;

    public String getPumpNumber()
    {
        return PumpNumber;
    }

    public void setPumpNumber(String name)
    {
        PumpNumber = name;
    }

    /**
     * Primitive int, so it reads 0 until set and can never be null, whereas FuelQty below is a
     * Double that stays null until set.
     */
    public int FuelTypeID;

    public int getFuelTypeID()
    {
        return FuelTypeID;
    }

    public void setFuelTypeID(int name)
    {
        FuelTypeID = name;
    }

    public Double FuelQty;

    public Double getFuelQty()
    {
        return FuelQty;
    }

    public void setFuelQty(Double name)
    {
        FuelQty = name;
    }

    public String FueledBy;

    public String getFueledBy()
    {
        return FueledBy;
    }

    public void setFueledBy(String name)
    {
        FueledBy = name;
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

    /**
     * The coordinates are primitive doubles and read 0.0 until set.
     */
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
}
