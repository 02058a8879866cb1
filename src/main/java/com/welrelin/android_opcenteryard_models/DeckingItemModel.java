/*
 * Holds 26 integer item counts plus a LocationBEID, each as a private int with a getter and
 * setter. ValidateSavedObject inspects an object by reflection and reports whether at least one
 * count is above zero. A record whose only nonzero value is LocationBEID therefore counts as
 * empty.
 */
package com.welrelin.android_opcenteryard_models;

import android.util.Log;

import java.lang.reflect.Field;

public class DeckingItemModel {

    /**
     * Log tag taken from the simple class name and used by ValidateSavedObject's log line.
     */
    private static final String TAG = DeckingItemModel.class.getSimpleName();

    /**
     * Leaves every count and LocationBEID at 0, which ValidateSavedObject reports as not valid.
     */
    public DeckingItemModel()
    {

    }

    /**
     * Assigns its 27 int arguments in order to the matching fields, the last being LocationBEID.
     * They all share one type, so swapping two arguments compiles and silently stores counts in
     * the wrong fields.
     */
    public DeckingItemModel(int chain38, int chain12, int bogieWebStrap, int uBolt14, int uBolts16, int uBolts18, int uBolts20, int uBolts22, int uBolts24,
                            int uBolts26, int uBolts28, int uBolts30, int jBolt5, int jBolt7, int USS34, int SAE34, int lock34, int nut34,
                            int wire18By1, int wire18By4, int hoseKitUniversal4, int gladHandWithPushConnect, int unionTee38, int unionTee12, int  unionTee121238,
                            int  straightUnion3812, int LocationBEID)
    {
        this.chain38 = chain38;
        this.chain12 = chain12;
        this.bogieWebStrap = bogieWebStrap;
        this.uBolt14 = uBolt14;
        this.uBolts16 = uBolts16;
        this.uBolts18 = uBolts18;
        this.uBolts20 = uBolts20;
        this.uBolts22 = uBolts22;
        this.uBolts24 = uBolts24;
        this.uBolts26 = uBolts26;
        this.uBolts28 = uBolts28;
        this.uBolts30 = uBolts30;
        this.jBolt5 = jBolt5;
        this.jBolt7 = jBolt7;
        this.USS34 = USS34;
        this.SAE34 = SAE34;
        Lock34 = lock34;
        this.nut34 = nut34;
        Wire18By1 = wire18By1;
        Wire18By4 = wire18By4;
        this.hoseKitUniversal4 = hoseKitUniversal4;
        this.gladHandWithPushConnect = gladHandWithPushConnect;
        this.unionTee38 = unionTee38;
        this.unionTee12 = unionTee12;
        this.unionTee121238 = unionTee121238;
        this.straightUnion3812 = straightUnion3812;
        this.LocationBEID = LocationBEID;
    }

