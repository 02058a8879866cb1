/*
 * Carries a decking request: user and device, load, terminal, bay, status, who decked it, a redeck
 * flag, load details, a timestamp, an online flag and a latitude/longitude pair. Apart from UserId
 * and DeviceId, the fields are public as well as having accessors, so writes through either path
 * reach the same value.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class DeckingInfoInput {
    public DeckingInfoInput()
    {
    }
    public String getUserID(){
        return this.UserId;
    }
    public void setUserID(String name){
        this.UserId=name;
    }
    private String UserId;
    public String getDeviceId(){
        return this.DeviceId;
    }
    public void setDeviceId(String name){
        this.DeviceId=name;
    }
    private String DeviceId;
    public String getLoadNumber(){
        return this.LoadNumber;
    }
    public void setLoadNumber(String name){
        this.LoadNumber=name;
    }
    public String LoadNumber;
    public String getTerminalNumber(){
        return this.TerminalNumber;
    }
    public void setTerminalNumber(String name){
        this.TerminalNumber=name;
    }
    public String TerminalNumber;
    public String getLoadStatus(){
        return this.LoadStatus;
    }
    public void setLoadStatus(String name){
        this.LoadStatus=name;
    }
    public String LoadStatus;
    public String getBayNumber(){
        return this.BayNumber;
    }
    public void setBayNumber(String name){
        this.BayNumber=name;
    }
    public String BayNumber;
    public boolean getRedeck(){
        return this.Redeck;
    }
    public void setRedeck(boolean name){
        this.Redeck=name;
    }
    /**
     * Primitive, so it reads false rather than null when never set.
     */
    public boolean Redeck=false;
    public String getDeckedBy(){
        return this.DeckedBy;
    }
    public void setDeckedBy(String name){
        this.DeckedBy=name;
    }
    public String DeckedBy;
    public String getLoadInfo(){
        return this.LoadInfo;
    }
    public void setLoadInfo(String name){
        this.LoadInfo=name;
    }
    public String LoadInfo;
    public Date	TimeStamp;
    public Date getTimeStamp(){
        return this.TimeStamp;
    }
    public void setTimeStamp(Date name){
        this.TimeStamp=name;
    }
    /**
     * Boxed Boolean that stays null until set; unboxing it into a boolean then throws
     * NullPointerException.
     */
    public Boolean IsOnline;
    public Boolean getIsOnline(){
        return this.IsOnline;
    }
    public void setIsOnline(Boolean name){
        this.IsOnline=name;
    }
    /**
     * Latitude and Longitude start at 0, so an unset pair cannot be told apart from a real 0,0
     * position.
     */
    public double Latitude = 0;
    public double getLatitude(){
        return this.Latitude;
    }
    public void setLatitude(double name){
        this.Latitude=name;
    }
    public double Longitude = 0;
    public double getLongitude(){
        return this.Longitude;
    }
    public void setLongitude(double name){
        this.Longitude=name;
    }
}
