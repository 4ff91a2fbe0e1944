/*
 * Singleton dialog that keeps a byte budget for sound buffers and shows JVM heap figures beside a
 * tree of memory allocations. signalOpened, signalClosed and a shared SignalListener adjust the
 * static availableMemory total, using signalAllocations to remember each open signal's last
 * charged size. hasAvailableMemory and pagingConfiguration compare against an 11,520,000-byte
 * limit. TaskObserver callbacks add, update and remove MemoryAllocation entries in the tree model
 * and post refreshTask to the event thread. While the dialog is visible a repeating task refreshes
 * the heap fields, and the Remove button deallocates the selected entry.
 */
package app.util;

import app.event.TaskObserver;
import app.raven.Application;
import app.raven.Preferences;
import app.raven.ui.PagingConfiguration;
import app.signal.Signal;
import app.signal.SignalListener;
import clo.brp.ui.BasicDialog;
import clo.brp.ui.GridConstraintsFactory;
import clo.brp.ui.MaximumHeapSizeConfigurationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

/** 
 * MemoryManager keeps track of the memory available for sounds.
 * It records all openings and closings of sounds and shows the
 * current memory usage in a dialog.
 */
public class MemoryManager extends BasicDialog implements TaskObserver
{
	private static MemoryManager instance;
	/**
	 * Read only when getInstance first builds the dialog, so setParentFrame has no effect once the
	 * instance exists.
	 */
	private static Frame parentFrame;

	/**
	* Sets the parent frame of the single instance of
	* the MemoryManager
	*/
	public static void setParentFrame( Frame newParentFrame )
	{
		// On Mac OS the dialog is built without an owner frame.
		if (Application.isMacOs())
			parentFrame = null;
		else
			parentFrame = newParentFrame;
	}

	/**
	* Returns the one and only instance of MemoryManager
	*/
	public static MemoryManager getInstance()
	{
		// Created lazily on the first call with whatever parentFrame holds at that moment; later
		// calls return the same object.
		if (instance == null)
		{
			instance = new MemoryManager(parentFrame);
		}
		return instance;
	}
	
	private MemoryManager(Frame parent)
	{
		super(parent, 16, true, true, new JButton("Remove"));
		setTitle("Memory Manager");

		// The budget is half of what remains after reserving 50 MB of the maximum heap. With a 512
		// MB maximum, (536,870,912 - 52,428,800) / 2 = 242,221,056 bytes. It is assigned to the
		// static field, so constructing the instance resets the budget.
		availableMemory = (HeapSizeManager.getMaxMemory() - (50 * 1024 * 1024)) / 2;

		signalListener = new SignalListener()
		{
			public void signalChanged(Signal signal)
			{
				adjustMemoryTally(signal);
			}

			private void adjustMemoryTally(Signal signal)
			{
				// Refunds the size charged last time, charges the new buffer size and records it,
				// so the total reflects only the current size. A signal growing from 1,000,000 to
				// 3,000,000 bytes lowers availableMemory by 2,000,000. This relies on signalOpened
				// having stored an entry before registering the listener.
				addAvailableMemory(((Integer)getSignalAllocations(MemoryManager.this).get(signal)).intValue());
				int newBufferSize = signal.getAllocatedBufferSize();
				subtractAvailableMemory(newBufferSize);
				getSignalAllocations(MemoryManager.this).put(signal, new Integer(newBufferSize));

				// Mark signals whose buffer exceeds the memory cap
				if (newBufferSize > 11520000L)
				{
					signal.setMemoryCapReached(true);
				}
				else
				{
					signal.setMemoryCapReached(false);
				}
				System.out.println(new StringBuffer().append("adjustMemoryTally::sAvailableSoundMemory: ").append(getAvailableMemory()).toString());
			}
		};

		signalAllocations = new Hashtable();
		System.out.println(new StringBuffer().append("available memory: ").append(availableMemory).toString());
		MaximumHeapSizeConfigurationDialog.recreate(this);
		treeModel = new MemoryTreeModel();
		JTreeTable treeTable = new JTreeTable(treeModel);
		
		//
		// we aren't showing the root
		//
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);

