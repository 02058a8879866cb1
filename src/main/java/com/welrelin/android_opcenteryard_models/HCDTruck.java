package com.welrelin.android_opcenteryard_models;

/**
 * Truck record keyed by VIN, with dealer name and address fields. With the no-argument constructor
 * every field starts as null until its setter is called.
 */
public class HCDTruck {
    public HCDTruck()
    {
    }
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
    public void setVin(String name1){
        this.Vin=name1;
    }
    private String Vin;
    public String getDealerName(){
        return this.DealerName;
    }
    public void setDealerName(String name1){
        this.DealerName=name1;
    }
    private String DealerName;
    public String getAddress(){
        return this.Address;
    }
    public void setAddress(String name1){
        this.Address=name1;
    }
    private String Address;
    public String getCity(){
        return this.City;
    }
    public void setCity(String name1){
        this.City=name1;
    }
    private String City;
    public String getState(){
        return this.State;
    }
    public void setState(String name1){
        this.State=name1;
    }
    private String State;
    private int mShippingOrderID;

    private int mLocationID;

}
