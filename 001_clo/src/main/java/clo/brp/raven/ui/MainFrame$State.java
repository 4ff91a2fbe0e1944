package clo.brp.raven.ui;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable snapshot of the main frame's layout.
 */
class MainFrame$State implements Serializable
{
	public Rectangle bounds;
	public int frameState;
	public Serializable toolBarState;
	public Serializable linkageState;
	public Serializable sidePanelState;
	public int sidePanelDividerLocation;
	public int sidePanelLastDividerLocation;
	public int nextSignalFrameId;
	public int nextRecorderFrameId;
	public ArrayList signalFrameWorkspaceStates;
	public long selectedFrameSerialNumber;
	/**
	 * Fixed so that states written earlier can still be read after class changes.
	 */
	static final long serialVersionUID = -430300837555366984L;
}
