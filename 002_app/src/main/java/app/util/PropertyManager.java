/*
 * Holds one static set of properties loaded from a file and answers typed lookups against it, each
 * falling back to a default supplied by the caller. loadFile replaces the whole set only after a
 * complete, successful load. Lookups made before any load, or after failed ones, see whatever set
 * was current. Invalid values are reported on standard error and yield the default.
 */
package app.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/** PropertyManager reads Java properties files and offers access
 *  to these properties as boolean, int, double, and string values.
 */
public class PropertyManager
/****************************************************************************************/
{
	/**
	 * Starts empty, so every getter returns its default until a file loads.
	 */
	private static Properties props = new Properties();
	
	
	public static void loadFile(String filename)
	/********************************************************************************/
	{
		FileInputStream fis;
		try {
			fis = new FileInputStream(filename);
		} catch (FileNotFoundException x) {
			// A missing file is silent and leaves the current properties unchanged.
			return;
		}
		
		// Loading into a new local object, which shadows the field, keeps a partly read file from
		// replacing the current set.
		Properties props = new Properties();
		try {
			props.load(fis);
		} catch (IOException x) {
			logError("Load of properties file " + TextFormat.quote(filename) + " failed");
			return;
		} finally {
			// The finally block closes the stream both on success and on the early return after a
			// load error.
			try {
				fis.close();
			} catch (IOException x) {
				// Nothing more to do if closing fails.
			}
		}
		
		PropertyManager.props = props;
	}
	
	
	private static void logError(String message)
	/*****************************************************************************/
	{
		System.err.println("Property Manager: " + message);
	}
	
	
	public static boolean getBoolean(String key, boolean defaultValue)
	/*****************************************************************************/
	{
		String s = props.getProperty(key);
		if (s == null) {
			return defaultValue;
		} else {
			String s2 = s.toLowerCase();
			// Matching is case-insensitive: "TRUE" gives true, while "yes" or "1" is logged and
			// gives the default.
			if (! s2.equals("true") && ! s2.equals("false")) {
				logError("Value " + TextFormat.quote(s) + " of property " + TextFormat.quote(key) + " is not boolean.");
				return defaultValue;
			}
			return new Boolean(s2).booleanValue();
		}
	}
	
	
	public static int getInt(String key, int defaultValue)
	/*****************************************************************************/
	{
		String s = props.getProperty(key);
		if (s == null) {
			return defaultValue;
		} else {
			int numValue = 0;
			
			try {
				// Integer.parseInt accepts neither surrounding whitespace nor decimals, so " 5" or
				// "5.0" falls back to the default.
				numValue = Integer.parseInt(s);
			} catch (NumberFormatException x) {
				logError("Value " + TextFormat.quote(s) + " of property " + TextFormat.quote(key) + " is not an int.");
				return defaultValue;
			}
			
			return numValue;
		}
	}
	
	
	public static double getDouble(String key, double defaultValue)
	/*****************************************************************************/
	{
		String s = props.getProperty(key);
		if (s == null) {
			return defaultValue;
		} else {
			double numValue = 0;
			
			try {
				numValue = Double.parseDouble(s);
			} catch (NumberFormatException x) {
				logError("Value " + TextFormat.quote(s) + " of property " + TextFormat.quote(key) + " is not a double.");
				return defaultValue;
			}
			
			return numValue;
		}
	}
	
	
	public static String getString(String key, String defaultValue)
	/*****************************************************************************/
	{
		String s = props.getProperty(key);
		// A key present with an empty value returns the empty string, not the default.
		if (s == null)
			return defaultValue;
		else
			return s;
	}
	
	
	private static String formatProperties(Properties prop)
	/*****************************************************************************/
	{
		String s = "";
		StringBuffer sb = new StringBuffer("");
		
		TreeSet sortedKeySet = new TreeSet();
		// propertyNames includes keys from the Properties defaults. Collecting them in the TreeSet
		// orders the output by key, with one name=value line for each.
		Enumeration en = prop.propertyNames();
		while (en.hasMoreElements())
			sortedKeySet.add((String) en.nextElement());
		
		Iterator ki = sortedKeySet.iterator();
		while (ki.hasNext())
		{
			String name = (String) ki.next();
			String value = prop.getProperty(name, "");
			sb.append(name + "=" + value + "\n");
		}
		
		return sb.toString();
	}
	
	
	public static String describeSystemProperties()
	/*****************************************************************************/
	{
		return formatProperties(System.getProperties());
	}

	
	private PropertyManager()
	/*****************************************************************************/
	{
		// PropertyManager uses only static methods.
	}

} // end PropertyManager
