/*
 * Gregorian calendar built from, and read back as, milliseconds since the epoch.
 */
package app.util;

import java.util.GregorianCalendar;

public class MillisCalendar extends GregorianCalendar {
    
    public MillisCalendar(long millis) {
        super();
        this.setTimeInMillis(millis);
    }

    public long getMillis() {
        return this.getTimeInMillis();
    }
}
