/*
 * Propagates a changed item's value to every other item in its equivalence class. The manager's
 * syncing flag is raised for the loop. The setValue calls it makes may fire change events back
 * here; these are ignored instead of recursing.
 */
package app.raven.ui;

import clo.brp.util.eqrelation.EquivalenceClass;

import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FrameLinkListener
	implements ChangeListener
{
	private final LinkageManager manager;

	FrameLinkListener(LinkageManager manager)
	{
		this.manager = manager;
	}

	public void stateChanged(ChangeEvent evt)
	{
		if (!manager.syncing) {
			NamedItem src = (NamedItem)evt.getSource();
			EquivalenceClass relation = src.getEquivalenceClass();
			manager.syncing = true;
			for (Iterator it = relation.iterateElements(); it.hasNext();) {
				NamedItem link = (NamedItem)it.next();
				if (link != src)
					link.setValue(src.getValue());
			}
			manager.syncing = false;
		}
	}
}
