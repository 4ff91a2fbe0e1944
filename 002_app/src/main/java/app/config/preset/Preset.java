/*
 * Joins the Named and IconProvider contracts into one preset type that has no members of its own.
 */
package app.config.preset;

import clo.brp.ui.IconProvider;
import app.util.Named;

public interface Preset extends Named, IconProvider
{
}
