package clo.brp.ui;

import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.Document;

// DoubleTextField
public class DoubleTextField extends JTextField {

	// format	
  protected NumberFormat format = null;

  // *** Constructors

  // DoubleTextField
  public DoubleTextField() {
    super();
  }

  // DoubleTextField
  public DoubleTextField(int cols) {
    super(cols);
  }

	// *** Public: Modifiers

	// createDefaultModel
  // Uses DoubleDocument model.
  protected Document createDefaultModel() {
    return new DoubleDocument();
  }
	
	// setMinimum
  // Sets minimum value of feature.
  public void setMinimum(double minimum) {
    ((DoubleDocument)getDocument()).setMinimum(minimum);
  }

	// getMinimum
  // Gets minimum value of feature.
  public double getMinimum(){
    // The cast requires the document to remain a DoubleDocument; replacing it with setDocument
    // makes these accessors throw ClassCastException.
    return ((DoubleDocument)getDocument()).getMinimum();
  }

	// getMaximum
  // Gets maximum value of feature.
  public double getMaximum(){
    return ((DoubleDocument)getDocument()).getMaximum();
  }
  
  // isMinInclusive
  // Determines whether min value is inclusive.
  public boolean isMinInclusive(){
    return ((DoubleDocument)getDocument()).isMinInclusive();
  }

  // isMaxInclusive
  // Determines whether max value is inclusive.
  public boolean isMaxInclusive(){
    return ((DoubleDocument)getDocument()).isMaxInclusive();
  }

	// setDoubleValue
  // Sets the value of the text field (as a double).
  public void setDoubleValue(double value) throws IllegalArgumentException {
    String text;
    
    // Attempt to format value.
    if (format != null) {
      // The format must produce text that Double.parseDouble accepts (no grouping separators, '.'
      // as decimal point); otherwise the exclusive-maximum check below throws
      // NumberFormatException.
      text = format.format(value);
    } else {
      text = Double.toString(value);
    }

		// check min/max
    double min = getMinimum();
    double max = getMaximum();
    boolean minInclusive = isMinInclusive();
    boolean maxInclusive = isMaxInclusive();
    // The check uses the unformatted value. An exclusive bound rejects a value equal to it; an
    // inclusive one accepts it.
    if (value < min || (value == min && !minInclusive) ||
        value > max || (value == max && !maxInclusive))
    {
      throw new IllegalArgumentException("Value specified is out of range.");
    }
    
    // If formatting was used, need special check.
    if (format != null) {
      // Get as double.
      double dblValue = Double.parseDouble(text);
      
      // If the formatted value lands on an exclusive maximum, subtract one
      // in the last decimal place.
      if ((dblValue != min || minInclusive) && dblValue == max && !maxInclusive) {
        // Rounding by the format can turn an in-range value just below an exclusive maximum into
        // the maximum itself. The check is skipped when that value is also an excluded minimum.
        double subVal = 0.0;
        int decPt = 0;
        decPt = text.indexOf('.');
        if (decPt != -1) {
          int places = text.length() - decPt - 1;
          // Lowers by one unit in the last shown place, e.g. "2.50": places 2, p 100, 250 -> 249
          // -> 2.49. Without a decimal point, "3" becomes 2.
          double p = Math.pow((double)10,(double)places);
          dblValue *= p;
          dblValue--;
          dblValue /= p; 
        }
        else {
          dblValue--;
        }
        // The lowered value goes through the same format before display.
        text = format.format(dblValue);
      }
    }
    setText(text);
  }

  // getDoubleValue
  // Gets the value of the text field (as a double).
  public double getDoubleValue() throws NumberFormatException {
    double doubleValue;
    doubleValue = Double.parseDouble(getText());
    return doubleValue;
  }

}
