/*
 * Describes one released truck by VIN, color, model and parking location, with an active flag that
 * ReleasedTruckInfoCollection clears on pickup and sets again on return.
 */
package com.welrelin.android_opcenteryard_models;

public class ReleasedTruckInfo
{
    /**
     * Leaves all strings null and mActive false, so a truck built this way starts inactive, unlike
     * one from the four-argument constructor.
     */
    public ReleasedTruckInfo()
    {

    }

    /**
     * Marks the truck active at creation.
     */
    public ReleasedTruckInfo(String vin, String color, String model, String parking)
    {
        mVin = vin;
        mColor = color;
        mOdel = model;
        mParking = parking;
        mActive = true;
    }

    private String mVin;

    public String getVIN()
    {
        return mVin;
    }

    public void setVIN(String name)
    {
        mVin = name;
    }

    private String mColor;

    public String getColor()
    {
        return mColor;
    }

    public void setColor(String name)
    {
        mColor = name;
    }

    private String mOdel;

    public String getModel()
    {
        return mOdel;
    }

    public void setModel(String name)
    {
        mOdel = name;
    }

    private String mParking;

    public String getParkingLocation()
    {
        return mParking;
    }

    public void setParkingLocation(String name)
    {
        mParking = name;
    }

    private boolean mActive;

    public boolean getActive()
    {
        return mActive;
    }

    public void setActive(boolean value)
    {
        if (mActive != value)
            mActive = value;
    }
}
