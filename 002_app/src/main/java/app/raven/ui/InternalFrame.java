package app.raven.ui;

import app.config.Configuration;
import app.event.TaskNotifier;
import app.event.TaskObserver;
import app.view.raven.event.ViewListener;
import app.view.raven.event.ViewNotifier;
import app.view.raven.event.ViewStateBroadcaster;
import app.view.raven.event.ViewStateListener;
import app.raven.printing.ComponentPrinter;
import clo.brp.raven.state.StateHolder;
import app.util.DemoRestrictions;
import app.util.GuiUtils;
import app.util.MemoryAllocation;
import app.util.MemoryManager;
import app.util.TextFormat;
import app.util.Trigger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 *	Base class for all Raven internal window views. Editing, clipboard, zoom and
 *	file operations throw an UnsupportedOperationException unless a subclass
 *	overrides them. The class also manages listeners and the closing of the frame.
 */
public abstract class InternalFrame extends JInternalFrame implements ClipboardOwner {
	private Container centerComponent;
	private Container southComponent;
	
	/** Listeners for view events. */
	protected ViewNotifier frameListeners;
	
	/** Listeners for data (configuration/selection) events. */
	protected ViewStateBroadcaster dataListeners;
	
	/** Notifies task observers of tracker events. */
	protected TaskNotifier eventDispatcher;
	
	/** Tracker registered for this frame; its trigger closes the frame. */
	protected MemoryAllocation saveTracker;
	
	/** Modified flag, set through setModified(). */
	protected boolean modified = false;
	
	/**
	 *	Create a new internal frame with the specified title. This method initializes all
	 *	features of the view except for the actual content to be shown within the
	 *	frame. After initialization, sub-classes can add their content by manipulating the
	 *	content-pane component obtained by (getContentPane()), which is by default a
	 *	JPanel with a BorderLayout.
	 *
	 *	@param title	The title for this frame.
	 */
	public InternalFrame(String title) {
		setName(title);
		setTitle(title);
		setContentPane(new JPanel(new BorderLayout()));
		
		// Add the listener machinery...
		
		frameListeners = new ViewNotifier();
		dataListeners = new ViewStateBroadcaster();
		
		// eventDispatcher must exist before the calls below, because addEventListener and
		// addTracker both relay to it.
		eventDispatcher = new TaskNotifier(this);
		addEventListener((TaskObserver)MemoryManager.getInstance());
		
		// Firing the tracker's trigger goes through closeFrame(true), so it faces the same save
		// prompt as the close button.
		Trigger trigger = new Trigger() {
			public void fire() {
				closeFrame(true);
			}
		};
		
		// Register a tracker for this frame...
		
		saveTracker = new MemoryAllocation(getName(), 0, trigger);
		saveTracker.setIcon(getFrameIcon());
		addTracker(saveTracker);
		
		// The field initializer sets -1 before this body runs, so every constructed frame holds
		// the value read here instead.
		stateId = StateHolder.getValue();
		
		// Configure default for close button...
		
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		
		// Manage the internal state of this component...
		
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				onActivationChange();
			}
			
			public void internalFrameDeactivated(InternalFrameEvent e) {
				onActivationChange();
			}
			
			public void internalFrameIconified(InternalFrameEvent e) {
				setTitle(getIconTitle());
			}
			
			public void internalFrameDeiconified(InternalFrameEvent e) {
				setTitle(getFullTitle());
			}
			
