package clo.brp.ui;

import javax.swing.Icon;

/**
Interface representing objects providing icons.
*/
public interface IconProvider {
  /**
   * Returns the object's icon
   */
  public Icon getIcon();  
}//end IconProvider
