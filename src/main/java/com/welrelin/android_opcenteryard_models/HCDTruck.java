/*
 * Each of the five strings is private and reached only through its getter and setter.
 */
package com.welrelin.android_opcenteryard_models;

/**
 * Truck record keyed by VIN, with dealer name and address fields. With the no-argument constructor
 * every field starts as null until its setter is called.
 */
public class HCDTruck {
    public HCDTruck()
    {
    }
    /**
     * Takes five Strings in the order VIN, dealer name, address, city, state. They share one type,
     * so a swapped argument compiles and lands in the wrong field.
     */
    public HCDTruck(String vin, String DealerName, String Address, String City, String State)
    {
        this.Vin = vin;
        this.DealerName = DealerName;
        this.Address = Address;
        this.City = City;
        this.State = State;
    }
    public String getVin(){
        return this.Vin;
    }
    public void setVin(String value){
        this.Vin=value;
    }
    private String Vin;
    public String getDealerName(){
        return this.DealerName;
    }
    public void setDealerName(String value){
        this.DealerName=value;
    }
    private String DealerName;
    public String getAddress(){
        return this.Address;
    }
    public void setAddress(String value){
        this.Address=value;
    }
    private String Address;
    public String getCity(){
        return this.City;
    }
    public void setCity(String value){
        this.City=value;
    }
    private String City;
    public String getState(){
        return this.State;
    }
    public void setState(String value){
        this.State=value;
    }
    private String State;
    private int mShippingOrderID;

    private int mLocationID;

}