			// The default close operation is DO_NOTHING_ON_CLOSE, so the close button only closes
			// the frame if closeFrame succeeds. A cancelled prompt leaves the frame open.
			public void internalFrameClosing(InternalFrameEvent e) {
				closeFrame(true);
			}
		});
	}
	
	/**
	 *	Get the title to use when the view is minimized.
	 */
	protected String getIconTitle() {
		return getFullTitle();
	}
	
	/**
	 *	Get the title to use when the view is expanded. 
	 *	By default this is the frame's name.
	 */
	protected String getFullTitle() {
		return getName();
	}
	/**
	 *	Update the frame's title... The title displayed will depend
	 *	on whether or not the frame is minimized.
	 */
	protected void updateTitle() {
		// Subclasses call this after a name change so the title matches the current iconified
		// state.
		setTitle(isIcon() ? getIconTitle() : getFullTitle());
	}
	
	/** Called when the frame is activated or deactivated. */
	protected abstract void onActivationChange();
	
	/**
	 *	Sets the main component of the view. Any previously
	 *	set main component will be automatically replaced.
	 *
	 *	@param component	The main component.
	 */
	protected void setCenterComponent(Container component) {
		// Remove any existing component...
		
		if (centerComponent != null)
			getContentPane().remove(centerComponent);
		
		// Passing null only removes the old component. revalidate then lays out the content pane
		// again.
		centerComponent = component;
		
		if (centerComponent != null)
			getContentPane().add(centerComponent, BorderLayout.CENTER);
		
		revalidate();
	}
	
	/**
	 *	Set the bottom component of the view. Any previously
	 *	set bottom component will be automatically replaced.
	 *
	 *	@param component	The bottom component.
	 */
	protected void setSouthComponent(Container component) {
		// Remove any existing component...
		if (southComponent != null)
			getContentPane().remove(southComponent);
		
		southComponent = component;
		
		if (southComponent != null)
			getContentPane().add(southComponent, BorderLayout.SOUTH);

		revalidate();
	}

	/**
	 *	Get all views held by this frame.
	 *
	 *	@return		All views held by this frame (zero-length if none).
	 */
	public abstract BaseView [] getViews();
	
	/**
	 *	Get the active view.
	 *
	 *	@return		The active view.
	 */
	public abstract BaseView getActiveView();
	
	/**
	 *	Remove the specified view.
	 *
	 *	@param view The view to remove.
	 */
	public abstract void removeView(BaseView view);
	
	/**
	 *	Remove all views held by this frame.
	 */
	public void closeAllViews() {
		// removeView is called once for each view in the array obtained here.
		BaseView [] views = getViews();
		for (int i = 0; i != views.length; i++)
			removeView(views[i]);
	}
	
	/**
	 *	Add a class to listen for view events.
	 *
	 *	@param listener The listener.
	 */
	public void addFrameListener(ViewListener listener) {
		frameListeners.addListener(listener);
	}
	
	/**
	 *	Remove a listener for view events.
	 *
	 *	@param listener The listener.
	 */
	public void removeFrameListener(ViewListener listener) {
		frameListeners.removeListener(listener);
	}
	
	/**
	 *	Add a listener to be notified of task events.
	 *
	 *	@param listener	The event listener.
	 */	
	public void addEventListener(TaskObserver listener) {
		eventDispatcher.addListener(listener);
	}
	
	/**
	 *	Add a listener to listen for data (configuration/selection) changes.
	 *
	 *	@param listener The listener.
	 */
	public void addDataListener(ViewStateListener listener) {
		dataListeners.addListener(listener);
	}
	
	/**
	 *	Remove a listener for data (configuration/selection) changes.
	 *
	 *	@param listener The listener.
	 */
	public void removeDataListener(ViewStateListener listener) {
		dataListeners.removeListener(listener);
	}

	/** Select or deselect this frame. */
	public void setSelected(boolean selected) throws PropertyVetoException {
		// Returns early when nothing changes, so no deiconify or vetoable selection change
		// happens.
		if (selected == isSelected()) {
			return;
		}
		
		// isIcon is the JInternalFrame field. An iconified frame is restored before it is
		// selected.
		if (isIcon && selected) {
			// If we're making an iconized frame selected, first deiconify it.
			setIcon(false);
		}
		
		super.setSelected(selected);
	}
	
	/** 
	 *  Create the window-specific menu. Default implementation returns null.
	 */
	public JMenu createMenu() {
		return null;
	}
	
	/**
	 *	Cut the view contents. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void cut() {
		unsupportedOperation();
	}
	
	public void unsupportedOperation() {
		throw new UnsupportedOperationException("Internal frame \"" + getName() + "\" does not support this operation.");
	}
	
	/**
	 *	Copy the view contents to the clipboard. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void copy() {
		unsupportedOperation();
	}
	
	/**
	 *	Paste the view contents from the clipboard. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void paste() {
		unsupportedOperation();
	}
	
	/**
	 *	Select everything in the view. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void selectAll() {
		unsupportedOperation();
	}
	
	/**
	 *	Undo the last operation on the view. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void undo() {
		unsupportedOperation();
	}
	
	/**
	 *	Redo the last undone operation on the view. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void redo() {
		unsupportedOperation();
	}
	
	/**
	 *	Zoom into the view. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void zoomIn() {
		unsupportedOperation();
	}
	
	/**
	 *	Zoom out of the view. Default implementation
	 *	throws an UnsupportedOperationException.
	 */
	public void zoomOut() {
		unsupportedOperation();
	}

	/** Set the brightness. Default implementation throws an UnsupportedOperationException. */
	public void setBrightness(double brightness) {
		unsupportedOperation();
	}
	
	/** Set the contrast. Default implementation throws an UnsupportedOperationException. */
	public void setContrast(double contrast) {
		unsupportedOperation();
	}
	
	/** Set the configuration of the view. Default implementation throws an UnsupportedOperationException. */
	public void applyConfiguration(Configuration configuration, boolean adjust) {
		unsupportedOperation();
	}
	
	/** Set the offset of the view. Default implementation throws an UnsupportedOperationException. */
	public void setOffset(double seconds) {
		unsupportedOperation();
	}
	
	/** Set the start time of the view. Default implementation throws an UnsupportedOperationException. */
	public void setStartTime(double seconds) {
		unsupportedOperation();
	}
	
	/** Set the end time of the view. Default implementation throws an UnsupportedOperationException. */
	public void setEndTime(double seconds) {
		unsupportedOperation();
	}
	
	// JInternalFrame Overrides and Extensions:
	/////////////////////////////////////////////////////////////////////////////
	
	protected long stateId = -1;
	
	static {
		// Runs once, when the class is initialized, before any frame is constructed.
		DemoRestrictions.ensureClassesLoaded();
	}
	
	/**
	 *	Return the state identifier for this frame.
	 */
	public long getStateId() {
		return stateId;
	}
	
	/**
	 *	Final so that subclasses cannot change how the frame is closed.
	 */
	public final void setClosed(boolean closed) throws PropertyVetoException {
		super.setClosed(closed);
	}
	
	/**
	 *	Close the frame, optionally asking to save changes first.
	 *
	 *	@return		<code>true</code> if the frame was closed.
	 */
	public final boolean closeFrame(boolean saveAware) {
		// Ask to save the window, except if this is not allowed...
		
		if (saveAware && !canClose()) {
			// With saveAware false no prompt is shown, and unsaved changes are discarded.
			return false;
		}
		
		// Order matters here. The frame is hidden, the subclass hook runs, the views are removed,
		// the tracker is unregistered and the frame is disposed. Only then are the fields
		// released.
		setVisible(false);
		onBeforeClose();
		closeAllViews();
		
		// saveTracker is null once releaseResources has run.
		if (null != saveTracker) {
			removeTracker(saveTracker);
		}
		
		dispose();

		// Releasing last keeps eventDispatcher set for removeTracker above, because
		// releaseResources nulls it.
		scheduleDisposal();
		return true;
	}
	
	/**
	 * Prompts only when isModified() is true. Cancel or dismissing the prompt keeps the frame
	 * open. Yes keeps it open if save() returns false, and No closes it without saving. A subclass
	 * that can report modified must override save(), because the default throws and the exception
	 * is not caught here.
	 */
	protected boolean canClose() {
		if (isModified()) {
			String [] promptMessage = {
				getModifiedMessage(),
				"Would you like to save your changes?"
			};
			
			int result = JOptionPane.showConfirmDialog(
				this,
				promptMessage,
				"Save changes?",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
			
			// Save the file before closing?
			
			try {
				if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION || (result == JOptionPane.YES_OPTION && !save())) {
					return false;
				}
			} catch (OutOfMemoryError error) {
				// An OutOfMemoryError during save shows the memory warning and keeps the frame
				// open.
				showMemoryWarning();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 *	Perform any 'before close' code within this method.
	 */
	protected void onBeforeClose() { }
	
	/**
	 *	Schedule the release of the frame's resources for later.
	 */
	protected void scheduleDisposal() {
		GuiUtils.runLater(new Runnable() {
			public void run() {
				releaseResources();
			}
		});
	}
	
	/** Cleans up the frame's main components. */
	protected void releaseResources() {
		// After this runs, the listener and tracker methods of this frame must not be called,
		// because their targets are null.
		dataListeners = null;
		saveTracker = null;
		eventDispatcher = null;
		frameListeners = null;
		centerComponent = null;
		southComponent = null;
	}
	
	// Membership:
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 *	Determines whether or not the contents of the window have been modified.
	 *
	 *	@return		<code>true</code> if the window have been modified,
	 *				<code>false</code> otherwise.
	 */	
	public boolean isModified() {
		// Set through setModified(), so canClose prompts once a subclass marks its contents changed.
		return modified;
	}
	
	/**
	 *	Return a generic message to inform the user that this window
	 *	has been modified.
	 */	
	public String getModifiedMessage() {
		return "The contents of window " + TextFormat.quote(getName()) + " have been modified.";
	}
	
	/**
	 *	Display the save as dialog
	 */
	public boolean saveAs() {
		unsupportedOperation();
		return false;
	}
	
	/**
	 *	Export the view...
	 */
	public boolean exportFile() {
		unsupportedOperation();
		return false;
	}
	
	/**
	 *	Save the view...
	 */
	public boolean save() {
		unsupportedOperation();
		return false;
	}
	
	/**
	 *	Revert the view...
	 */
	public boolean revert() {
		unsupportedOperation();
		return false;
	}
	
	/**
	 *	Show the warning: there is not enough memory to allocate the save request
	 */	
	public void showMemoryWarning() {
		MemoryManager.showAllocationFailedDialog(
			this,
			"The target signal buffers for the save could not be allocated.\nTry closing other views or defining more memory\nto the application, and then retry the operation."
		);
	}
	
	/**
	 *	Print the view...
	 */
	public boolean print(ComponentPrinter printer) {
		unsupportedOperation();
		return false;
	}
	
	/**
	 *	Rename the view...
	 */
	public void rename() {
		unsupportedOperation();
	}
	
	/**
	 *	Duplicate the view...
	 */
	public void duplicate() {
		unsupportedOperation();
	}
	
	/**
	 *	Revert to the default configuration(s)...
	 */
	public void revertToDefault() {
		unsupportedOperation();
	}
	
	/**
	 *	Insert silence into the current view...
	 */
	public void insertSilence() {
		unsupportedOperation();
	}
	
	/**
	 *	Delete selection from view
	 */
	public void deleteSelection() {
		unsupportedOperation();
	}
	
	/**
	 *	Trim the frame...
	 */
	public void trimSelection() {
		unsupportedOperation();
	}
	
	/**
	 *	Normalize...
	 */
	public void normalize() {
		unsupportedOperation();
	}
	
	/**
	 *	Return a string representation of this view.
	 */
	public String toString() {
		// Returns the displayed title, which follows getIconTitle while the frame is iconified.
		return getTitle();
	}
	
	/**
	 *	Called when this frame loses ownership of the clipboard. Does nothing.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	
	/**
	 *	Add a tracker. Relay to event dispatcher for processing.
	 *
	 *	@param	tracker		The tracker being added.
	 */
	public void addTracker(MemoryAllocation tracker) {
		// Trackers are not stored here; each call only notifies the dispatcher's observers.
		eventDispatcher.notifyStarted(tracker);
	}
	
	/**
	 *	Remove a tracker. Relay to event dispatcher for processing.
	 *
	 *	@param	tracker		The tracker being removed.
	 */
	public void removeTracker(MemoryAllocation tracker) {
		eventDispatcher.notifyFinished(tracker);
	}
	
	/** This updates the completion status of a task. */
	public void addTrackerAt(MemoryAllocation tracker, int progress) {
		eventDispatcher.notifyProgress(tracker, progress);
	}
	
	/**
	 *	Sets the "modified" flag for this window.
	 */
	protected void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 *	Capture the UI component as an image on a white background.
	 */
	public BufferedImage captureImage() {
		// The image is opaque RGB, and areas the frame does not paint come out white. A zero width
		// or height makes the BufferedImage constructor throw IllegalArgumentException.
		BufferedImage viewImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = viewImage.createGraphics();
		
		g2d.setBackground(Color.white);
		g2d.clearRect(0, 0, getWidth(), getHeight());
		paint(g2d);
		g2d.dispose();
		
		return viewImage;
	}
}
