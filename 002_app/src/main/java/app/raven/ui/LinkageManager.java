package app.raven.ui;

import app.view.raven.event.ViewEvent;
import app.view.raven.event.ViewListener;
import clo.brp.util.eqrelation.EquivalenceClass;
import clo.brp.util.eqrelation.EquivalenceRelation;
import clo.brp.util.eqrelation.EquivalenceRelationEvent;
import clo.brp.util.eqrelation.EventDispatcher;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Singleton keeping view linkables in one equivalence relation per option name. A changed value is
 * copied to every other item in the same class.
 */
public class LinkageManager
	implements InternalFrameListener, ViewListener
{
	private static LinkageManager instance;
	/**
	 * Option name to LinkableClass, kept in name order.
	 */
	Map classesByName = new TreeMap();
	/**
	 * Option name to a map from frame to that frame's default class.
	 */
	private Map framesByName = new HashMap();
	private RelationListener relationListener = new RelationListener(this);
	EventDispatcher relationManager = new EventDispatcher(this);
	private FrameLinkListener linkListener = new FrameLinkListener(this);
	/**
	 * Set while values are pushed between linked items, so the change events this causes are not
	 * propagated again.
	 */
	boolean syncing;

	/**
	 * Returns the only instance of this class.
	 */
	public static LinkageManager getInstance()
	{
		if (instance == null)
			instance = new LinkageManager();
		return instance;
	}

	/**
	 * Creates a manager
	 */
	private LinkageManager()
	{
	}

	/**
	 * Attaches all items to the corresponding relations.
	 */
	private void linkAll(BaseView view)
	{
		NamedItem[] linkables = view.getLinkables();

		for (int i = 0; i != linkables.length; i++)
			linkLinkable(linkables[i]);
	}

	/**
	 * Attaches the specified item the corresponding relation.
	 */
	private void linkLinkable(NamedItem linkable)
	{
		// The change listener is attached before the item joins a class.
		linkable.addChangeListener(linkListener);
		findRelation(linkable).addElement(linkable);
	}

	/**
	 * Returns the equivalence class of linkables the specified one belongs/must
	 * belong to.
	 */
	private EquivalenceClass findRelation(NamedItem linkable)
	{
		// options with index 1 are grouped by equal values, others share the frame's default class
		if (linkable.getSchemeFactory().getDirection() == 1)
			return findRelationByView(linkable);
		return findDefaultRelation(linkable);
	}

	/**
	 * Returns the equivalence class holding a linkable of the same frame with an
	 * equal value, or a new class if there is none.
	 */
	private EquivalenceClass findRelationByView(NamedItem linkable)
	{
		// Scans every element of every class. Only items in the same frame count, and the first
		// with an equal value decides. getValue() must not return null.
		EquivalenceRelation relationClass = getRelationClass(linkable.getSchemeFactory());
		InternalFrame frame = linkable.getEditor().getFrame();
		Object value = linkable.getValue();

		for (Iterator ic = relationClass.iterateClasses(); ic.hasNext();) {
			EquivalenceClass equivalenceClass = (EquivalenceClass)ic.next();
			for (Iterator ie = equivalenceClass.iterateElements(); ie.hasNext();) {
				NamedItem item = (NamedItem)ie.next();
				if (item.getEditor().getFrame() == frame && item.getValue().equals(value))
					return equivalenceClass;
			}
		}

		// With no match the item gets a new unnamed class of its own.
		return relationClass.addClass((String)null);
	}

	/**
	 * Returns the default equivalence class of the linkable's frame, creating it
	 * if needed.
	 */
	private EquivalenceClass findDefaultRelation(NamedItem linkable)
	{
		PositionDescriptor descriptor = linkable.getSchemeFactory();
		String relationName = descriptor.getName();
		InternalFrame frame = linkable.getEditor().getFrame();
		// There is one default class per option name and frame, created on first use.
		EquivalenceClass classById = getRelation(relationName, frame);

		if (classById == null) {
			classById = getRelationClass(descriptor).addClass(defaultRelationName(frame));
			putRelation(relationName, frame, classById);
		}
		return classById;
	}

	/**
	 * Returns the equivalence relation named by the specified descriptor, creating
	 * it if needed.
	 */
	private EquivalenceRelation getRelationClass(PositionDescriptor descriptor)
	{
		String name = descriptor.getName();
		EquivalenceRelation relationClass = (EquivalenceRelation)classesByName.get(name);

		// The first use of an option name creates its relation, attaches RelationListener and
		// announces it with RELATION_CHANGED.
		if (relationClass == null) {
			relationClass = new LinkableClass(descriptor);
			relationClass.addListener(relationListener);
			classesByName.put(name, relationClass);
			relationManager.fireEvent(
				EquivalenceRelationEvent.RELATION_CHANGED, relationClass, null, null);
		}
		return relationClass;
	}

	private String defaultRelationName(InternalFrame frame)
	{
		// E.g. frame "Signal 1" gives "Signal 1 Default".
		return frame.getName() + " Default";
	}

	private EquivalenceClass getRelation(String name, InternalFrame frame)
	{
		Map map = (Map)framesByName.get(name);

		if (map == null)
			return null;
		return (EquivalenceClass)map.get(frame);
	}

	private void putRelation(String name, InternalFrame frame, EquivalenceClass relation)
	{
		Map map = (Map)framesByName.get(name);

		if (map == null) {
			map = new HashMap();
			framesByName.put(name, map);
		}
		map.put(frame, relation);
	}

	/**
	 * Removes the specified class from the default classes of the relation with
	 * the specified name.
	 */
	void removeRelation(String name, EquivalenceClass relation)
	{
		Map map = (Map)framesByName.get(name);

		// Unknown classes return early. Only the first frame mapped to the class is removed.
		if (map == null || !map.containsValue(relation))
			return;
		for (Iterator i = map.keySet().iterator(); i.hasNext();)
			if (map.get(i.next()) == relation) {
				i.remove();
				break;
			}
		// Empty inner maps are dropped, so framesByName holds only names that still have default
		// classes.
		if (map.isEmpty())
			framesByName.remove(name);
	}
	/**
	 * Detaches all items from the corresponding relations.
	 */
	private void unlinkAll(BaseView view)
	{
		NamedItem[] linkables = view.getLinkables();

		for (int i = 0; i != linkables.length; i++) {
			NamedItem item = linkables[i];
			// RelationListener.elementRemoved then drops any class left empty.
			item.getEquivalenceClass().removeElement(item);
		}
	}

	/**
	 *  Invoked when an internal frame is activated.
	 */
	public void internalFrameActivated(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked when an internal frame is de-activated.
	 */
	public void internalFrameDeactivated(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked when an internal frame is iconified.
	 */
	public void internalFrameIconified(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked when an internal frame is de-iconified.
	 */
	public void internalFrameDeiconified(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked the first time an internal frame is made visible.
	 */
	public void internalFrameOpened(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked when user attempts to close an internal frame.
	 */
	public void internalFrameClosing(InternalFrameEvent e)
	{
	}

	/**
	 *  Invoked after an internal frame has been closed.
	 */
	public void internalFrameClosed(InternalFrameEvent e)
	{
		// Every view of the closed frame is unlinked.
		BaseView[] views = ((InternalFrame)e.getSource()).getViews();

		for (int i = 0; i != views.length; i++)
			unlinkAll(views[i]);
	}

	/**
	 * Links all items of the source view.
	 */
	public void onViewAttached(ViewEvent event)
	{
		linkAll((BaseView)event.getSource());
	}

	/**
	 * Unlinks all items of the source view.
	 */
	public void onViewDetached(ViewEvent event)
	{
		unlinkAll((BaseView)event.getSource());
	}

	public void onViewResized(ViewEvent event)
	{
	}

	public void onViewMoved(ViewEvent event)
	{
	}

	public void onViewRepainted(ViewEvent event)
	{
	}

	public void onViewScrolled(ViewEvent event)
	{
	}

	public void onViewClosed(ViewEvent event)
	{
	}

	/**
	* Restores state of the linkages from the specified object replacing original views and frames
	* with appropriate ones obtained from the specified maps.
	*/
	public void restoreState(Serializable state, Map viewMap, Map frameMap, boolean absolute)
	{
		// Expects a RelationStates. With absolute set, saved class counters and class names are
		// also restored.
		RelationStates states = (RelationStates)state;

		for (int i = 0; i < states.relationStates.size(); i++)
			restoreRelation((TypeLinkState)states.relationStates.get(i),
				viewMap, frameMap, absolute);
	}

	/**
	 * Restores state of a linkage defined by the specified property name from the
	 * specified object replacing original views and frames with appropriate ones obtained
	 * from the specified maps.
	 */
	private void restoreRelation(Serializable state, Map viewMap, Map frameMap,
		boolean absolute)
	{
		TypeLinkState linkState = (TypeLinkState)state;

		// Only relations already created by linked views are restored; unknown names are skipped.
		LinkableClass linkable = (LinkableClass)classesByName.get(linkState.typeName);
		if (linkable == null)
			return;

		// The group counter is reset to the saved nextClassId only on an absolute restore.
		if (absolute)
			linkable.setGroupCounter(linkState.nextClassId);

		for (int i = 0; i < linkState.classStates.size(); i++)
			restoreClass((ClassLinkState)linkState.classStates.get(i),
				linkable, viewMap, frameMap, absolute);
	}

	/**
	 * Restores state of an equivalence class from the specified object replacing original
	 * views and frames with appropriate ones obtained from the specified maps.
	 */
	private void restoreClass(Serializable state, LinkableClass linkable, Map viewMap,
		Map frameMap, boolean absolute)
	{
		ClassLinkState classState = (ClassLinkState)state;

		// Saved classes with no linkables are skipped.
		if (classState.linkableStates.size() > 0)
			if (classState.defaultClass)
				restoreDefaultClass(classState, linkable, viewMap, frameMap);
			else
				restoreLinkedClass(classState, linkable, viewMap, frameMap, absolute);
	}

	private void restoreDefaultClass(Serializable state, LinkableClass linkable, Map viewMap,
		Map frameMap)
	{
		ClassLinkState classState = (ClassLinkState)state;
		String name = linkable.getOption().getName();
		// Frames and views are looked up by saved serial number as a Long. A frame missing from
		// frameMap skips the whole class.
		SignalFrame frame = (SignalFrame)frameMap.get(new Long(classState.frameSerialNumberIfDefault));
		if (frame == null)
			return;
		EquivalenceClass defaultClass = getRelation(name, frame);
		if (defaultClass == null) {
			defaultClass = linkable.addClass(defaultRelationName(frame));
			putRelation(name, frame, defaultClass);
		}

		for (int i = 0; i < classState.linkableStates.size(); i++) {
			ViewLinkState linkableState = (ViewLinkState)classState.linkableStates.get(i);
			SignalView viewState = (SignalView)viewMap.get(new Long(linkableState.viewSerialNumber));
			// Views missing from viewMap are skipped one by one, unlike in restoreLinkedClass.
			if (viewState == null)
				continue;
			NamedItem item = viewState.getLinkable(name);
			EquivalenceClass relation = item.getEquivalenceClass();
			// Items already in the default class are left alone.
			if (relation != defaultClass) {
				relation.removeElement(item);
				defaultClass.addElement(item);
			}
		}
	}

	private void restoreLinkedClass(Serializable state, LinkableClass linkable, Map viewMap,
		Map frameMap, boolean absolute)
	{
		ClassLinkState classState = (ClassLinkState)state;
		String name = linkable.getOption().getName();
		EquivalenceClass restoredClass = null;

		for (int i = 0; i < classState.linkableStates.size(); i++) {
			ViewLinkState linkableState = (ViewLinkState)classState.linkableStates.get(i);
			SignalView viewState = (SignalView)viewMap.get(new Long(linkableState.viewSerialNumber));
			// A missing view or item stops this class, but items moved before that stay in the new
			// class.
			if (viewState == null) {
				System.out.println("Couldn't find view to restore linkage");
				return;
			}
			NamedItem item = viewState.getLinkable(name);
			if (item == null) {
				System.out.println("Couldn't find linkable to restore linkage");
				return;
			}
			// The first item is moved with moveElement, keeping the saved class name only when
			// absolute. Later items join the class it returns.
			if (restoredClass == null) {
				item.getEquivalenceClass();
				restoredClass = linkable.moveElement(item, absolute ? classState.className : null);
			} else {
				item.getEquivalenceClass().removeElement(item);
				restoredClass.addElement(item);
			}
		}
	}
}
