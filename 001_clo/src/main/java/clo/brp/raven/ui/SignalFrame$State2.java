/*
 * A serializable snapshot of a signal frame's layout, visibility flags, channel ordering and
 * selection, and playback choices. The fixed serialVersionUID keeps streams readable after fields
 * are added. readObject fills in defaults before reading, so a stream without the newer fields
 * still yields sensible values.
 */
package clo.brp.raven.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SignalFrame$State2 implements Serializable
{
  static final long serialVersionUID = -1893563377934177987L;
  public SignalView$State[] signalViewStates;
  public int selectionMode;
  public boolean axesVisible;
  public boolean lineTitlesVisible;
  public boolean positionMarkersVisible;
  public boolean scrollBarsVisible;
  public boolean selectionButtonsVisible;
  public boolean selectionTableVisible;
  public Serializable selectionTableState;
  public double normalizedDividerLocation;
  public double normalizedLastDividerLocation;
  public int lineGrouping;
  public boolean maximized;
  public boolean iconified;
  public Rectangle normalBounds;
  public Dimension size;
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

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // defaults for fields missing from older serialized states
    this.selectionControlPointsVisible = SignalFrame.defaultSelectionControlPointsVisible;
    this.selectionTextVisible = SignalFrame.defaultSelectionTextVisible;
    this.committedSelectionAnnotationEnabled = true;

    // The defaults have to be assigned before this call. Any field present in the stream then
    // overwrites them, whereas assigning them afterwards would discard the stored values.
    stream.defaultReadObject();
  }
}
