package app.util;

/*
 * A basic unit description: what the units are called in singular and plural,
 * as well as their typical symbol.
 */

public class UnitType {
    public static final UnitType NONE = new UnitType("", "", "");
    public static final UnitType UNIT = new UnitType("Unit", "Units", "U");
    public static final UnitType SECOND = new UnitType("Second", "Seconds", "S");
    public static final UnitType HERTZ = new UnitType("Hertz", "Hertz", "Hz");
    public static final UnitType DECIBEL = new UnitType("Decibel", "Decibels", "dB");

    protected String singularName;
    protected String pluralName;
    protected String symbol;
    
    public UnitType(String singularName, String pluralName, String symbol) {
	this.singularName = singularName;
	this.pluralName = pluralName;
	this.symbol = symbol;
    }

    public String getPluralName() {
	return pluralName;
    }
}
