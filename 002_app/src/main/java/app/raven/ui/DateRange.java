/*
 * Holds start and end times plus an optional calendar; copying shares the times but clones the
 * calendar.
 */
package app.raven.ui;

import dsp.text.TimeFormat;

import java.util.GregorianCalendar;

public class DateRange
{
	public TimeFormat start, end;
	public GregorianCalendar calendar;

	public DateRange()
	{
	}

	public DateRange(DateRange other)
	{
		start = other.start;
		end = other.end;
		if (other.calendar != null)
			calendar = (GregorianCalendar)other.calendar.clone();
	}

}
