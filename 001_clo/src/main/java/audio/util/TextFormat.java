/*
 * Static string helpers for user-facing text: quoting, stripping file extensions, joining names
 * into an English list, grouping digits, zero-padding numbers and building compact timestamps.
 */
package audio.util;

import java.util.Calendar;

public class TextFormat {

    public static String quote(String title) {
        return new StringBuffer().append("\"").append(title).append("\"")
                .toString();
    }

    /**
     * Cuts at the last dot, so "a.b.wav" gives "a.b" and ".wav" gives an empty string; a name
     * without a dot comes back unchanged.
     */
    public static String stripExtension(String title) {
        int index = title.lastIndexOf('.');
        if (index == -1) {
            return title;
        }
        return title.substring(0, index);
    }

    /**
     * Commas separate names only when there are three or more, and the terminator goes before the
     * last name. With "and", {a,b,c} gives "a, b, and c" and {a,b} gives "a and b"; one name
     * stands alone and an empty array gives "".
     */
    public static String joinList(String[] names, boolean useQuotes,
            String terminator) {
        int cnt = names.length;
        String string = "";
        for (int i = 0; i != cnt; i++) {
            string += (useQuotes ? quote(names[i]) : names[i]);
            if (i != (cnt - 1)) {
                string += (cnt >= 3 ? ", " : " ");
                if (i == (cnt - 2)) {
                    string += (terminator + " ");
                }
            }
        }
        return string;
    }

    /**
     * Groups digits from the left, with a first group of one to three digits. 1234567 has length 7
     * and leftover 1, giving "1,234,567"; length 6 sets leftover to 3, giving "123,456". The sign
     * is removed first and put back, so -1234 gives "-1,234".
     */
    public static String formatWithSeparators(long number, char separator) {
        char sep[] = {
            separator
        };
        String sepString = new String(sep);
        String string = "";
        Long longString = new Long(number);
        String digits = longString.toString();
        String sign = "";
        if (number < 0) {
            sign = "-";
            digits = digits.substring(1);
        }
        int length = digits.length();
        if (length > 3) {
            int leftover = length % 3;
            if (leftover == 0) {
                leftover = 3;
            }
            int index = 0;
            int i = leftover;
            for (; i < length; i += 3) {
                string = string.concat(digits.substring(index, i)).concat(
                    sepString);
                index = i;
            }
            string = string.concat(digits.substring(index, i));
        } else {
            string = digits;
        }
        return sign + string;
    }

    /**
     * Pads only single-character strings, so 7 gives "07" while 12 and -5 come back as they are.
     */
    public static String twoDigits(int number) {
        String string = number + "";
        if (string.length() == 1) {
            string = "0" + string;
        }
        return string;
    }

    /**
     * Joins the year with a two-digit month, day, hour (0–23), minute and second. The month gets 1
     * added because Calendar months start at 0.
     */
    public static String timestamp(Calendar calendar) {
        String timeString = "" + calendar.get(Calendar.YEAR);
        timeString += twoDigits(calendar.get(Calendar.MONTH) + 1);
        timeString += twoDigits(calendar.get(Calendar.DATE));
        timeString += twoDigits(calendar.get(Calendar.HOUR_OF_DAY));
        timeString += twoDigits(calendar.get(Calendar.MINUTE));
        timeString += twoDigits(calendar.get(Calendar.SECOND));
        return timeString;
    }
}
