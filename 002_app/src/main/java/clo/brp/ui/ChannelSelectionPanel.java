/*
 * Shows one checkbox per channel in a grid and reports selection changes to ChangeListeners
 * through a single ChangeSupport. Setting the channel count rebuilds every checkbox (all
 * selected), lays the panel out again and fires a change. Bulk updates raise the updating flag
 * while they change checkboxes, and the per-checkbox listeners skip firing while it is set, so
 * each bulk update ends with one event of its own.
 */
package clo.brp.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import app.event.ChangeSource;
import app.event.ChangeSupport;

/**
 * ChannelSelectionPanel displays a grid of checkboxes for selecting channels.
 * If the channel count is two then the channels are identified by the string
 * <code>"Left"</code> and <code>"Right"</code>
 * If the channel count is >= 3 then the user can click an <code>"All"</code> 
 * or <code>"None"</code> button for convenience.
 */
public class ChannelSelectionPanel extends JPanel implements ChangeSource {
	
	private int channelCount;

	private int maxColumns = 4;

	private JCheckBox[] checkBoxes;

	private ChangeSupport changeSupport = new ChangeSupport(this);

	private boolean updating;
	
	/** 
	 * Creates a ChannelSelectionPanel with a visible channel count of one.
	 */
	public ChannelSelectionPanel() {
		// The default panel has one checkbox labelled "1".
		this(1);
	}
	
	/** Creates a ChannelSelectionPanel with the specified channel count. */
	public ChannelSelectionPanel(int channelCount) {
		this.setChannelCount(channelCount);
	}
	
	public int getChannelCount() { return channelCount; }

	/**
	 * Rebuilding discards the previous selection: every new checkbox starts selected.
	 */
	public void setChannelCount(int numChannels) {
		this.channelCount = numChannels;
		buildCheckBoxes();
		layoutPanel();
		changeSupport.fireStateChanged();
	}
		
	private void buildCheckBoxes() {
		checkBoxes = new JCheckBox[channelCount];
		// Exactly two channels get "Left" and "Right"; any other count gets 1-based numbers, so
		// three channels read "1", "2", "3".
		if (channelCount == 2) {
			checkBoxes[0] = new JCheckBox("Left", true);
			checkBoxes[1] = new JCheckBox("Right", true);
		} else {
			for (int i = 0; i != channelCount; i++) {
				String name = "" + (i + 1);
				checkBoxes[i] = new JCheckBox(name, true);
			}
		}
		for (int i = 0; i != channelCount; i++) {
			checkBoxes[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reached through package-private accessors because this is an anonymous inner
					// listener.
					if (!isUpdating()) {
						getChangeSupport().fireStateChanged();
					}
				}
			});
		}
	}
	
	private void layoutPanel() {
		// Clears the old grid and any All/None buttons so that repeated calls from setChannelCount
		// do not stack layouts.
		removeAll();
		
		// At most maxColumns per row. For example, 6 channels give min(6, 4) = 4 columns and
		// ceil(6 / 4) = 2 rows, and 3 channels give 3 columns and 1 row.
		int columnCount                   = Math.min(channelCount, maxColumns);
		int rowCount                      = (int) Math.ceil((double) channelCount / columnCount);
		GridLayout layout        = new GridLayout(rowCount, columnCount);
		JPanel panel             = new JPanel(layout);
		for (int i = 0; i != channelCount; i++) {
			panel.add(checkBoxes[i]);
		}
		add(panel);
		// All/None appear only for three or more channels.
		if (channelCount > 2) {
			JButton all = new JButton("All");
			all.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applySelectAll(true);
				}
			});
			JButton none = new JButton("None");
			none.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applySelectAll(false);
				}
			});
			Box b = Box.createHorizontalBox();
			b.add(all);
			b.add(Box.createHorizontalStrut(5));
			b.add(none);
			add(b);
		}
		revalidate();
	}
	
	private void setAllSelected(boolean selected) {
		updating = true;
		for (int i = 0; i != channelCount; i++) {
			checkBoxes[i].setSelected(selected);
		}
		updating = false;
		changeSupport.fireStateChanged();
	}
	
	public int getSelectedCount() {
		int selected = 0;
		for (int i = 0; i != channelCount; i++) {
			if (checkBoxes[i].isSelected()) 
				selected++;
		}
		return selected;
	}
	
	public int[] getSelectedChannels() {
		// The result holds zero-based channel indexes in ascending order, sized by a first
		// counting pass.
		int[] selected = new int[getSelectedCount()];
		int pos = 0;
		for (int i = 0; i != channelCount; i++) {
			if (checkBoxes[i].isSelected())
				selected[pos++] = i;
		}
		return selected;
	}
	
	public void setSelectedChannels(int[] selected) {
		// Every index is checked before any checkbox is touched, so a bad entry throws and leaves
		// the selection unchanged.
		for (int i = 0; i != selected.length; i++) {
			if (selected[i] < 0 || selected[i] >= channelCount) 
				throw new IllegalArgumentException("Channel number " + selected[i] + " out of range 0.." + (channelCount - 1) + ".");
		}
		updating = true;
		// Everything is deselected first, so channels not listed end up off; an empty array clears
		// all, and duplicates are harmless.
		for (int i = 0; i != channelCount; i++) {
			checkBoxes[i].setSelected(false);
		}
		for (int i = 0; i != selected.length; i++) {
			checkBoxes[selected[i]].setSelected(true);
		}
		updating = false;
		changeSupport.fireStateChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		changeSupport.addChangeListener(listener);
	}

	boolean isUpdating() {
		return updating;
	}

	ChangeSupport getChangeSupport() {
		return changeSupport;
	}

	void applySelectAll(boolean flag) {
		setAllSelected(flag);
	}
}
