/*
 * Carries a phone status report (driver code, authorized phone, action and storage figures, all as
 * strings) and implements Parcelable so it can be passed inside an Android Intent or Bundle.
 * writeToParcel writes the five strings, and the private Parcel constructor, reached through
 * CREATOR, reads them back in the same order. The two sequences must stay in step or values land
 * in the wrong fields.
 */
package com.welrelin.android_opcenteryard_models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneMonitor implements Parcelable
{
    private String DriverCode;
    private String AuthorizedSmartPhone;
    private String Action;
    private String AvailableStorageSpace;
    private String TotalStorageSpace;

    public String getDriverCode()
    {
        return DriverCode;
    }

    public void setDriverCode(String driverCode)
    {
        DriverCode = driverCode;
    }

    public String getAuthorizedSmartPhone()
    {
        return AuthorizedSmartPhone;
    }

    public void setAuthorizedSmartPhone(String device)
    {
        AuthorizedSmartPhone = device;
    }

    public String getAction()
    {
        return Action;
    }

    public void setAction(String action)
    {
        Action = action;
    }

    public String getAvailableStorageSpace()
    {
        return AvailableStorageSpace;
    }

    public void setAvailableStorageSpace(String value)
    {
        AvailableStorageSpace = value;
    }

    public String getTotalStorageSpace()
    {
        return TotalStorageSpace;
    }

    public void setTotalStorageSpace(String value)
    {
        TotalStorageSpace = value;
    }

    /**
     * Sets every field to "" so a new instance returns empty strings rather than null; an instance
     * read from a Parcel can still hold null if nulls were written.
     */
    public PhoneMonitor()
    {
        setDriverCode("");
        setAuthorizedSmartPhone("");
        setAction("");
        setAvailableStorageSpace("");
        setTotalStorageSpace("");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: driver code, phone, action,
     * available space, total space.
     */
    private  PhoneMonitor(Parcel in)
    {
        DriverCode = in.readString();
        AuthorizedSmartPhone = in.readString();
        Action = in.readString();
        AvailableStorageSpace = in.readString();
        TotalStorageSpace = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray returns an array
     * of nulls of the given size.
     */
    public static final Parcelable.Creator<PhoneMonitor> CREATOR
            = new Parcelable.Creator<PhoneMonitor>() {
        public PhoneMonitor createFromParcel(Parcel in) {
            return new PhoneMonitor(in);
        }

        public PhoneMonitor[] newArray(int size) {
            return new PhoneMonitor[size];
        }
    };

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * flags is ignored; the order of these writes defines the Parcel layout the constructor above
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(DriverCode);
        dest.writeString(AuthorizedSmartPhone);
        dest.writeString(Action);
        dest.writeString(AvailableStorageSpace);
        dest.writeString(TotalStorageSpace);
    }
}
