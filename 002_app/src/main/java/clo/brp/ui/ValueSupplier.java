/*
 * Supplies a value on demand; getValue() may throw InvalidConfigurationException.
 */
package clo.brp.ui;

import clo.brp.exception.InvalidConfigurationException;

public interface ValueSupplier {
  Object getValue() throws InvalidConfigurationException;
}
