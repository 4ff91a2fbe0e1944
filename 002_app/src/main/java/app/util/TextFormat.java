package app.util;

import java.util.Calendar;

/**
 * Provides formatting tools for textual representations.
 */
public class TextFormat
{
	public static String quote(String str)
	{ return "\""	+ str + "\""; }



	public static String joinQuoted(String[] list, boolean makeQuotes, String andMsg)
	{
		int size = list.length;
		String joinedString = "";

		for (int ii = 0; ii != size; ii++)
		{
			joinedString += makeQuotes ? quote(list[ii]) : list[ii];

			if (ii != (size - 1))
			{
				// Two items read "a and b"; three or more read "a, b, and c". An empty list gives
				// "".
				joinedString += size >= 3 ? ", " : " ";

				if (ii == (size - 2)) joinedString += andMsg + " ";
			}
		}

		return joinedString;
	}


	/**
	 * Formats a long into a string, placing the specified
	 * character between groups of three digits
	 * @param value the value to be converted to a string
	 * @param decChar the character placed between groups of three digits
	 * @return a string representation of the long
	 */
	public static String formatGrouped(long value, char decChar) {
		long i=3;
		char[] separatorChars={decChar};
		String separator=new String(separatorChars);
		String s="";
		String s0=new Long(value).toString();
		String sign="";
		if (value<0) { sign="-"; s0=s0.substring(1); }
		int n=s0.length();
		if (n>i)
		{
			int k=0;
			// The leading group takes the leftover digits, or three when none are left: 1234567
			// gives "1,234,567".
			int start=n%(int)i;
			if (start==0) start=(int)i;
			int j=start;
			for (;j<n;j+=i)
			{
				s=s.concat(s0.substring(k,j));
				s=s.concat(separator);
				k=j;
			}
			return sign.concat(s.concat(s0.substring(k,j)));
		}
		return sign.concat(s0);
	}

	/**
	 * Converts an int to a string with at least two places. If it has a single
	 * character, precedes it with a '0'
	 */
	public static String twoDigits(int num)
	{
	String s = "" + num;
	// Pads only one-character results; values of 100 or more stay longer.
	if (s.length()==1) s="0" + s;
	return s;
	}

	public static String formatTimestamp(java.util.Calendar cal)
	{
	// Calendar months start at 0, hence the +1; the fields run together with no separators.
	return ""+ cal.get(cal.YEAR)
		+	TextFormat.twoDigits(cal.get(cal.MONTH)+1)
		+	TextFormat.twoDigits(cal.get(cal.DAY_OF_MONTH))
		+	TextFormat.twoDigits(cal.get(cal.HOUR_OF_DAY))
		+	TextFormat.twoDigits(cal.get(cal.MINUTE))
		+	TextFormat.twoDigits(cal.get(cal.SECOND));
	}
}
