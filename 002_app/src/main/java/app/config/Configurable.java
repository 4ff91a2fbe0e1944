/*
 * Adds overloaded apply operations and a value getter to listener registration, all left to
 * implementers.
 */
package app.config;

public interface Configurable extends ConfigListener
  {
    void apply(String key);
    void apply(Configuration config);
    void apply();
    
    void apply(Object value);
    Object getValue();
  }
