/*
 * Base class for a named, indexed signal axis with units and optional lower and upper bounds,
 * where NaN marks a bound as unset; subclasses supply the value mapping through transform and
 * inverse, and copying through clone.
 */
package app.signal;

import app.util.UnitType;

public abstract class SignalAxis{
	public SignalAxis(int index, String name){
		this.index = index;
		this.name = name;
		
		units = UnitType.NONE;
		
		// NaN means no bound; the transformed getters pass it through unchanged.
		lowerBound = Double.NaN;
		upperBound = Double.NaN;
	}
	
	public SignalAxis(SignalAxis axis){
		index = axis.getIndex();
		name = axis.getName();
		units = axis.getUnits();
		
		lowerBound = axis.getLowerBound();
		upperBound = axis.getUpperBound();
	}
	
	public int getIndex(){
		return index;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public UnitType getUnits(){
		return units;
	}
	
	public void setUnits(UnitType units){
		this.units = units;
	}
	
	public double getLowerBound(){
		return lowerBound;
	}
	
	public void setLowerBound(double lowerBound){
		this.lowerBound = lowerBound;
	}
	
	
	public double getUpperBound(){
		return upperBound;
	}
	
	
	public void setUpperBound(double upperBound){
		this.upperBound = upperBound;
	}
	
	/**
	 * An unset bound yields NaN without calling transform, so subclasses need not handle NaN
	 * input.
	 */
	public double getTransformedLowerBound(){
		return Double.isNaN(lowerBound) ? Double.NaN : transform(lowerBound);
	}
	
	public double getTransformedUpperBound(){
		return Double.isNaN(upperBound) ? Double.NaN : transform(upperBound);
	}
	
	public abstract double transform(double value);

	public abstract double inverse(double value);
	
    public abstract Object clone();
	
	protected int index;
	protected String name;
	
	protected UnitType units;    
	
	protected double lowerBound;
	protected double upperBound;
}