    private  int chain38;
    public  int getChain38(){
        return this.chain38;
    }
    public  void setChain38(int value){
        this.chain38=value;
    }
    private  int chain12;
    public  int getChain12(){
        return this.chain12;
    }
    public  void setChain12(int value){
        this.chain12=value;
    }
    private   int bogieWebStrap;
    public  int getBogieWebStrap(){
        return this.bogieWebStrap;
    }
    public  void setBogieWebStrap(int value){
        this.bogieWebStrap=value;
    }
    private   int uBolt14;
    public  int getuBolt14(){
        return this.uBolt14;
    }
    public  void setuBolt14(int value){
        this.uBolt14=value;
    }
    private   int uBolts16;
    public  int getuBolts16(){
        return this.uBolts16;
    }
    public  void setuBolts16(int value){
        this.uBolts16=value;
    }
    private   int uBolts18;
    public  int getuBolts18(){
        return this.uBolts18;
    }
    public  void setuBolts18(int value){
        this.uBolts18=value;
    }
    private   int uBolts20;
    public  int getuBolts20(){
        return this.uBolts20;
    }
    public  void setuBolts20(int value){
        this.uBolts20=value;
    }
    private   int uBolts22;
    public  int getuBolts22(){
        return this.uBolts22;
    }
    public  void setuBolts22(int value){
        this.uBolts22=value;
    }
    private   int uBolts24;
    public  int getuBolts24(){
        return this.uBolts24;
    }
    public  void setuBolts24(int value){
        this.uBolts24=value;
    }
    private   int uBolts26;
    public  int getuBolts26(){
        return this.uBolts26;
    }
    public  void setuBolts26(int value){
        this.uBolts26=value;
    }
    private   int uBolts28;
    public  int getuBolts28(){
        return this.uBolts28;
    }
    public  void setuBolts28(int value){
        this.uBolts28=value;
    }
    private   int uBolts30;
    public  int getuBolts30(){
        return this.uBolts30;
    }
    public  void setuBolts30(int value){
        this.uBolts30=value;
    }
    private   int jBolt5;
    public  int getjBolt5(){
        return this.jBolt5;
    }
    public  void setjBolt5(int value){
        this.jBolt5=value;
    }
    private   int jBolt7;
    public  int getjBolt7(){
        return this.jBolt7;
    }
    public  void setjBolt7(int value){
        this.jBolt7=value;
    }
    private   int USS34;
    public  int getUSS34(){
        return this.USS34;
    }
    public  void setUSS34(int value){
        this.USS34=value;
    }
    private   int SAE34;
    public  int getSAE34(){
        return this.SAE34;
    }
    public  void setSAE34(int value){
        this.SAE34=value;
    }
    private   int Lock34;
    public  int getLock34(){
        return this.Lock34;
    }
    public  void setLock34(int value){
        this.Lock34=value;
    }
    private   int nut34;
    public  int getNut34(){
        return this.nut34;
    }
    public  void setNut34(int value){
        this.nut34=value;
    }
    private   int Wire18By1;
    public  int getWire18By1(){
        return this.Wire18By1;
    }
    public  void setWire18By1(int value){
        this.Wire18By1=value;
    }
    private   int Wire18By4;
    public  int getWire18By4(){
        return this.Wire18By4;
    }
    public  void setWire18By4(int value){
        this.Wire18By4=value;
    }
    private   int hoseKitUniversal4;
    public  int getHoseKitUniversal4(){
        return this.hoseKitUniversal4;
    }
    public  void setHoseKitUniversal4(int value){
        this.hoseKitUniversal4=value;
    }
    private   int gladHandWithPushConnect;
    public  int getGladHandWithPushConnect(){
        return this.gladHandWithPushConnect;
    }
    public  void setGladHandWithPushConnect(int value){
        this.gladHandWithPushConnect=value;
    }
    private  int unionTee38;
    public  int getUnionTee38(){
        return this.unionTee38;
    }
    public  void setUnionTee38(int value){
        this.unionTee38=value;
    }
    private  int unionTee12;
    public  int getUnionTee12(){
        return this.unionTee12;
    }
    public  void setUnionTee12(int value){
        this.unionTee12=value;
    }
    private  int unionTee121238;
    public  int getUnionTee121238(){
        return this.unionTee121238;
    }
    public  void setUnionTee121238(int value){
        this.unionTee121238=value;
    }
    private  int straightUnion3812;
    public  int getStraightUnion3812(){
        return this.straightUnion3812;
    }
    public  void setStraightUnion3812(int value){
        this.straightUnion3812=value;
    }

    /**
     * Excluded from ValidateSavedObject's check by a case-insensitive name match; renaming this
     * field would make it count as an item quantity.
     */
    private int LocationBEID;
    public int getLocationBEID(){
        return this.LocationBEID;
    }
    public void setLocationBEID(int name){
        this.LocationBEID=name;
    }

    /**
     * Returns true as soon as one primitive field declared on Ob's runtime class, other than one
     * named LocationBEID, reads as an int above 0. Inherited fields are not scanned, and negative
     * values never count. For example, a DeckingItemModel with every count 0 and LocationBEID 12
     * returns false, while setting uBolt14 to 2 makes it return true.
     */
    public static boolean ValidateSavedObject(Object Ob)
    {
        // Stays false if an exception is thrown before a positive field is found, so errors read
        // as not valid.
        boolean IsValid = false;

        try {
            // A null Ob throws NullPointerException here, and the catch turns that into a false
            // result.
            Class<?> clazz = Ob.getClass();
            // get java.lang.reflect.Fields field array to iterate over
            Field[] theFields = clazz.getDeclaredFields();

            for( Field f : theFields)
            {
                Class<?> t = f.getType();
                // The static TAG is a String, not a primitive, so it is skipped. getInt reads int
                // and narrower primitives; a long, float, double or boolean field read before a
                // positive one is found throws, and the method then returns false.
                if(t.isPrimitive() && f.getInt(Ob) > 0 && !f.getName().equalsIgnoreCase("LocationBEID") )
                {
                    IsValid = true;
                    Log.i(TAG, "IsPrimitive and greater and 0");
                    // Stops at the first positive field; the remaining fields are not read.
                    break;
                }
            }

        } catch (Exception ex) {
            // The exception is only printed, so callers see false and no error.
            ex.printStackTrace();
        }

        return IsValid;
    }

}
