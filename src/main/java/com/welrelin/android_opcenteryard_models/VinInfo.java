/*
 * Holds the result of a VIN lookup: the full VIN, notification text, a success flag and a message.
 */
package com.welrelin.android_opcenteryard_models;

public class VinInfo
{
    private String FullVin;
    private String Notifications;
    private String Message;
    private boolean Success;


    public void setFullVin(String name)
    {
        FullVin = name;
    }

    public String getFullVin()
    {
        return FullVin;
    }

    public void setNotifications(String name)
    {
        Notifications = name;
    }

    public String getNotifications()
    {
        return Notifications;
    }

    /**
     * Success is a primitive, so this returns false before any set, and setSuccess(null) throws
     * NullPointerException when unboxing.
     */
    public Boolean getSuccess()
    {
        return Success;
    }
    public void setSuccess(Boolean name)
    {
        Success=name;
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
