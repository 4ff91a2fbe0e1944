/*
 * Caps a plain text document at an optional character count: an insertion that would push the text
 * past the limit is dropped whole, with a beep, instead of being cut short.
 */
package clo.brp.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedLengthDocument extends PlainDocument {
    public static int NO_LIMIT = -1;

    private int maxLength = NO_LIMIT;

    public void setMaxLength(int maxLength) {
        // Zero is allowed and then refuses every non-empty insertion.
        if (maxLength < 0 && maxLength != NO_LIMIT) {
            throw new IllegalArgumentException("Bad document length " + maxLength + ".");
        }
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }

        String currentText = getText(0, getLength());
        String finalText = currentText.substring(0,offset)+str+currentText.substring(offset);

        // With limit 5 and text "abc", inserting "xy" gives 5 and passes; "xyz" gives 6 and beeps.
        if (maxLength == NO_LIMIT || finalText.length() <= maxLength) {
            super.insertString(offset, str, attr);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
