/*
 * Holds one vehicle inspection as plain fields with matching getters and setters and no logic
 * between them, covering who recorded it, on which device, when, the vehicle, tank and fluid
 * readings, damage and equipment notes, terminal and position. Most strings start as "" so reads
 * give an empty string until set. Numbers start at zero, IsOnline at false and TimeStamp at null.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class Inspection {

    /**
     * The reader for this field is geUserId; callers must use that name, since no getUserId method
     * is declared.
     */
    private String UserId = "";

    public String geUserId()
    {
        return UserId;
    }
    public void setUserId(String value)
    {
        UserId = value;
    }

    /**
     * Null until setTimeStamp is called; the setter keeps the caller's Date object itself, so
     * later changes to that Date show up here.
     */
    private Date TimeStamp;

    public Date getTimeStamp()
    {
        return TimeStamp;
    }

    public void setTimeStamp(Date value)
    {
        TimeStamp = value;
    }

    private String DeviceId = "";

    public String getDeviceId()
    {
        return DeviceId;
    }
    public void setDeviceId(String value)
    {
        DeviceId = value;
    }

    private boolean IsOnline;

    public boolean getIsOnline()
    {
        return IsOnline;
    }

    public void setIsOnline(boolean value)
    {
        IsOnline = value;
    }

    private String VehicleId = "";

    public String getVehicleId()
    {
        return VehicleId;
    }
    public void setVehicleId(String value)
    {
        VehicleId = value;
    }

    private String InspectionType = "";

    public String getInspectionType()
    {
        return InspectionType;
    }
    public void setInspectionType(String value)
    {
        InspectionType = value;
    }

    private String Color = "";

    public String getColor()
    {
        return Color;
    }
    public void setColor(String value)
    {
        Color = value;
    }

    private String Comment = "";

    public String getComment()
    {
        return Comment;
    }
    public void setComment(String value)
    {
        Comment = value;
    }

    private String KeyCode = "";

    public String getKeyCode()
    {
        return KeyCode;
    }
    public void setKeyCode(String value)
    {
        KeyCode = value;
    }

    private int DefLevel;

    public int getDefLevel()
    {
        return DefLevel;
    }

    public void setDefLevel(int value)
    {
        DefLevel = value;
    }

    /**
     * Kept as a double, unlike the int capacity below, so it can hold fractional readings; the
     * class never compares a level with its capacity.
     */
    private double RightTankFuelLevel;

    public double getRightTankFuelLevel()
    {
        return RightTankFuelLevel;
    }

    public void setRightTankFuelLevel(double value)
    {
        RightTankFuelLevel = value;
    }

    private int RightTankCapacity;

    public int getRightTankCapacity()
    {
        return RightTankCapacity;
    }

    public void setRightTankCapacity(int value)
    {
        RightTankCapacity = value;
    }

    private double LeftTankFuelLevel;

    public double getLeftTankFuelLevel()
    {
        return LeftTankFuelLevel;
    }

    public void setLeftTankFuelLevel(double value)
    {
        LeftTankFuelLevel = value;
    }
    private int LeftTankCapacity;

    public int getLeftTankCapacity()
    {
        return LeftTankCapacity;
    }

    public void setLeftTankCapacity(int value)
    {
        LeftTankCapacity = value;
    }
    /**
     * Unlike most string fields here, DamageCodes has no initial value, so getDamageCodes returns
     * null until set; VehicleOptions below behaves the same way.
     */
    private String DamageCodes;

    public String getDamageCodes()
    {
        return DamageCodes;
    }

    public void setDamageCodes(String value)
    {
        DamageCodes = value;
    }

    private String LooseEquipment = "";

    public String getLooseEquipment()
    {
        return LooseEquipment;
    }
    public void setLooseEquipment(String value)
    {
        LooseEquipment = value;
    }
    private String VehicleOptions;

    public String getVehicleOptions()
    {
        return VehicleOptions;
    }

    public void setVehicleOptions(String value)
    {
        VehicleOptions	 = value;
    }

    private String OtherLooseEquipment = "";

    public String getOtherLooseEquipment()
    {
        return OtherLooseEquipment;
    }
    public void setOtherLooseEquipment(String value)
    {
        OtherLooseEquipment = value;
    }
    private String OtherVehicleOptions = "";

    public String getOtherVehicleOptions()
    {
        return OtherVehicleOptions;
    }
    public void setOtherVehicleOptions(String value)
    {
        OtherVehicleOptions = value;
    }
    /**
     * Terminal, Latitude and Longitude are public, so they can be written directly without the
     * setters; the coordinates read 0.0 until set.
     */
    public String Terminal = "";

    public String getTerminal()
    {
        return Terminal;
    }
    public void setTerminal(String value)
    {
        Terminal = value;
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
}
