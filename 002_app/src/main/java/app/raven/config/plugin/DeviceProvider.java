/*
 * Marker interface that adds nothing beyond what Described declares.
 */
package app.raven.config.plugin;

import app.util.Described;

public interface DeviceProvider extends Described
{
}
