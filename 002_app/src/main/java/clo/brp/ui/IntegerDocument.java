package clo.brp.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

// IntegerDocument
public class IntegerDocument extends LimitedLengthDocument {

	// *** Private: Members

	// minimum
	// Minimum value of integer.
	private int minimum = Integer.MIN_VALUE;

	// maximum
	// Maximum value of integer.
	private int maximum = Integer.MAX_VALUE;

	// *** Public: Methods

	// setMinimum
	// Sets minimum value of integer.
	public void setMinimum(int value){
		minimum = value;
	}

	// getMinimum
	// Returns minimum value of integer.
	public int getMinimum(){
		return minimum;
	}

	// setMaximum
	// Sets maximum value of integer.
	public void setMaximum(int value){
		maximum = value;
	}

	// getMaximum
	// Returns maximum value of integer.
	public int getMaximum(){
		return maximum;
	}

	// insertString
	// Only inserts text if valid.
	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException
	{

		// Check for null string or empty string.
		if ((str == null) || (str.equals(""))) {
			// Empty or null inserts skip validation.
			super.insertString(offs, str, a);
			return;
		}

		// Get current string.
		String old = getText(0, getLength());
		// Validation runs on the whole text after insertion, not on the inserted characters alone.
		String newString = old.substring(0,offs) + str + old.substring(offs);

		// Try to convert value.
		try {

			// Parse string to a value.
			// Inserted characters are deemed valid if they do not cause the
			// number entered to be less than the min or greater than the max.
			int val = Integer.parseInt(newString);
			// Partial input is checked too: with minimum 10, typing "1" into an empty field beeps
			// because 1 < 10.
			if ((val >= minimum) && (val <= maximum)) {
				super.insertString(offs, str, a);
			} else {

				// Either below min or above max, beep.
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				toolkit.beep();
			}
		} catch (NumberFormatException ex) {

			// Allow beginning a negative number sign, to be followed later with numbers.
			if (newString.equals("-") && minimum < 0){
				// A lone "-" is allowed only when negatives are in range. Other unparsable text
				// beeps, including values beyond int range, because Integer.parseInt rejects them.
				super.insertString(offs, str, a);
			} else {

				// This is not a number or blank string.
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				toolkit.beep();
			}
		}
	}
}
