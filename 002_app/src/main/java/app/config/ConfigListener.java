/*
 * Declares how listeners typed as ConfigurationMarker are added and removed, without saying when
 * they are notified.
 */
package app.config;

public interface ConfigListener {
  void addListener(ConfigurationMarker listener);
  void removeListener(ConfigurationMarker listener);
}
