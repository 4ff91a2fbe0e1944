/*
 * Tracks the memory charged to open signals and shows it in a singleton dialog with a tree table
 * of items and live heap figures. signalOpened and signalClosed charge and refund each signal's
 * buffer size against the static availableSoundMemory pool and record it in allocations, and
 * SignalMemoryTally re-charges a signal whenever it changes. ModelListener callbacks keep the tree
 * model in step and queue a selection reset, while TreeSelectionHandler and RemoveAction share
 * selectedItem. A PeriodicTimer refreshes the heap fields once a second, but only while the dialog
 * is visible.
 */
package audio.util;

import clo.brp.event.ModelListener;
import app.raven.AppState;
import app.raven.Application;
import clo.brp.raven.ui.PagingConfiguration;
import audio.signal.Signal;
import clo.brp.ui.BasicDialog;
import clo.brp.ui.GridBagHelper;
import clo.brp.ui.MaximumHeapSizeConfigurationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MemoryManager extends BasicDialog
	implements
		ModelListener {

	/**
	 * Bytes left for sound buffers, shared with SignalMemoryTally. It is set when the singleton is
	 * built and can go negative, because charges are never checked against it.
	 */
	static long availableSoundMemory = 0;

	private static MemoryManager instance;
	/**
	 * Takes effect only if set before the first getInstance call.
	 */
	private static Frame parentFrame;

	private SignalMemoryTally signalListener;
	MemoryTreeModel treeModel;
	/**
	 * Maps each open Signal to the Integer byte count last charged against availableSoundMemory,
	 * so a refund returns exactly what was last taken.
	 */
	Hashtable allocations; // Signal->allocation

	private JTextField maxHeapField = new JTextField(10);
	private JTextField currentHeapField = new JTextField(10);
	private JTextField usedMemoryField = new JTextField(10);
	private JTextField availableMemoryField = new JTextField(10);
	private JButton configureButton = new JButton("Configure...");
	private JButton reclaimButton = new JButton("Reclaim");
	/**
	 * Enabled only by TreeSelectionHandler while a removable item is selected.
	 */
	JButton removeButton;

	private Task refreshTimer;

	private Runnable refreshTask;

	/**
	 * Runs clearSelection; each tree change queues it on the event thread, so nothing is selected
	 * afterwards.
	 */
	private Runnable refreshRunnable = new ClearSelectionRunnable(this);

	/**
	 * The item the Remove button acts on; TreeSelectionHandler writes it and clearSelection resets
	 * it to null.
	 */
	Attributes selectedItem;

	/**
	 * On Mac OS the dialog gets no owner frame; on other systems the given frame owns it.
	 */
	public static void setParentFrame(Frame frame) {
		if (Application.isMacOs()) {
			parentFrame = null;
		} else {
			parentFrame = frame;
		}
	}

	/**
	 * Creates the dialog on the first call, using whatever parentFrame holds at that moment; later
	 * calls return the same instance.
	 */
	public static MemoryManager getInstance() {
		if (null == instance) {
			instance = new MemoryManager(parentFrame);
		}
		return instance;
	}

	private MemoryManager(Frame owner) {
		super(owner, 0x10, true, true, new JButton("Remove"));

		setTitle("Memory Manager");
		// Only getInstance calls this private constructor, so the static pool is set once, before
		// any signal can be charged. The pool is half of the maximum heap left after subtracting
		// the constant.
		availableSoundMemory = (MemoryStats.getMaxHeapSize() - 0x3200000L) / 2;

		this.signalListener = new SignalMemoryTally(this);
		allocations = new Hashtable();
		System.out.println("available memory: " + availableSoundMemory);
		MaximumHeapSizeConfigurationDialog.setParentDialog(this);
		this.treeModel = new MemoryTreeModel();
		JTreeTable treeTable = new JTreeTable(treeModel);
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.getTree().setCellRenderer(
				new MemoryTreeCellRenderer(this));

		treeTable.getTableHeader().setReorderingAllowed(false);

		// Applies width limits per column from the model, where -1 keeps the default.
		// setDefaultRenderer is keyed by column class, so columns that share a class all use the
		// renderer registered last.
		for (int i = 0; i < treeModel.getColumnCount(); i++) {
			TableColumn column = treeTable.getColumn(treeModel.getColumnName(i));
			int width = treeModel.getColumnMaxWidth(i);
			if (-1 != width) {
				column.setMaxWidth(width);
			}

			int minWidth = treeModel.getColumnMinWidth(i);
			if (-1 != minWidth) {
				column.setMinWidth(minWidth);
			}

			// Set a renderer if the model gave us one
			TableCellRenderer renderer = treeModel.getColumnRenderer(i);
			if (null != renderer) {
				treeTable.setDefaultRenderer(treeModel.getColumnClass(i), renderer);
			}
		}

		// The Remove button handed to super comes back as extraComponent; it starts disabled.
		removeButton = (JButton) extraComponent;
		removeButton.setEnabled(false);
		removeButton.setToolTipText("Remove the highlighted window component");
		removeButton.addActionListener(new RemoveAction(this));

		treeTable.addSelectionListener(new TreeSelectionHandler(this, treeTable));

		this.refreshTask = new RefreshRunnable(this);
		// A rate of 1.0 gives PeriodicTimer a 1000 ms period; setVisible starts and stops the
		// timer.
		this.refreshTimer = new PeriodicTimer(1.0, refreshTask);

		Container contentPane = getContentPane();
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// Fills the heap fields so they hold values before the first timer tick.
		updateDisplay();
		maxHeapField.setEditable(false);
		maxHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
		currentHeapField.setEditable(false);
		currentHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
		usedMemoryField.setEditable(false);
		usedMemoryField.setHorizontalAlignment(SwingConstants.RIGHT);
		availableMemoryField.setEditable(false);
		availableMemoryField.setHorizontalAlignment(SwingConstants.RIGHT);

		reclaimButton.setToolTipText("Reclaim unused memory");
		reclaimButton.addActionListener(new ReclaimAction(this));
		configureButton.setToolTipText("Configure maximum heap size");
		configureButton.addActionListener(new ConfigureAction(this));

		// System info panel:
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		GridBagHelper helper = new GridBagHelper();
		infoPanel.add(new JLabel("Maximum Heap Size:"), helper.constraints(0, 0));
		infoPanel.add(maxHeapField, helper.constraints(0, 1));
		infoPanel.add(new JLabel("MB"), helper.constraints(0, 2));
		infoPanel.add(configureButton, helper.constraints(0, 3));

		infoPanel.add(new JLabel("Current Heap Size:"), helper.constraints(1, 0));
		infoPanel.add(currentHeapField, helper.constraints(1, 1));
		infoPanel.add(new JLabel("MB"), helper.constraints(1, 2));

		infoPanel.add(new JLabel("Memory Used:"), helper.constraints(2, 0));
		infoPanel.add(usedMemoryField, helper.constraints(2, 1));
		infoPanel.add(new JLabel("MB"), helper.constraints(2, 2));

		infoPanel.add(new JLabel("Memory Available:"), helper.constraints(3, 0));
		infoPanel.add(availableMemoryField, helper.constraints(3, 1));
		infoPanel.add(new JLabel("MB"), helper.constraints(3, 2));
		infoPanel.add(reclaimButton, helper.constraints(3, 3));

		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.setPreferredSize(new Dimension(350, 150));
		scrollPane.getViewport().setBackground(Color.white);

		mainPanel.add(scrollPane, BorderLayout.CENTER);
		mainPanel.add(infoPanel, BorderLayout.NORTH);
		contentPane.add(mainPanel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * True once the pool falls below the same 11,520,000-byte threshold used for paging. For
	 * example, 10,000,000 bytes left gives a negative difference and so true.
	 */
	public boolean isMemoryLow() {
		return 0 > availableSoundMemory - 11520000L;
	}

	public static PagingConfiguration pagingConfigurationFor(AudioFileFormat format) {
		return pagingConfiguration(format.getFormat().getSampleRate(),
				format.getFrameLength());
	}

	/**
	 * Returns null when the sound fits in memory. At four bytes per frame, 5,000,000 frames need
	 * 20,000,000 bytes, which is over the threshold; at 44,100 Hz the first argument is then
	 * (int)(11,520,000 / 176,400) = 65. An unknown frame length (AudioSystem.NOT_SPECIFIED, -1)
	 * gives a negative size and so null.
	 */
	public static PagingConfiguration pagingConfiguration(float sampleRate,
			float frameSize) {
		PagingConfiguration configuration = null;
		// Every frame takes four bytes: two for left, two for right.
		if ((frameSize * 4) > 11520000f) {
			configuration = new PagingConfiguration(
					(int) (11520000f / (sampleRate * 4f)), 90d, 10.0);
		}
		return configuration;
	}

	/**
	 * Charges the signal's current buffer size to the pool and records it for the later refund. It
	 * also subscribes SignalMemoryTally, so later size changes are re-charged.
	 */
	public void signalOpened(Signal signal) {
		int allocation = signal.getAllocatedBufferSize();
		System.out.println("openedSignal::allocatedBufferSize: " + allocation);
		availableSoundMemory -= allocation;
		allocations.put(signal, new Integer(allocation));
		signal.addSignalChangeListener(signalListener);
		System.out.println("openedSignal::sAvailableSoundMemory: " + availableSoundMemory);
	}

	/**
	 * Ignores signals that were never opened here. Otherwise it unsubscribes and refunds the last
	 * recorded allocation, which can differ from the size charged at opening.
	 */
	public void signalClosed(Signal signal) {
		if (!allocations.containsKey(signal)) {
			return;
		}
		signal.removeSignalChangeListener(signalListener);
		int old = ((Integer) allocations.remove(signal)).intValue();
		availableSoundMemory += old;
		System.out.println("closedSignal::sAvailableSoundMemory: " + availableSoundMemory);
	}

	/**
	 * Reads the heap figures in megabytes. The used figure is the current heap minus the free
	 * heap, taken after both are converted.
	 */
	public void updateDisplay() {
		Runtime runtime = Runtime.getRuntime();
		long totalHeap = MemoryStats.toMegabytes(MemoryStats.getMaxHeapSize());
		long currentHeap = MemoryStats.toMegabytes(runtime.totalMemory());
		long availableHeap = MemoryStats.toMegabytes(runtime.freeMemory());
		long usedHeap = currentHeap - availableHeap;

		String heap = TextFormat.formatWithSeparators(totalHeap, ',');
		String curr = TextFormat.formatWithSeparators(currentHeap, ',');
		String used = TextFormat.formatWithSeparators(usedHeap, ',');
		String avail = TextFormat.formatWithSeparators(availableHeap, ',');
		maxHeapField.setText(heap);
		currentHeapField.setText(curr);
		usedMemoryField.setText(used);
		availableMemoryField.setText(avail);
	}

	/**
	 * Showing the dialog requests a collection, refreshes the figures and starts the timer if it
	 * is idle. Hiding stops the timer, so it does not tick while the dialog is closed.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			collectAndRefresh();
			if (!refreshTimer.isRunning()) {
				refreshTimer.start();
			}
		} else {
			if (refreshTimer.isRunning()) {
				refreshTimer.stop();
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Requests a garbage collection, then rereads the heap figures.
	 */
	void collectAndRefresh() {
		Runtime.getRuntime().gc();
		updateDisplay();
	}

	/**
	 * Adds the item to the tree, queues a selection reset and refreshes the figures at once.
	 */
	public void itemAdded(Attributes item) {
		treeModel.addItem(item);
		SwingUtilities.invokeLater(refreshRunnable);
		updateDisplay();
	}

	/**
	 * Both branches queue the same reset, so the selection is cleared whether or not the removed
	 * item was the selected one.
	 */
	public void itemRemoved(Attributes item) {
		if (selectedItem == item) {
			SwingUtilities.invokeLater(refreshRunnable);
		} else {
			SwingUtilities.invokeLater(refreshRunnable);
		}
		treeModel.removeItem(item);
		updateDisplay();
	}

	/**
	 * Works like itemAdded, but inserts the item at the given index in the tree model.
	 */
	public void itemAddedAt(Attributes item, int index) {
		treeModel.insertItem(item, index);
		SwingUtilities.invokeLater(refreshRunnable);
		updateDisplay();
	}

	void clearSelection() {
		selectedItem = null;
		removeButton.setEnabled(false);
	}

	/**
	 * show blocks until the user closes the modal dialog; the message breaks into lines at its
	 * embedded newlines.
	 */
	public static void showTooHighDialog(Frame frame, String title) {
		String msg = "Unable to open " + title
				+ " because doing so would exceed safe\n"
				+ "operating memory limits. Try closing other sound windows to free up\n"
				+ "more memory.";
		BasicDialog dialog = new GenericMessageDialog(frame, "Memory Usage Too High", msg);
		dialog.show();
	}

	/**
	 * Requests a garbage collection before showing the error box with the message as given.
	 */
	public static void showAllocationFailed(Component parent, String msg) {
		Runtime.getRuntime().gc();
		JOptionPane.showMessageDialog(parent, msg, "Memory allocation failed",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the alert by default. It is skipped once the user ticks "Do not tell me again", which
	 * PagingAlertDialog stores as false under the same preference key.
	 */
	public static void showPagingAlert(Frame frame) {
		boolean show = AppState.getBoolean("dialogs.show.pagingAlert", true);
		if (show) {
			PagingAlertDialog dialog = new PagingAlertDialog(frame);
			dialog.setVisible(true);
		}

	}

	/**
	 * Returns 0 when the user chose Yes and 1 otherwise. The modal setVisible call blocks, so the
	 * result is read only after the dialog closes, and the memory manager opens only if
	 * wantsMemoryManager says so.
	 */
	public int confirmMemoryError(Frame frame, String details) {
		Runtime.getRuntime().gc();
		int result;
		MemoryErrorConfirmDialog dialog = new MemoryErrorConfirmDialog(
				this, frame, details);
		dialog.setVisible(true);
		if (dialog.wantsMemoryManager()) {
			MemoryManager.getInstance().setVisible(true);
		}
		result = dialog.getResult();
		return result;
	}

}
