/*
 * Holds the values sent with a configuration request: user and device identifiers, device model, a
 * timestamp, an online flag and two version strings, each with a getter and setter. UserId,
 * DeviceId, DeviceModel and both versions are private, while TimeStamp and IsOnline are also
 * public fields.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class ConfigInput {
    public String getUserID(){
        return this.UserId;
    }
    public void setUserID(String name){
        this.UserId=name;
    }
    private	String		UserId;
    public String getDeviceId(){
        return this.DeviceId;
    }
    public void setDeviceId(String name){
        this.DeviceId=name;
    }
    private	String		DeviceId;
    public String getDeviceModel(){
        return this.DeviceModel;
    }
    public void setDeviceModel(String name){
        this.DeviceModel=name;
    }
    private String DeviceModel;
    public Date	TimeStamp;
    public Date getTimeStamp(){
        return this.TimeStamp;
    }
    public void setTimeStamp(Date name){
        this.TimeStamp=name;
    }
    /**
     * Boxed, so it is null rather than false until setIsOnline is called, and unboxing it then
     * throws NullPointerException.
     */
    public Boolean IsOnline;
    public Boolean getIsOnline(){
        return this.IsOnline;
    }
    public void setIsOnline(Boolean name){
        this.IsOnline=name;
    }
    private String YMVersion;
    public String getYMVersion(){
        return this.YMVersion;
    }
    public void setYMVersion(String name){
        this.YMVersion=name;
    }
    private String CFVersion;
    public String getCFVersion(){
        return this.CFVersion;
    }
    public void setCFVersion(String name){
        this.CFVersion=name;
    }
}
