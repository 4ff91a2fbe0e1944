/*
 * Preset-group type that adds no members beyond the Named contract.
 */
package app.config.preset;

import app.util.Named;

public interface PresetGroup extends Named
{
}
