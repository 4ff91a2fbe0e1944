package clo.brp.ui;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// DynamicMenu
public abstract class DynamicMenu extends JMenu {

	// *** Constructors

	// DynamicMenu
	public DynamicMenu(String text) {
		super(text);
		// Listeners are added here, so refreshItems runs only on later menu events, never during
		// construction. It can run on both selection and popup display, so it must tolerate
		// repeated calls.
		addListeners();
	}

	// *** Private: Initializers

	// addListeners
	private void addListeners() {
		// Listen for menu events.
		this.addMenuListener(new MenuListener() {
			private final DynamicMenu owner = DynamicMenu.this;
			public void menuCanceled(MenuEvent e) { }
			public void menuDeselected(MenuEvent e) { }
			public void menuSelected(MenuEvent e) {
				owner.refreshItems();
			}
		});
		
		// Listen for popup menu events as well.
		this.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
			private final DynamicMenu owner = DynamicMenu.this;
			public void popupMenuCanceled(PopupMenuEvent e) { }
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				owner.refreshItems();
			}
		});
	}

	// *** Public: Methods to be overridden

	// refreshItems
	public abstract void refreshItems();

}
