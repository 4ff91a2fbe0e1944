/*
 * Serializable snapshot of a signal frame's layout and view settings: visibility flags, divider
 * locations, window bounds, per-view states, channel order and selections, and view-type counters.
 */
package app.raven.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SignalFrame$State2 implements Serializable {
    /**
     * Changing this value makes streams written with the current value fail to deserialize.
     */
    static final long serialVersionUID = -1893563377934177987L;

    public boolean axesVisible;
    public boolean lineTitlesVisible;
    public boolean scrollBarsVisible;
    public boolean selectionTableVisible;
    public boolean selectionButtonsVisible;
	public boolean positionMarkersVisible;
    public Serializable selectionTableState;
    public double normalizedDividerLocation;
    public double normalizedLastDividerLocation;
    public int lineGrouping;
    public boolean maximized;
    public boolean iconified;
    public Rectangle normalBounds;
    public Dimension size;
    public SignalViewState[] signalViewStates;
    public int selectionMode;
    public int[] channelOrder;
    public int[] selectedChannels;
    public int[] playbackChannels;
    public String[] viewTypeNames;
    public int[] viewTypeNextIdNumbers;
    public long serialNumber;
    public Serializable linkageState;
    public ArrayList viewLineGroupWeights;
    public boolean selectionTextVisible;
    public boolean selectionControlPointsVisible;
    public Serializable selectionTextConfiguration;
    public boolean committedSelectionAnnotationEnabled;

    /**
     * Defaults are set before defaultReadObject, so a stream that lacks the text, control-point or
     * annotation fields leaves these defaults in place instead of false. Fields present in the
     * stream overwrite them.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.selectionControlPointsVisible = SignalFrame.defaultControlPointsVisible;
        this.selectionTextVisible = SignalFrame.defaultTextVisible;
        this.committedSelectionAnnotationEnabled = true;
        stream.defaultReadObject();
    }
}
