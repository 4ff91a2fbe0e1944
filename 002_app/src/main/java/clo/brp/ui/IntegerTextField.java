package clo.brp.ui;

import javax.swing.JTextField;
import javax.swing.text.Document;

// IntegerTextField
public class IntegerTextField extends JTextField {

	// *** Public: Members

	// noLimit
	// Set length to this value for no limit.
	public int noLimit = LimitedLengthDocument.NO_LIMIT;

  // *** Constructors

  // IntegerTextField
  public IntegerTextField() {
    super();
  }

  // IntegerTextField
  public IntegerTextField(int cols) {
    super(cols);
  }

	// *** Public: Modifiers

	// createDefaultModel
  // Uses IntegerDocument model.
  protected Document createDefaultModel() {
    return new IntegerDocument();
  }

	// setMaxLength
  // Sets the maximum # of characters.
  public void setMaxLength(int maxLength) {
    ((IntegerDocument)getDocument()).setMaxLength(maxLength);
  }

	// getMaxLength
  // Returns the maximum # of characters.
  public int getMaxLength(){
    // The cast requires the document to remain an IntegerDocument; replacing it with setDocument
    // makes these accessors throw ClassCastException.
    return ((IntegerDocument)getDocument()).getMaxLength();
  }

	// setMinimum
  // Sets the minimum allowed value.
  public void setMinimum(int minimum){
    ((IntegerDocument)getDocument()).setMinimum(minimum);
  }

	// getMinimum
  // Returns the minimum allowed value.
  public int getMinimum(){
    return ((IntegerDocument)getDocument()).getMinimum();
  }

	// setMaximum
  // Sets the maximum allowed value.
  public void setMaximum(int maximum){
    ((IntegerDocument)getDocument()).setMaximum(maximum);
  }

	// getMaximum
  // Returns the maximum allowed value.
  public int getMaximum(){
    return ((IntegerDocument)getDocument()).getMaximum();
  }

	// setIntValue
  // Sets the value of the text field (as an int).
  public void setIntValue(int value) throws IllegalArgumentException {
    String s = Integer.toString(value);

    // First, we have to check the upper and lower limits manually.
    // Otherwise, there will be no way to update the value of the field
    // in particular places where IntegerDocument does not
    // allow incremental insertion (because it's out of bounds).
    if (value < getMinimum() || value > getMaximum()) {
      throw new IllegalArgumentException("Value specified is out of range.");
    }
    // The length counts the sign, e.g. -100 is 4 characters and is rejected when maxLength is 3.
    if (s.length() <= getMaxLength() || getMaxLength() == noLimit) {
      // setText removes the old text and inserts s in one piece, so IntegerDocument sees the
      // complete value, which has already been range-checked.
      setText(s);
    }
    else {
      throw new IllegalArgumentException("Value specified is too long.");
    }
  }

  // getIntValue
  // Gets the value of the text field (as an int).
  public int getIntValue() throws NumberFormatException {
    int intValue;
    // Empty text or a lone "-" throws NumberFormatException.
    intValue = Integer.parseInt(getText());
    return intValue;
  }

}
