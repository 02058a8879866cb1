/*
 * Carries one vehicle's fueling data: VIN, fuel type id and name, quantity, estimated fuel and a
 * FuelBy text. Objects are built through one of the constructors or filled through the setters,
 * and no member checks or converts the values.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.text.DecimalFormat;

//Contains the fueling information for a VIN
public class FuelingInstruction 
{
	//Private Fields
	private String mVin = "";
	private int FuelTypeID;
	private int FuelQty;
	/**
	 * Set only by the DecimalFormat constructor or its setter, and kept separate from the int
	 * FuelQty.
	 */
	private DecimalFormat FuelQtyD;
	private String FuelTypeName;
	private int EstimatedFuel;
	private String FuelBy;
	private Boolean mNewRecord = false;
	/**
	 * Leaves the int fields at 0, FuelTypeName, FuelBy and FuelQtyD null, and the VIN as "".
	 */
	public FuelingInstruction() {}
	
	/**
	 * Sets the integer quantity and leaves FuelQtyD null.
	 */
	public FuelingInstruction(String vin, int fuelQty, int fuelTypeID, 
							  String fuelTypeName, int estimatedFuel, 
							  String fuelBy)
	{
		mVin = vin;
		FuelQty = fuelQty;
		FuelTypeID = fuelTypeID;
		FuelTypeName = fuelTypeName;
		EstimatedFuel = estimatedFuel;
		FuelBy = fuelBy;
	}
	
	/**
	 * Sets FuelQtyD and leaves the int FuelQty at 0, so callers must know which constructor was
	 * used before reading a quantity.
	 */
	public FuelingInstruction(String vin, DecimalFormat fuelQty, int fuelTypeID,
			String fuelTypeName, int estimatedFuel, String fuelBy) {
		
		mVin = vin;
		FuelQtyD = fuelQty;
		FuelTypeID = fuelTypeID;
		FuelTypeName = fuelTypeName;
		EstimatedFuel = estimatedFuel;
		FuelBy = fuelBy;
	}

	//Public Properties
	public String getVin() { return mVin; }
    public void setVin(String value) { mVin = value; }
    public int getFuelTypeID() { return FuelTypeID; }
    public void setFuelTypeID(int value) { FuelTypeID = value; }
    public int getFuelQty() { return FuelQty; }
    public void setFuelQty(int value) { FuelQty = value; }
    
    public DecimalFormat getFuelQtyD() {
		return FuelQtyD;
	}
	public void setFuelQtyD(DecimalFormat fuelQtyD) {
		FuelQtyD = fuelQtyD;
	}
	public String getFuelTypeName() { return FuelTypeName; }
    public void setFuelTypeName(String value) { FuelTypeName = value; }
    public int getEstimatedFuel() { return EstimatedFuel; }
    public void setEstimatedFuel(int value) { EstimatedFuel = value; }
    public String getFuelBy() { return FuelBy; }
    public void setFuelBy(String value) { FuelBy = value; }
}
