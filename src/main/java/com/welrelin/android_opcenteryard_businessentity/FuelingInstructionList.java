/*
 * Collects FuelingInstruction objects in an ArrayList, in insertion order, and exposes them as the
 * live list, a count or an array snapshot.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.ArrayList;
import java.util.List;

public class FuelingInstructionList 
{
	//add all the fueling instructions to a fuelingInstructionList class
	public List<FuelingInstruction> mFuelingInstructions = new ArrayList<FuelingInstruction>();
	/**
	 * Set only from outside; no method here updates it, so it can differ from InstructionCount.
	 */
	public int vehicleCount;
	
	public int InstructionCount() { return mFuelingInstructions.size(); }
   
	public List<FuelingInstruction> getFuelingInstructions() { return mFuelingInstructions; }
	
    /**
     * Replaces the list reference itself with no copy, so the caller's list becomes the shared
     * storage. Passing null makes the other methods throw NullPointerException.
     */
    public void FuelingInstructions(List<FuelingInstruction> value) { mFuelingInstructions = value; }
    
    public void AddFuelingInstruction(FuelingInstruction NewInstruction) 
    { 
    	mFuelingInstructions.add(NewInstruction);
    }
    
    public void ClearFuelingInstructions() { mFuelingInstructions.clear(); }
    
    public FuelingInstruction FuelingInstruction(int index)
    {
    	return null;
    }
    
    /**
     * Returns a new array in list order; later changes to the list do not affect it, although the
     * elements are the same objects.
     */
    public FuelingInstruction[] GetFuelingInstructions()
    {
    	FuelingInstruction[] fuelingInstructions = new FuelingInstruction[mFuelingInstructions.size()];
    	int counter = 0;
    	
    	for(FuelingInstruction tmpFI : mFuelingInstructions)
    	{
    		fuelingInstructions[counter++] = tmpFI;
    	}
    	
    	return fuelingInstructions;
    }
}
