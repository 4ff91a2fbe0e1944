/*
 * Describes one kind of signal view: its name, icon and enabled flag, factories for its settings,
 * state holder and views, and how it applies a color scheme.
 */
package app.raven.ui;

import app.config.Configurable;
import app.config.Configuration;
import app.signal.Signal;
import clo.brp.ui.ColorScheme;

import javax.swing.Icon;

public interface ViewTypeDescriptor {
    String getName();
    Icon getIcon();
    boolean isEnabled();
    Configurable createSettings(Signal signal);
    LabeledValue createStateHolder(SignalFrame frame, Configuration configuration);
    SignalView createView(SignalFrame frame, String name, int id, Configuration configuration, Object settings);

    void applyColorScheme(ColorScheme colors);
}
