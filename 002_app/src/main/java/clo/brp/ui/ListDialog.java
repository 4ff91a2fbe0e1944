/*
 * Shows a modal single-selection list of the given items and, when the dialog's input is
 * validated, passes the selected item to each registered listener.
 */
package clo.brp.ui;

import app.raven.ui.SignalListener;

import java.awt.Frame;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ListDialog extends BasicDialog {
	private JList list;

	public ListDialog(Frame parent, String title, Object items[]) {
		super(parent, 33, true, true);

		setTitle(title);
		setModal(true);
		list = new JList(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new JScrollPane(list));
		listeners2 = new HashSet<SignalListener>();
		pack();
		// Short items can pack narrow, so the width is raised to at least 200 pixels.
		if (getWidth() < 200) {
			setSize(200, getHeight());
		}
	}

	protected boolean validateInput() {
		Object selectedValue = list.getSelectedValue();

		// With nothing selected no listener is told, yet true is still returned.
		if (selectedValue != null) {
			notifyListeners(selectedValue);
		}
		return true;
	}

	/**
	 * A HashSet: adding the same listener twice registers it once, and calls come in no set order.
	 */
	private Set<SignalListener> listeners2;

	public void addListener(final SignalListener listener) {
		listeners2.add(listener);
	}

	public void notifyListeners(final Object value) {
		final Set<SignalListener> listeners = listeners2;

		for (final SignalListener l : listeners) {
			l.accept(value);
		}
	}
}
