package app.raven.config.plugin;

import clo.brp.ui.ConfigValueSupplier;
import app.event.ChangeSource;

/**
 * Provides device configuration UI.
 */
public interface AudioInputConfig extends ConfigValueSupplier, ChangeSource {


}
