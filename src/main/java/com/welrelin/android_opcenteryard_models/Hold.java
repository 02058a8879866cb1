/*
 * Holds a hold record as an integer id, a name and an off-hold date. HoldId reads 0 and the other
 * two read null until set, and OffHoldDateTime is also a public field.
 */
package com.welrelin.android_opcenteryard_models;

import java.util.Date;

public class Hold {
    public int getHoldId(){
        return this.HoldId;
    }
    public void setHoldId(int name){
        this.HoldId=name;
    }
    private int HoldId;
    public String getName(){
        return this.Name;
    }
    public void setName(String name){
        this.Name=name;
    }
    private String Name;
    public Date OffHoldDateTime;
    public Date getOffHoldDateTime(){
        return this.OffHoldDateTime;
    }
    public void setOffHoldDateTime(Date name){
        this.OffHoldDateTime=name;
    }
}
