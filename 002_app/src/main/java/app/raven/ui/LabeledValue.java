/*
 * Task that also exposes a text label and a value object.
 */
package app.raven.ui;

import app.util.Task;

public interface LabeledValue extends Task {
    String getLabel();
    Object getValue();
}
