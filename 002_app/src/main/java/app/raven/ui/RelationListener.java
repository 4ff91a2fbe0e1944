package app.raven.ui;

import app.config.preset.PresetManager;
import clo.brp.util.eqrelation.EquivalenceClass;
import clo.brp.util.eqrelation.EquivalenceRelation;
import clo.brp.util.eqrelation.EquivalenceRelationAdapter;
import clo.brp.util.eqrelation.EquivalenceRelationEvent;

import java.util.Iterator;

/**
 * Keeps LinkageManager's maps in step with relation changes and forwards every event through
 * relationManager.
 */
class RelationListener
	extends EquivalenceRelationAdapter
{
	private final LinkageManager manager;

	RelationListener(LinkageManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Invoked when new equivalence class is created.
	 */
	public void classAdded(EquivalenceRelationEvent event)
	{
		notifyRelation(event);
	}

	/**
	 * Invoked when an equivalence class is removed.
	 */
	public void classRemoved(EquivalenceRelationEvent event)
	{
		// The class leaves the default-class map and the preset store. A relation left with no
		// classes is removed from classesByName and RELATION_CLEARED is fired.
		manager.removeRelation(event.getRelation().getName(), event.getEquivalenceClass());
		PresetManager.getInstance().unregister(event.getEquivalenceClass());
		notifyRelation(event);

		EquivalenceRelation relation = event.getRelation();

		if (relation.isEmpty()) {
			manager.classesByName.remove(relation.getName());
			manager.relationManager.fireEvent(
				EquivalenceRelationEvent.RELATION_CLEARED, relation, null, null);
		}
	}

	/**
	 * Invoked when a new element is added to the equivalence class.
	 */
	public void elementAdded(EquivalenceRelationEvent event)
	{
		NamedItem item = (NamedItem)event.getElement();
		EquivalenceClass cls = event.getEquivalenceClass();

		// A joining item takes the value of another member; an item alone resets to its default.
		// syncing stays set so FrameLinkListener does not broadcast these writes.
		if (cls.size() != 1) {
			NamedItem othEl = null;
			// Any member other than the new item will do, since all members share one value.
			for (Iterator it = cls.iterateElements(); it.hasNext();)
				if ((othEl = (NamedItem)it.next()) != item)
					break;

			boolean save = manager.syncing;
			manager.syncing = true;
			item.setValue(othEl.getValue());
			manager.syncing = save;
		} else {
			boolean save = manager.syncing;
			manager.syncing = true;
			item.setValue(item.getDefaultValue());
			manager.syncing = save;
		}
		notifyRelation(event);
	}

	/**
	 * Invoked when the element is removed from the equivalence class.
	 */
	public void elementRemoved(EquivalenceRelationEvent event)
	{
		notifyRelation(event);

		EquivalenceClass cls = event.getEquivalenceClass();

		// A class left empty is removed from its relation after listeners have seen the element
		// removal.
		if (cls.isEmpty())
			cls.getRelation().removeClass(cls);
	}

	/**
	 * Notifies all attached listeners about event occurred in this relation.
	 */
	private void notifyRelation(EquivalenceRelationEvent event)
	{
		manager.relationManager.fireEvent(event.getID(), event.getRelation(),
			event.getEquivalenceClass(), event.getElement());
	}
}
