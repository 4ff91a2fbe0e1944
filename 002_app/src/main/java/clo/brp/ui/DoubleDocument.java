package clo.brp.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Document that only allows numbers to be entered and keeps those numbers within a range. */
public class DoubleDocument extends PlainDocument {

	/** the minimum */
	private double minimum = -Double.MAX_VALUE;

	/** the maximum */
	private double maximum = Double.MAX_VALUE;

	/** is minimum inclusive or not? Inclusive by default. */
	private boolean minInclusive = true;

	/** is maximum inclusive or not? Inclusive by default. */
	private boolean maxInclusive = true;
	
	/**
	 * Sets the minimum (inclusive).
	 *
	 * @param minimum - the minimum (inclusive)
	 */
	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * Returns the minimum (inclusive).
	 *
	 * @return - the minimum (inclusive)
	 */
	public double getMinimum() {
		return minimum;
	}

	/**
	 * Returns the maximum (inclusive).
	 *
	 * @return - the maximum (inclusive)
	 */
	public double getMaximum() {
		return maximum;
	}

	/**
	 * Returns whether minimum is inclusive or not.
	 *
	 * @return true if min is inclusive
	 */
	public boolean isMinInclusive() {
		return minInclusive;
	}

	/**
	 * Returns whether maximum is inclusive or not.
	 *
	 * @return true if max is inclusive
	 */
	public boolean isMaxInclusive() {
		return maxInclusive;
	}	

	/**
	 * Standard document method. Inserts the string only if the resulting text is a
	 * number within the range or the start of one; beeps otherwise.
	 */
	public void insertString(int offset, String str, AttributeSet a)
                throws BadLocationException {
		// Null or empty inserts pass straight through without any check.
		if (str == null || str.equals("")) {
			super.insertString(offset, str, a);
			return;
		}

		// The whole text as it would be after the insert is checked, not just the inserted part,
		// so pasting into the middle is validated too.
		String text = getText(0, getLength());
		String before = text.substring(0, offset);
		String after = text.substring(offset, text.length());

		String total = before + str + after;

		try {
			double d = Double.parseDouble(total);

			// Out-of-range values beep and insert nothing, except a non-negative value below a
			// positive minimum, which further typing may still bring into range; an exclusive
			// bound also rejects the bound itself.
			if ((d < minimum && (d < 0 || minimum <= 0)) ||
					(!minInclusive && d == minimum) ||
					d > maximum ||
					(!maxInclusive && d == maximum)) {
				Toolkit.getDefaultToolkit().beep();
				return;				
			}
			super.insertString(offset, str, a);
		} catch (NumberFormatException ex) {
			// Partial numbers that don't parse yet are still allowed so typing can continue: a
			// lone minus only when the minimum is negative, a leading point, and a trailing
			// uppercase E or E- after other text. These skip the range check, and a lowercase e is
			// not accepted as a partial entry.
			if ((total.equals("-") && minimum < 0) || // allow negatives
					total.equals(".") || // allow starter "."
					total.equals("-.") || // allow negative .
					(total.endsWith("E-") && !total.equals("E-")) || // allow negative exp
					(total.endsWith("E") && !total.equals("E") &&
					 total.indexOf("E") == total.length() - 1 &&
					 !total.endsWith(".E") && !total.endsWith("-E"))) { // allow exponent

				super.insertString(offset, str, a);

			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
