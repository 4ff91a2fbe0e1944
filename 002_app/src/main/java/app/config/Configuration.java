/*
 * Marker type for configurations that must be both cloneable and serializable; it declares no
 * methods.
 */
package app.config;

import java.io.Serializable;

public interface Configuration extends Cloneable, Serializable
{
}
