/*
 * Holds one inspection photo together with its vehicle, order and damage details, as plain fields
 * behind getters and setters that do no checks.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class InspectionImage {
    /**
     * Fields other than ImgType have no initial value, so the strings read null and the numbers
     * read 0 until they are set.
     */
    private String Vin;
	private int VehicleInspectionID;
	private String TerminalNumber;
	private int ShippingOrderID;
	private String TasMfgCode;
	private String LoadNumber;
	/**
	 * Starts as "damage" until setImgType replaces it.
	 */
	private String ImgType = "damage";
	private String InspType;
	private String DmgCode;
	private String InspectionImgString;
	private String TimeStamp;
	private int DamageCodeStandardID;
	private String DocNum;

	public String getVin() {
        return Vin;
    }

    public void setVin(String value) {
        this.Vin = value;
    }

    public int getVehicleInspectionID() {
        return VehicleInspectionID;
    }

    public void setVehicleInspectionID(int value) {
        this.VehicleInspectionID = value;
    }

    public String getTerminalNumber() {
        return TerminalNumber;
    }

    public void setTerminalNumber(String value) {
        this.TerminalNumber = value;
    }

    public int getShippingOrderID() {
        return ShippingOrderID;
    }

    public void setShippingOrderID(int value) {
        this.ShippingOrderID = value;
    }

    public String getTasMfgCode() {
        return TasMfgCode;
    }

    public void setTasMfgCode(String value) {
        this.TasMfgCode = value;
    }

    public String getLoadNumber() {
        return LoadNumber;
    }

    public void setLoadNumber(String value) {
        this.LoadNumber = value;
    }

    public String getImgType() {
        return ImgType;
    }

    public void setImgType(String value) {
        this.ImgType = value;
    }

    public String getInspType() {
        return InspType;
    }

    public void setInspType(String value) {
        this.InspType = value;
    }

    public String getDmgCode() {
        return DmgCode;
    }

    public void setDmgCode(String value) {
        this.DmgCode = value;
    }

    /**
     * The image is carried as a String; this class neither builds nor reads its contents.
     */
    public String getInspectionImgString() {
        return InspectionImgString;
    }

    public void setInspectionImgString(String value) {
        this.InspectionImgString = value;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String value) {this.TimeStamp= value;}

    public int getDamageCodeStandardID() {return DamageCodeStandardID;}

    public void setDamageCodeStandardID(int value) {this.DamageCodeStandardID = value;}

    public String getDocNum() {return DocNum;}

    public void setDocNum(String value) {this.DocNum = value;}
	
}
