/*
 * Validates a dash-separated serial string when constructed and reads license fields from fixed
 * character positions. Most numeric fields are the position of one serial character inside a fixed
 * alphabet string, found with indexOf, so a character missing from it yields -1. Each getter
 * rewraps any failure, including a too-short string, as InvalidSerialNumberException. isValid
 * calls every field getter and turns any such exception into false. It checks the expiration
 * getters only for temporary licenses.
 */
package app.util;

import clo.brp.exception.InvalidSerialNumberException;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SerialNumber {


    /**
     * Set once by the constructor and read directly by every getter; there is no setter, so it
     * does not change after construction.
     */
    private String serial;

    /**
     * Positions that must hold '-'. The last one, 23, ends the coded part, and everything from 24
     * on is what getCustomerEmailAddress returns.
     */
    private static final int[] dashIndices = {5,11,17,23};
    /**
     * Positions that no field getter reads; isValid requires them to be alphabet characters for
     * every license.
     */
    private static final int[] leadingCharIndices = {0,1,10,13,21};
    /**
     * Checked against the alphabet only for permanent licenses. For temporary licenses the same
     * positions hold the expiration year digits, month and day, and the expiration getters check
     * them instead.
     */
    private static final int[] tailCharIndices = {9,15,19,3};

    /**
     * The serial is stored before validating because isValid reads the field, so a constructed
     * instance has passed every check in isValid. A null argument makes isValid throw
     * NullPointerException, which it does not catch.
     */
    public SerialNumber(String serial) throws InvalidSerialNumberException{
	this.serial = serial;
	if(!isValid()) {
	    throw new InvalidSerialNumberException
		("Serial number is not properly formed.");
	}
    }

    protected static final String getProductName() {
      return "RavenLiteRegistration";
    }

    /**
     * The registration file, in the working directory, is named after the product.
     */
    public static String getRegistrationFileName() {
      // Returns the fixed constant from getProductName unchanged, with no path or extension added.
      return getProductName();
    }

    /**
     * Position 18 is not among the positions isValid checks against the alphabet, so an unknown
     * character there returns -1 here rather than throwing.
     */
    public int getMajorVersion() throws InvalidSerialNumberException {
	try {
	    return "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(18,19));
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getMajorVersion detected exception: "+ex.getMessage());
	}
    }

    public int getMinorVersion() throws InvalidSerialNumberException {
	try {
	    return "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(8,9));
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getMinorVersion detected exception: "+ex.getMessage());
	}
    }

    /**
     * Reads the type flag at position 14: F means permanent, X temporary, and any other character
     * throws. That inner exception is caught by the same handler and rewrapped, so its message
     * gains this method's prefix.
     */
    public boolean isPermanentLicense() throws InvalidSerialNumberException {
	try {
	    String type = serial.substring(14,15);
	    if (type.equals("F")) return true;
	    if (type.equals("X")) return false;
	    throw new InvalidSerialNumberException
		("Not a permanent or temporary license");
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("isPermanentLicense detected exception: "+ex.getMessage());
	}
    }

    public boolean isTemporaryLicense() throws InvalidSerialNumberException {
	try {
	    String type = serial.substring(14,15);
	    if (type.equals("X")) return true;
	    if (type.equals("F")) return false;
	    throw new InvalidSerialNumberException
		("Not a permanent or temporary license");
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("isTemporaryLicense detected exception: "+ex.getMessage());
	}
    }
    /**
     * Position 6 holds a second flag, D for standard and C for instructional. This method and
     * isInstructionalLicense are exact complements, and both throw on any other character.
     */
    public boolean isStandardLicense() throws InvalidSerialNumberException {
	try {
	    String type = serial.substring(6,7);
	    if (type.equals("D")) return true;
	    if (type.equals("C")) return false;
	    throw new InvalidSerialNumberException
		("Not a standard or instructional license");
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("isStandardLicense detected exception: "+ex.getMessage());
	}
    }
    public boolean isInstructionalLicense() throws InvalidSerialNumberException {
	try {
	    String type = serial.substring(6,7);
	    if (type.equals("C")) return true;
	    if (type.equals("D")) return false;
	    throw new InvalidSerialNumberException
		("Not a standard or instructional license");
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("isInstructionalLicense detected exception: "+ex.getMessage());
	}
    }

    private int getYearPurchased() throws InvalidSerialNumberException {
	try {
	    int high = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(20,21));
	    int low = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(4,5));

	    // The year is a two-digit number in base 32, the alphabet's length, added to a fixed base
	    // year, with the high digit at position 20 and the low digit at 4. For example, high 3 and
	    // low 10 add 3*32+10 = 106.
	    int year = 1900 + high*"M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".length()+low;
	    // Small sanity check
	    if (year <= 2002)
		throw new InvalidSerialNumberException
		    ("Year " + year + " is not a valid year of purchase.");
	    return year;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getYearPurchased detected exception: "+ex.getMessage());
	}
    }

    private int getMonthPurchased() throws InvalidSerialNumberException {
	try {
	    int month = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(16,17));
	    // The month is zero-based, matching GregorianCalendar's month argument, so only the first
	    // twelve alphabet characters are accepted.
	    if(month < 0 || month > 11) {
		throw new InvalidSerialNumberException
		    ("Month " + month + " is not a valid month of purchase.");

	    }
	    return month;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getMonthPurchased detected exception: "+ex.getMessage());
	}
    }

    private int getDayPurchased() throws InvalidSerialNumberException {
	try {
	    int day = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(12,13));
	    // The day is one-based, so index 0 is rejected along with -1 and anything past 31.
	    if(day < 1 || day > 31) {
		throw new InvalidSerialNumberException
		    ("Day " + day + " is not a valid day of purchase.");
	    }
	    return day;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getDayPurchased detected exception: "+ex.getMessage());
	}
    }

    private int getHourPurchased() throws InvalidSerialNumberException {
	try {
	    int hour = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf(serial.substring(2,3));
	    if(hour < 0 || hour > 23) {
		throw new InvalidSerialNumberException
		    ("Hour " + hour + " is not a valid hour of purchase.");
	    }
	    return hour;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getHourPurchased detected exception: "+ex.getMessage());
	}
    }

    private int getMinutePurchased() throws InvalidSerialNumberException {
	try {
	    // Minutes are stored at half resolution: alphabet position 29 gives 58, and positions 30
	    // and 31 exceed 58 and are rejected. Only even minutes can be represented.
	    int minute = 2*"M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(7,8));
	    if(minute < 0 || minute > 58) {
		throw new InvalidSerialNumberException
		    ("Minute " + minute + " is not a valid minute of purchase.");
	    }
	    return minute;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getMinutePurchased detected exception: "+ex.getMessage());
	}
    }

    /* retrieves the email address attached to the license */
    public String getCustomerEmailAddress() throws InvalidSerialNumberException {
	try {
	    // Everything after the fourth dash; the length check in isValid leaves at least one
	    // character here.
	    return serial.substring(24);
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getCustomerEmailAddress detected exception: "+ex.getMessage());
	}
    }

    /* Performs a quick check on whether or not the serial number is valid. */
    public boolean isValid() {
	try {
	    // Requiring more than 24 characters covers every fixed position up to the dash at 23, so
	    // the charAt calls below stay in range.
	    if (serial.length() <= 24)
		throw new InvalidSerialNumberException
		    ("Serial number length (" + serial.length() + ") is incorrect.");
	    for (int i = 0; i < leadingCharIndices.length; i++)
		if ("M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		    (serial.charAt(leadingCharIndices[i]))==-1) {
		    throw new InvalidSerialNumberException
			("Poorly formatted serial number");
		}
	    for (int i = 0; i < dashIndices.length; i++)
		if (serial.charAt(dashIndices[i]) != '-')
		    throw new InvalidSerialNumberException
			("Poorly formatted serial number");
	    // The results are discarded; each call only serves to throw InvalidSerialNumberException
	    // on a bad field.
	    getMajorVersion();
	    getMinorVersion();
	    getYearPurchased();
	    getMonthPurchased();
	    getDayPurchased();
	    getHourPurchased();
	    getMinutePurchased();
	    // A type flag other than F or X already fails here, before the other license-type checks
	    // run.
	    boolean temporary = isTemporaryLicense();
	    isPermanentLicense();
	    isInstructionalLicense();
	    isStandardLicense();
	    if (temporary) {
		getYearExpiration();
		getMonthExpiration();
		getDayExpiration();
	    } else {
		// Permanent serials carry no expiration fields, so these positions only need to be
		// alphabet characters.
		for (int i = 0; i < tailCharIndices.length; i++)
		    if ("M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
			(serial.charAt(tailCharIndices[i]))==-1) {
			throw new InvalidSerialNumberException
			    ("Poorly formatted serial number");
		    }
	    }
	} catch(InvalidSerialNumberException ex) {
	    // Only InvalidSerialNumberException is caught, but the getters wrap every other exception
	    // into it, so any malformed content returns false.
	    return false;
	}
	return true;
    }

    /**
     * Each component is decoded and checked again on every call. The month is already zero-based
     * as GregorianCalendar expects, so it needs no adjustment.
     */
    public Calendar getPurchaseDate() throws InvalidSerialNumberException {
	int year = getYearPurchased();
	int month = getMonthPurchased();
	int day = getDayPurchased();
	int hour = getHourPurchased();
	int minute = getMinutePurchased();
	return new GregorianCalendar(year, month, day, hour, minute);
    }

    private int getYearExpiration() throws InvalidSerialNumberException {
	// Returns 0 for permanent licenses without decoding; isValid and getExpirationDate only reach
	// the decoding below for temporary ones.
	if (isPermanentLicense()) return 0;

	try {
	    int high = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(9,10));
	    int low = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(15,16));

	    // Uses the same two-digit scheme as the purchase year, with the high digit at position 9
	    // and the low digit at 15.
	    int year = 1900 + high*"M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".length()+low;
	    // Small sanity check
	    if (year <= 2002)
		throw new InvalidSerialNumberException
		    ("Year " + year + " is not a valid year of expiration.");
	    return year;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getYearExpiration detected exception: "+ex.getMessage());
	}
    }

    private int getMonthExpiration() throws InvalidSerialNumberException {
	try {
	    int month = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(19,20));
	    if(month < 0 || month > 11) {
		throw new InvalidSerialNumberException
		    ("Month " + month + " is not a valid month of expiration.");

	    }
	    return month;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getMonthExpiration detected exception: "+ex.getMessage());
	}
    }

    private int getDayExpiration() throws InvalidSerialNumberException {
	try {
	    int day = "M6WB39X5GJ7FVNPYTASECK24ULDH8RQZ".indexOf
		(serial.substring(3,4));
	    if(day < 1 || day > 31) {
		throw new InvalidSerialNumberException
		    ("Day " + day + " is not a valid day of expiration.");
	    }
	    return day;
	} catch(Exception ex) {
	    throw new InvalidSerialNumberException
		("getDayExpiration detected exception: "+ex.getMessage());
	}
    }

    /* returns null if expiration never */
    public Calendar getExpirationDate() throws InvalidSerialNumberException {
	// For a flag other than F or X, isPermanentLicense throws before any expiration field is
	// decoded.
	if (isPermanentLicense()) return null;
	int year = getYearExpiration();
	int month = getMonthExpiration();
	int day = getDayExpiration();
	return new GregorianCalendar(year, month, day);
    }
}