		//
		// set up custom cell renderers
		//
		treeTable.getTree().setCellRenderer(new MemoryManager$MemoryTreeCellRenderer(this));
		JTableHeader header = treeTable.getTableHeader();
		header.setReorderingAllowed(false);
		// For each column, -1 from getMaxWidth or getMinWidth keeps the table's default width. A
		// renderer is registered by column class, so it applies to every column of that class.
		for (int c=0; c < treeModel.getColumnCount(); c++)
		{
			TableColumn tc = treeTable.getColumn(treeModel.getColumnName(c));
			int max = treeModel.getMaxWidth(c);
			if (-1 != max) tc.setMaxWidth(max);

			int min = treeModel.getMinWidth(c);
			if (-1 != min) tc.setMinWidth(min);

			TableCellRenderer tcr = treeModel.getRenderer(c);
			if (null != tcr)
			{
				treeTable.setDefaultRenderer(treeModel.getColumnClass(c), tcr);
			}
		}
		// The Remove button was passed to the superclass constructor as its extra component. It
		// stays disabled until the selection listener sees an allocated item.
		removeButton = (JButton)extraComponent;
		removeButton.setEnabled(false);
		removeButton.setToolTipText("Remove the highlighted window component");
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (selectedItem != null)
				{
					// The removal runs later on the event thread and re-checks the button, since
					// the selection may have changed by then. It clears the selection first and
					// deallocates only when the tree model still holds a node for the item, then
					// collects garbage and refreshes the fields.
					Runnable doRemove = new Runnable()
					{
						public void run()
						{
							JButton removeButton = getRemoveButton(MemoryManager.this);
							if (removeButton.isEnabled())
							{
								MemoryAllocation item = getSelectedItem(MemoryManager.this);
								resetSelection(MemoryManager.this);
								MemoryTreeNode node = getTreeModel(MemoryManager.this).getNode(item);
								if (node != null)
								{
									item.deallocate2();
									updateFields(MemoryManager.this);
								}
							}
						}
					};
					SwingUtilities.invokeLater(doRemove);
				}
			}
		});
		//
		// set up selection listener...
		//
		treeTable.addTreeSelectionListener( new TreeSelectionListener()
		{
			// No path, or a node without an allocation, leaves nothing selected and disables
			// Remove; so does an allocation that nothing can free, such as a window's buffers.
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = e.getNewLeadSelectionPath();
				
				MemoryAllocation selected = null;
				MemoryTreeNode node = null;
				
				if (path != null)
				{
					node = (MemoryTreeNode)path.getLastPathComponent();
					if (node != null)
						selected = (MemoryAllocation)node.getAllocation();
				}
				setSelectedItem(MemoryManager.this, selected);
				removeButton.setEnabled(selected != null && selected.isAllocated());
			}
		});

		updateTask = new Runnable()
		{
			public void run()
			{
				updateMemoryFields();
			}
		};

		// Driven only by setVisible, which starts it when the dialog is shown and stops it when
		// the dialog is hidden.
		updateTimer = new RepeatingTask(1.0, updateTask);

		Container c = getContentPane();

		JPanel memoryTools = new JPanel();
		memoryTools.setLayout(new BorderLayout());

		// Fills the heap fields once so they hold values before the first show.
		updateMemoryFields();
		maxHeapField.setEditable(false);
		maxHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		currentHeapField.setEditable(false);
		currentHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		usedMemoryField.setEditable(false);
		usedMemoryField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		availableMemoryField.setEditable(false);
		availableMemoryField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		reclaimButton.setToolTipText("Reclaim unused memory");
		reclaimButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				gcAndUpdate();
			}
		});
		
		configureButton.setToolTipText("Configure maximum heap size");
		configureButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A positive result from the heap-size dialog triggers a collection and refresh;
				// zero or a negative value leaves the display as it is.
				int maxHeapSize = MaximumHeapSizeConfigurationDialog.getInstance().configureHeapSize(MemoryManager.this);
				if (maxHeapSize > 0)
				{
					gcAndUpdate();
				}
			}
		});
		
		JPanel memStats = new JPanel();
		memStats.setLayout(new GridBagLayout());
		GridConstraintsFactory gcf = new GridConstraintsFactory();
		
		// Each statistic shares a first grid index across its caption, value field and MB label,
		// plus a button for maximum heap and available memory.
		memStats.add(new JLabel("Maximum Heap Size:"), gcf.getCellConstraints(0,0));
		memStats.add(maxHeapField, gcf.getCellConstraints(0,1));
		memStats.add(new JLabel("MB"), gcf.getCellConstraints(0,2));
		memStats.add(configureButton, gcf.getCellConstraints(0,3));
		
		memStats.add(new JLabel("Current Heap Size:"), gcf.getCellConstraints(1,0));
		memStats.add(currentHeapField, gcf.getCellConstraints(1,1));
		memStats.add(new JLabel("MB"), gcf.getCellConstraints(1,2));
		
		memStats.add(new JLabel("Memory Used:"), gcf.getCellConstraints(2,0));
		memStats.add(usedMemoryField, gcf.getCellConstraints(2,1));
		memStats.add(new JLabel("MB"), gcf.getCellConstraints(2,2));
		
		memStats.add(new JLabel("Memory Available:"), gcf.getCellConstraints(3,0));
		memStats.add(availableMemoryField, gcf.getCellConstraints(3,1));
		memStats.add(new JLabel("MB"), gcf.getCellConstraints(3,2));
		memStats.add(reclaimButton, gcf.getCellConstraints(3,3));
		
		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.setPreferredSize(new Dimension(350, 150));
		scrollPane.getViewport().setBackground(Color.white);

		memoryTools.add(scrollPane, BorderLayout.CENTER);
		memoryTools.add(memStats, BorderLayout.NORTH);
		
		c.add(memoryTools, BorderLayout.CENTER);
		pack();
	}
	
	/**
	 * True only when more than 11,520,000 bytes of budget remain. A budget of 12,000,000 leaves
	 * 480,000 and gives true, while exactly 11,520,000 gives false.
	 */
	public boolean hasAvailableMemory()
	{
		return (availableMemory-11520000) > 0;
	}
	
	/**
	 * Returns null when 4 * frameLength fits within 11,520,000, meaning no paging. Otherwise the
	 * first argument is 11,520,000 / (4 * sampleRate), truncated: 44,100 Hz with 3,000,000 frames
	 * gives 11,520,000 / 176,400 = 65. Exactly 2,880,000 frames still returns null.
	 */
	public static PagingConfiguration pagingConfiguration(float sampleRate, float frameLength)
	{
		if (4*frameLength <=  11520000)
			return null;
		else
			return new PagingConfiguration((int)  (11520000 / (4*sampleRate)), 
											90.0, 
											10.0);
	}

	public static PagingConfiguration pagingConfigurationFor(AudioFileFormat format)
	{
		// getFrameLength returns AudioSystem.NOT_SPECIFIED (-1) for an unknown length, which
		// passes the size test and yields null.
		return pagingConfiguration(format.getFormat().getSampleRate(), format.getFrameLength());
	}
	
	/**
	 * Charges the signal's current buffer size and records it before registering the listener, so
	 * adjustMemoryTally finds an entry. A second call for the same signal charges again while the
	 * table keeps only one entry.
	 */
	public void signalOpened(Signal signal)
	{
		int allocatedBufferSize = signal.getAllocatedBufferSize();
		System.out.println(new StringBuffer().append("openedSignal::allocatedBufferSize: ").append(allocatedBufferSize).toString());
		availableMemory -= allocatedBufferSize;
		signalAllocations.put(signal, new Integer(allocatedBufferSize));
		signal.addSignalChangeListener(signalListener);
		System.out.println(new StringBuffer().append("openedSignal::sAvailableSoundMemory: ").append(availableMemory).toString());
	}

	public void signalClosed(Signal signal)
	{
		// Signals never opened here, or already closed, are ignored, so a second close changes
		// nothing.
		if (!signalAllocations.containsKey(signal))
		{
			return;
		}
		signal.removeSignalChangeListener(signalListener);
		int bufferSize = ((Integer)signalAllocations.remove(signal)).intValue();
		availableMemory += bufferSize;
		System.out.println(new StringBuffer().append("closedSignal::sAvailableSoundMemory: ").append(availableMemory).toString());
	}

	/**
	 * Each figure is converted to MB before subtracting, so used memory is the difference of
	 * converted values: 128 MB total and 40 MB free show 88. The Memory Available field shows the
	 * JVM's free heap, not the availableMemory budget.
	 */
	public void updateMemoryFields()
	{
		Runtime rt = Runtime.getRuntime();
		
		long maxMemory = HeapSizeManager.bytesToMb(HeapSizeManager.getMaxMemory());
		long curMemory = HeapSizeManager.bytesToMb(rt.totalMemory());
		long freeMemory = HeapSizeManager.bytesToMb(rt.freeMemory());
		long usedMemory = curMemory - freeMemory;
		
		String maxMemString = TextFormat.formatGrouped(maxMemory, ',');
		String curMemString = TextFormat.formatGrouped(curMemory, ',');
		String useMemString = TextFormat.formatGrouped(usedMemory, ',');
		String freeMemString = TextFormat.formatGrouped(freeMemory, ',');
		
		maxHeapField.setText(maxMemString);
		currentHeapField.setText(curMemString);
		usedMemoryField.setText(useMemString);
		availableMemoryField.setText(freeMemString);
	}
	
	/**
	 * Showing forces a collection and refresh, then starts the timer if it is idle; hiding stops
	 * it. The timer is changed before super.setVisible runs.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			gcAndUpdate();
			if (!updateTimer.isRunning())
			{
				updateTimer.start();
			}
		}
		else if (updateTimer.isRunning())
		{
			updateTimer.stop();
		}
		super.setVisible(b);
	}
	
	private void gcAndUpdate()
	{
		Runtime.getRuntime().gc();
		updateMemoryFields();
	}
	
	/**
	 * The model changes on the calling thread, while the structure-change notice is posted to the
	 * event thread through refreshTask.
	 */
	public void taskStarted(MemoryAllocation task)
	{
		treeModel.addAllocation(task);
		SwingUtilities.invokeLater(refreshTask);
		updateMemoryFields();
	}
	
	public void taskFinished(MemoryAllocation task)
	{
		// refreshTask is posted whichever branch runs; the allocation is then removed from the
		// model and the fields refreshed.
		if (selectedItem == task)
		{
			SwingUtilities.invokeLater(refreshTask);
		}
		else
		{
			SwingUtilities.invokeLater(refreshTask);
		}

		treeModel.removeAllocation(task);
		updateMemoryFields();
	}
	
	public void taskProgress(MemoryAllocation task, int newProgress)
	{
		treeModel.updateAllocation(task, newProgress);
		SwingUtilities.invokeLater(refreshTask);
		updateMemoryFields();
	}
	
	private void clearSelection()
	{
		selectedItem = null;
		removeButton.setEnabled(false);
	}

	/**
	 * Static, so it works without the singleton; the message appears in a GenericMessageDialog.
	 */
	public static void showOpenDeniedDialog(Frame frame, String windowCaption)
	{
		String errorText = new StringBuffer()
			.append("Unable to open ").append(windowCaption)
			.append(" because doing so would exceed safe\n")
			.append("operating memory limits. Try closing other sound windows to free up\n")
			.append("more memory.").toString();

		GenericMessageDialog dlg = new GenericMessageDialog(frame, "Memory Usage Too High", errorText);

		dlg.show();
	}
	
	/**
	 * Collects garbage first, and getInstance creates the manager if needed. When the manager is
	 * already visible only an error message appears. Otherwise a Yes/No prompt offers to open the
	 * manager, and Yes shows it.
	 */
	public static void showAllocationFailedDialog(Component c, String userMessage)
	{
		Runtime.getRuntime().gc();
		if (MemoryManager.getInstance().isVisible())
		{
			javax.swing.JOptionPane.showMessageDialog(c, 
				userMessage,
				"Memory allocation failed", 
				javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			int response = JOptionPane.showConfirmDialog(c, 
					new StringBuffer().append(userMessage)
						.append("\n\nWould you like to open the Memory Manager\n")
						.append("to view and manage your memory usage?")
						.toString(), 
					 "Memory allocation failed", 
					 JOptionPane.YES_NO_OPTION, 
					 JOptionPane.ERROR_MESSAGE);
			if (JOptionPane.YES_OPTION == response)
			{
				MemoryManager mm = MemoryManager.getInstance();
				mm.setVisible(true);
			}
		}
	}
	
	/**
	 * Static and shared across this class, read and changed through the static accessors below.
	 * Nothing stops it from going negative when charges exceed the budget.
	 */
	private static long availableMemory = 0;
	private MemoryTreeModel treeModel;
	private JTextField maxHeapField = new JTextField(10);
	private JTextField currentHeapField = new JTextField(10);
	private JTextField usedMemoryField = new JTextField(10);
	private JTextField availableMemoryField = new JTextField(10);
	private JButton configureButton = new JButton("Configure...");
	private JButton reclaimButton = new JButton("Reclaim");
	private JButton removeButton;
	private PeriodicTimer updateTimer;
	private Runnable updateTask;
	/**
	 * Allocation chosen in the tree, or null; Remove acts on it.
	 */
	private MemoryAllocation selectedItem;

	public static void showPagingAlert(Frame parent)
	{
		// Defaults to true, so the alert shows until the dialog's checkbox stores false.
		if (Preferences.getBoolean("dialogs.show.pagingAlert", true))
		{
			MemoryManager$PagingAlertDialog dialog = new MemoryManager$PagingAlertDialog(parent);
			dialog.setVisible(true);
		}
	}

	/**
	 * Blocks while the modal dialog is open. Afterwards the manager is shown whenever the checkbox
	 * stayed checked, whatever the answer. The return value is 0 for an accepted dialog and 1
	 * otherwise.
	 */
	public int showMemoryErrorDialog(Frame parent, String message)
	{
		Runtime.getRuntime().gc();
		MemoryManager$MemoryErrorConfirmDialog dialog = new MemoryManager$MemoryErrorConfirmDialog(this, parent, message);
		dialog.setVisible(true);
		if (dialog.isShowManagerSelected())
		{
			MemoryManager.getInstance().setVisible(true);
		}
		return dialog.getChoice();
	}

	/**
	 * Plain message dialog that puts the text in a single JLabel after leading spaces.
	 */
	static class GenericMessageDialog extends BasicDialog
	{
		GenericMessageDialog(Frame parent, String caption, String msg)
		{
			super(parent, 1, true, true, null);
			setTitle(caption);

			Container c = getContentPane();
			JLabel textArea = new JLabel(new StringBuffer().append("\n").append("    ").append(msg).append("\n\n").toString());
			JPanel p = new JPanel();
			p.add(textArea);
			c.add(p, BorderLayout.CENTER);
			pack();
		}
	}
	
	private SignalListener signalListener;
	private Hashtable signalAllocations;

	/**
	 * Posted with invokeLater by the task callbacks, so tree listeners are notified on the event
	 * thread.
	 */
	private Runnable refreshTask = new Runnable()
	{
		public void run()
		{
			// Notify listeners of the tree model that its structure changed.
			treeModel.fireTreeStructureChanged();
		}
	};
	
	/**
	 * These static accessors let the anonymous listeners above read and change the private state.
	 * The add and subtract accessors return the new budget total.
	 */
	static MemoryAllocation getSelectedItem(MemoryManager x0)
	{
		return x0.selectedItem;
	}
	
	static void resetSelection(MemoryManager x0)
	{
		x0.clearSelection();
	}
	
	static void updateFields(MemoryManager x0)
	{
		x0.gcAndUpdate();
	}
	
	static MemoryAllocation setSelectedItem(MemoryManager x0,MemoryAllocation x1)
	{
		return x0.selectedItem = x1;
	}
	
	static MemoryTreeModel getTreeModel(MemoryManager x0)
	{
		return x0.treeModel;
	}
	
	static JButton getRemoveButton(MemoryManager x0)
	{
		return x0.removeButton;
	}
	
	static Hashtable getSignalAllocations(MemoryManager x0)
	{
		return x0.signalAllocations;
	}
	
	static long addAvailableMemory(long x0)
	{
		return availableMemory += x0;
	}
	
	static long subtractAvailableMemory(long x0)
	{
		return availableMemory -= x0;
	}
	
	static long getAvailableMemory()
	{
		return availableMemory;
	}
}
