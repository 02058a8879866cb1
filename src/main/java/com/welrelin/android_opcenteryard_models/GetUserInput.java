/*
 * Carries a user request: user id, device id, password, timestamp, online flag and terminal
 * number. UserId, DeviceId and Password are private and reachable only through their accessors,
 * while TimeStamp, IsOnline and TerminalNumber are public fields too.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class GetUserInput {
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
    public String getPassword(){
        return this.Password;
    }
    public void setPassword(String name){
        this.Password=name;
    }
    private	String		Password;
    public Date	TimeStamp;
    public Date getTimeStamp(){
        return this.TimeStamp;
    }
    public void setTimeStamp(Date name){
        this.TimeStamp=name;
    }
    /**
     * Boxed Boolean that stays null until set, so reading it into a boolean before then throws
     * NullPointerException.
     */
    public Boolean IsOnline;
    public Boolean getIsOnline(){
        return this.IsOnline;
    }
    public void setIsOnline(Boolean name){
        this.IsOnline=name;
    }
    public String TerminalNumber;
    public String getTerminalNumber(){
        return this.TerminalNumber;
    }
    public void setTerminalNumber(String name){
        this.TerminalNumber=name;
    }
}
