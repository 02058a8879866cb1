/*
 * Keeps a list of released trucks together with the outcome of the reply that delivered them
 * (success flag and message) and the time of the last good retrieval. PickUpTruck and ReturnTruck
 * find a truck by VIN and flip its active flag, so the list records which trucks are out without
 * removing them.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ReleasedTruckList starts empty, so a collection made here or parsed from a reply without the
 * list can be counted and listed.
 */
public class ReleasedTruckInfoCollection
{
    public List<ReleasedTruckInfo> ReleasedTruckList = new ArrayList<ReleasedTruckInfo>();

    private Date LastGoodRetreivel;
    private boolean Success;
    private String Message;

    /**
     * Calls toString on the stored Date, so SetRetreivalTime must be called first or this throws
     * NullPointerException; the text uses Date's default format.
     */
    public String getLastGoodRetreival()
    {
        return LastGoodRetreivel.toString();
    }

    public List<ReleasedTruckInfo> ReleasedTruckList()
    {
        return ReleasedTruckList;
    }

    /**
     * Replaces the list reference itself; passing null makes getCount and the VIN searches throw.
     */
    public void setReleasedTruckList(List<ReleasedTruckInfo> value)
    {
        ReleasedTruckList = value;
    }

    public int getCount()
    {
        return ReleasedTruckList.size();
    }

    /**
     * Compares VINs with equals, with a null VIN matching only null, and stops at the first match,
     * so when VINs repeat only the earliest entry is marked inactive. Returns false and changes
     * nothing when no VIN matches or the list is empty.
     */
    public boolean PickUpTruck(String vin)
    {
        boolean foundTruck = false;

        for (ReleasedTruckInfo tmpTruck: ReleasedTruckList())

        {
            String truckVin = tmpTruck.getVIN();
            if (truckVin == null ? vin == null : truckVin.equals(vin))
            {
                tmpTruck.setActive(false);
                foundTruck = true;
                break;
            }
        }

        return foundTruck;
    }


    /**
     * Same search as PickUpTruck, but it sets the matching truck active again.
     */
    public boolean ReturnTruck(String vin)
    {
        boolean foundTruck = false;

        for (ReleasedTruckInfo tmpTruck: ReleasedTruckList())

        {
            String truckVin = tmpTruck.getVIN();
            if (truckVin == null ? vin == null : truckVin.equals(vin))
            {
                tmpTruck.setActive(true);
                foundTruck = true;
                break;
            }
        }

        return foundTruck;
    }

    public void SetRetreivalTime(Date value)
    {
        LastGoodRetreivel = value;
    }

    public void AddRecord(ReleasedTruckInfo record)
    {
        ReleasedTruckList.add(record);
    }

    /**
     * List.remove matches with equals, which ReleasedTruckInfo does not override, so only that
     * same instance is removed and a different object with the same VIN stays.
     */
    public void Remove(ReleasedTruckInfo record)
    {
        ReleasedTruckList.remove(record);
    }

    public void Clear()
    {
        ReleasedTruckList.clear();
    }

    /**
     * Success is a primitive, so this returns false rather than null before setSuccess, and
     * setSuccess(null) throws NullPointerException when unboxing.
     */
    public Boolean getSuccess()
    {
        return Success;
    }

    public void setSuccess(Boolean success)
    {
        Success = success;
    }

    public String getMessage()
    {
        return Message;
    }

    public void setMessage(String name)
    {
        Message = name;
    }
}
