/*
 * Marks a ValueSupplier that adds no methods of its own.
 */
package clo.brp.ui;

public interface ConfigValueSupplier extends ValueSupplier {
}
