/*
 * Empty marker interface used as the listener type that ConfigListener accepts.
 */
package app.config;

public interface ConfigurationMarker
{
}
