/*
 * Read-only reply object with no setters, so only a deserializer writing the fields fills it.
 */
package com.welrelin.android_opcenteryard_models;

/**
 * Reply of the FuelReqd controller: the litres still to pump for a VIN. The field names are the
 * JSON keys the server sends. FuelReqd is boxed and stays null when the reply leaves it out.
 */
public class FuelReqdForVin
{
    private boolean Success;

    private Double FuelReqd;

    private String Message;

    /**
     * Boxes the primitive field, so it never returns null, unlike getFuelReqd.
     */
    public Boolean getSuccess()
    {
        return Success;
    }

    public Double getFuelReqd()
    {
        return FuelReqd;
    }

    public String getMessage()
    {
        return Message;
    }
}
