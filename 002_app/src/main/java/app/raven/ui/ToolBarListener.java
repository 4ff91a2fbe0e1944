package app.raven.ui;

/**
 * Hears of the toolbars that SignalToolBars adds, hides and shows, by name.
 */
public interface ToolBarListener {
    void toolBarAdded(String name);

    void toolBarHidden(String name);

    void toolBarShown(String name);
}
