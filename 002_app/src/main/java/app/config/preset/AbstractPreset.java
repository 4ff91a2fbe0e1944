/*
 * Base preset that answers every icon request with null, leaving the other Preset methods to
 * subclasses.
 */
package app.config.preset;

import javax.swing.Icon;

public abstract class AbstractPreset implements Preset
{
  public Icon getIcon()
  { return null;
  }
}
