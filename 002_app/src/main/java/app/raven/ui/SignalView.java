package app.raven.ui;

import app.config.Configuration;
import app.raven.printing.ComponentPrinter;
import app.selection.Selection;
import app.selection.SelectionSet;
import app.signal.BasicRandomSignalReader;
import app.signal.LinearScale;
import app.signal.SequentialSignalReader;
import app.signal.Signal;
import app.signal.SignalAccessException;
import app.signal.SpectrogramParameters;
import app.util.Extent;
import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;
import clo.brp.ui.AxisOriginUnitsPanel;
import clo.brp.ui.ColorScheme;
import clo.brp.ui.InterpolatedColorMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A view of a sound in a sound window: one row for each visible channel and line, with a value
 * axis at the left of each row and the time axis below them. Dragging in a row makes a selection
 * in the frame's selection set; dragging an edge of the current selection moves that edge.
 */
public abstract class SignalView extends BaseView {
    protected SignalFrame frame;
    protected Signal signal;
    protected AxisView timeAxis;
    protected AxisView valueAxis;

    private ViewTypeDescriptor kind;
    private boolean attached;
    private boolean[] channelVisible = new boolean[0];
    private int lineCount = 1;
    private boolean shown = true;
    private boolean zoomToFit = true;
    private boolean horizontalAxisVisible = true;
    private boolean verticalAxisVisible = true;
    private int focusedControlPoint = -1;
    private SequentialSignalReader reader;

    private ChannelVisibilityControl channelVisibilityControl = new ChannelVisibilityControl(this);
    private LineCountControl lineCountControl = new LineCountControl(this);
    private JPanel component = new JPanel(new BorderLayout());
    private JPanel rows = new JPanel(new GridLayout(0, 1));
    private JPanel timeRow = new JPanel(new BorderLayout());
    private ViewAxisPanel timePanel = new ViewAxisPanel(2);
    private AxisOriginUnitsPanel corner = new AxisOriginUnitsPanel(timePanel);
    private List valuePanels = new ArrayList();

    /** The edge being dragged, or null while a new selection is being drawn. */
    private Selection.ControlPoint dragControl;
    private boolean dragMoved;

    public SignalView(SignalFrame frame, String name, int id, Icon icon, Configuration configuration,
            Object settings) {
        super(frame, name, id, icon);
        this.frame = frame;
        timeAxis = new AxisView(this, "Time", false);
        valueAxis = new AxisView(this, getValueTitle(), true);
        timePanel.setViewAxis(timeAxis);
        timePanel.setOriginPanel(corner);
        timeRow.add(timePanel, BorderLayout.CENTER);
        timeRow.add(corner, BorderLayout.WEST);
        component.add(rows, BorderLayout.CENTER);
        component.add(timeRow, BorderLayout.SOUTH);
        rows.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                layoutAxes();
            }
        });
        // The rows and the axis panels show the axes as they are now: any move or new scale
        // redraws them.
        ViewAxisAdapter redraw = new ViewAxisAdapter() {
            public void onAxisLayoutChanged(ViewAxisEvent event) {
                component.repaint();
            }
        };
        timeAxis.addViewAxisListener(redraw);
        valueAxis.addViewAxisListener(redraw);
        addLinkable(new PositionProperty(timeAxis));
        addLinkable(new PositionLocationProperty(timeAxis));
        addLinkable(new AxisScaleControl(timeAxis));
        addLinkable(channelVisibilityControl);
        addLinkable(lineCountControl);
        addViewListener(LinkageManager.getInstance());
    }

    /** The title of the value axis, such as "Amplitude". */
    protected abstract String getValueTitle();

    /** Paints the values of one channel over the time range that a row shows. */
    protected abstract void paintRow(Graphics2D g, int channel, double start, double end, int width, int height);

    /** The values that the value axis covers for the signal. */
    protected abstract double[] getValueRange();

    /** A new state of the view's own kind. */
    abstract SignalViewState createState();

    /** The view's state, for the workspace. */
    SignalViewState getState() {
        SignalViewState state = createState();
        state.mVisible = shown;
        state.mSelected = isSelected();
        state.mColorScheme = (ColorScheme) getColorScheme().clone();
        state.mBrightness = supportsBrightness() ? getBrightness() : 0;
        state.mContrast = supportsContrast() ? getContrast() : 0;
        state.mSerialNumber = serialNumber;
        state.mName = getName();
        state.mId = type;
        state.mNumLines = lineCount;
        state.mConfiguration = getSpectrogramParameters();
        state.mChannelVisible = (boolean[]) channelVisible.clone();
        state.mViewAxisStates = new ViewAxisState[] {new ViewAxisState(timeAxis), new ViewAxisState(valueAxis)};
        return state;
    }

    public SignalFrame getSignalFrame() {
        return frame;
    }

    public ViewTypeDescriptor getKind() {
        return kind;
    }

    void setKind(ViewTypeDescriptor kind) {
        this.kind = kind;
    }

    /** The component that shows this view. */
    public JComponent getComponent() {
        return component;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Shows the signal: its channels, its time range and its values.
     */
    protected void attachSource(Signal signal, Object sourceState) {
        this.signal = signal;
        if (channelVisible.length != signal.getNumChannels()) {
            channelVisible = new boolean[signal.getNumChannels()];
            java.util.Arrays.fill(channelVisible, true);
        }
        reader = new BasicRandomSignalReader(signal);
        updateRanges();
        attached = true;
        buildRows();
        dispatcher.fireEvent(0);
    }

    public void detachSource() {
        if (attached) {
            attached = false;
            try {
                reader.deactivate();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            dispatcher.fireEvent(1);
        }
    }

    /** Takes the time and value ranges of the signal, keeping the view where it is. */
    void updateRanges() {
        LinearScale frames = signal.getFrameAxis();
        Extent available = signal.getAvailableExtent();
        timeAxis.setRange(frames.transform(available.getStart()),
            frames.transform(available.getStart() + available.getLength()));
        double[] values = getValueRange();
        valueAxis.setRange(values[0], values[1]);
        if (zoomToFit)
            fitTime();
        valueAxis.fit();
        refresh();
    }

    public Signal getSignal() {
        return signal;
    }

    /** Reads frames of one channel into data[0]; frames outside the signal read as zeros. */
    protected Extent readSamples(long start, int count, int channel, float[][] data) {
        try {
            return reader.readSamples(start, count, new int[] {channel}, data, 0);
        } catch (SignalAccessException e) {
            return new Extent();
        }
    }

    public AxisView getTimeAxis() {
        return timeAxis;
    }

    public AxisView getValueAxis() {
        return valueAxis;
    }

    /** The axis along which the playback cursor moves. */
    public AxisView getCursorAxis() {
        return timeAxis;
    }

    public int getChannelCount() {
        return channelVisible.length;
    }

    public boolean isChannelVisible(int channel) {
        return channelVisible[channel];
    }

    public void setChannelVisible(int channel, boolean visible) {
        if (channelVisible[channel] != visible) {
            channelVisible[channel] = visible;
            buildRows();
            channelVisibilityControl.fireChanged();
        }
    }

    public int getLineCount() {
        return lineCount;
    }

    /** Shows the whole sound in the view's lines. */
    void fitTime() {
        timeAxis.setScale(timeAxis.getExtent() * lineCount / Math.max(timeAxis.getUpper() - timeAxis.getLower(), Double.MIN_VALUE));
        timeAxis.setPosition(timeAxis.getLower());
    }

    /** The sound shows in this many lines, one above the other, each after the one before. */
    public void setLineCount(int lineCount) {
        if (lineCount >= 1 && lineCount != this.lineCount) {
            this.lineCount = lineCount;
            buildRows();
            lineCountControl.fireChanged();
        }
    }

    public boolean hasFixedLineCount() {
        return false;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        if (shown != this.shown) {
            this.shown = shown;
            component.setVisible(shown);
            frame.layoutViews();
            frame.fireViewEvent(this, 2);
        }
    }

    public boolean hasSpectrogram() {
        return false;
    }

    public SpectrogramParameters getSpectrogramParameters() {
        return null;
    }

    /** Takes new settings, such as spectrogram parameters; a plain view has none. */
    public void applyConfiguration(Configuration configuration, boolean adjust) {
    }

    public boolean isZoomToFit() {
        return zoomToFit;
    }

    /** While zoom-to-fit is on, the view shows the whole sound whatever its size. */
    public void setZoomToFit(boolean zoomToFit) {
        this.zoomToFit = zoomToFit;
        if (zoomToFit)
            fitTime();
    }

    public boolean isPrintable() {
        return shown;
    }

    public void print(ComponentPrinter printer) {
        printer.addComponent(component);
    }

    /** An image of the view as it shows on the screen. */
    public RenderedImage getImage() {
        return imageOf(component);
    }

    /** A component painted on white, as it shows on the screen. */
    static BufferedImage imageOf(JComponent shown) {
        BufferedImage image = new BufferedImage(Math.max(shown.getWidth(), 1),
            Math.max(shown.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        shown.paint(g);
        g.dispose();
        return image;
    }

    void setHorizontalAxisVisible(boolean visible) {
        horizontalAxisVisible = visible;
        timeRow.setVisible(visible);
    }

    void setVerticalAxisVisible(boolean visible) {
        verticalAxisVisible = visible;
        for (Iterator i = valuePanels.iterator(); i.hasNext(); )
            ((JComponent) i.next()).setVisible(visible);
        corner.setVisible(visible);
    }

    /**
     * The schemes offered for views: one for each spectrogram color map, with the colors that
     * views paint with.
     */
    public static ColorScheme[] getColorSchemes() {
        InterpolatedColorMap[] maps = {
            InterpolatedColorMap.createStandardGammaII(), InterpolatedColorMap.createGrayscale(),
            InterpolatedColorMap.createBmroy(), InterpolatedColorMap.createBcgy()};
        ColorScheme[] schemes = new ColorScheme[maps.length];
        for (int i = 0; i != maps.length; i++) {
            schemes[i] = new ColorScheme(maps[i].getName(), maps[i].createIcon(40, 12));
            schemes[i].setColor("Background", Color.white);
            schemes[i].setColor("Waveform", i == 1 ? Color.black : new Color(0, 0, 160));
            schemes[i].setColor("Selection", new Color(255, 220, 0));
            schemes[i].setColor("Cursor", Color.red);
        }
        return schemes;
    }

    protected void update() {
        component.repaint();
    }

    protected void refresh() {
        super.refresh();
        component.repaint();
    }

    // Control points: 0 start, 1 end, 2 low and 3 high edge of the current selection.

    public void setControlPointFocused(int index, boolean focused) {
        focusedControlPoint = focused ? index : (focusedControlPoint == index ? -1 : focusedControlPoint);
    }

    /** The arrow keys move the focused edge of the current selection by one pixel. */
    public void controlPointKeyPressed(int index, KeyEvent event) {
        Selection current = frame.getSelections().getCurrent();
        if (current == null)
            return;
        double dx = 0, dy = 0;
        switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT: dx = -1; break;
        case KeyEvent.VK_RIGHT: dx = 1; break;
        case KeyEvent.VK_DOWN: dy = -1; break;
        case KeyEvent.VK_UP: dy = 1; break;
        default: return;
        }
        double[] edges = {current.getStart(), current.getEnd(), current.getLow(), current.getHigh()};
        double x = index < 2 ? edges[index] + dx / timeAxis.getScale() : current.getStart();
        double y = index >= 2 ? edges[index] + dy / valueAxis.getScale() : current.getLow();
        frame.getSelections().adjustControl(new Selection.ControlPoint(current, index),
            new Selection.Point(x, y), true);
    }

    /** Puts the time and value axes in step with the size of the rows. */
    void layoutAxes() {
        int count = Math.max(rows.getComponentCount(), 1);
        int width = rows.getWidth();
        int height = rows.getHeight() / count;
        if (width <= 0 || height <= 0)
            return;
        // The value axes and the corner below them take the width of the widest value axis.
        int axisWidth = 0;
        for (Iterator i = valuePanels.iterator(); i.hasNext(); ) {
            ViewAxisPanel panel = (ViewAxisPanel) i.next();
            panel.setPreferredSize(null);
            axisWidth = Math.max(axisWidth, panel.getPreferredSize().width);
        }
        for (Iterator i = valuePanels.iterator(); i.hasNext(); )
            ((JComponent) i.next()).setPreferredSize(new Dimension(axisWidth, 0));
        if (corner.getPreferredSize().width != axisWidth) {
            corner.setPreferredSize(new Dimension(axisWidth, 0));
            corner.revalidate();
        }
        // The panels take their side before the axes their extent, so that the panels' update
        // on the axis event sees both.
        int canvasWidth = Math.max(width - (verticalAxisVisible ? axisWidth : 0), 1);
        timePanel.setAxisSide(canvasWidth);
        timeAxis.setExtent(canvasWidth);
        for (Iterator i = valuePanels.iterator(); i.hasNext(); )
            ((ViewAxisPanel) i.next()).setAxisSide(height);
        valueAxis.setExtent(height);
        if (zoomToFit)
            fitTime();
        valueAxis.fit();
    }

    /** One row for each visible channel and line. */
    private void buildRows() {
        rows.removeAll();
        valuePanels.clear();
        for (int channel = 0; channel != channelVisible.length; channel++) {
            if (!channelVisible[channel])
                continue;
            for (int line = 0; line != lineCount; line++) {
                JPanel row = new JPanel(new BorderLayout());
                ViewAxisPanel valuePanel = new ViewAxisPanel(0);
                valuePanel.setViewAxis(valueAxis);
                valuePanel.setVisible(verticalAxisVisible);
                valuePanels.add(valuePanel);
                row.add(valuePanel, BorderLayout.WEST);
                row.add(new Row(channel, line), BorderLayout.CENTER);
                rows.add(row);
            }
        }
        rows.revalidate();
        component.repaint();
        layoutAxes();
    }

    /** The canvas of one channel and line. */
    private class Row extends JComponent {
        private final int channel;
        private final int line;

        Row(int channel, int line) {
            this.channel = channel;
            this.line = line;
            setToolTipText("Channel " + (channel + 1));
            MouseAdapter mouse = new MouseAdapter() {
                public void mousePressed(MouseEvent event) {
                    press(event.getX(), event.getY(), getHeight());
                }

                public void mouseDragged(MouseEvent event) {
                    drag(event.getX(), event.getY(), getHeight());
                }

                public void mouseReleased(MouseEvent event) {
                    release();
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
            addMouseListener(new SelectionMouseAdapter(frame));
        }

        private double timeAt(int x) {
            return timeAxis.positionToValue(x, 0, 0) + line * timeAxis.getLength();
        }

        private double valueAt(int y, int height) {
            return valueAxis.positionToValue(height - y, 0, 0);
        }

        private void press(int x, int y, int height) {
            SignalFrame.setActiveView(frame, SignalView.this);
            if (frame.selectionMode == 2 && frame.selectionEnabled)
                return;
            SelectionSet selections = frame.getSelections();
            Selection current = selections.getCurrent();
            dragControl = null;
            dragMoved = false;
            if (current != null) {
                double pixelStart = timeAxis.valueToPixel(current.getStart() - line * timeAxis.getLength());
                double pixelEnd = timeAxis.valueToPixel(current.getEnd() - line * timeAxis.getLength());
                if (Math.abs(x - pixelStart) <= 3)
                    dragControl = new Selection.ControlPoint(current, Selection.START);
                else if (Math.abs(x - pixelEnd) <= 3)
                    dragControl = new Selection.ControlPoint(current, Selection.END);
                if (dragControl != null) {
                    frame.focusControlPoint(SignalView.this, dragControl.edge);
                    return;
                }
            }
            int[] axes = frame.selectionKind == 0 ? new int[] {0} : new int[] {0, 1};
            selections.addAtPoint(new Selection.Point(timeAt(x), valueAt(y, height)), axes);
        }

        private void drag(int x, int y, int height) {
            if (frame.selectionMode == 2 && frame.selectionEnabled)
                return;
            dragMoved = true;
            Selection.Point point = new Selection.Point(timeAt(x), valueAt(y, height));
            if (dragControl != null)
                frame.getSelections().adjustControl(dragControl, point, false);
            else
                frame.getSelections().extendTo(point);
        }

        private void release() {
            if (frame.selectionMode == 2 && frame.selectionEnabled)
                return;
            SelectionSet selections = frame.getSelections();
            Selection current = selections.getCurrent();
            // A click without a drag leaves no selection behind.
            if (dragControl == null && current != null && !dragMoved)
                selections.remove(current);
            dragControl = null;
        }

        public void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            int width = getWidth();
            int height = getHeight();
            g.setColor(getColorOrDefault("Background", Color.white));
            g.fillRect(0, 0, width, height);
            if (signal == null)
                return;
            double start = timeAt(0);
            double end = timeAt(width);
            paintRow(g, channel, start, end, width, height);
            // Selections: a band over the time they span, and a box where values were selected
            // in a view of this kind.
            for (Iterator i = frame.getSelections().iterator(); i.hasNext(); ) {
                Selection selection = (Selection) i.next();
                int x0 = (int) Math.round(timeAxis.valueToPixel(selection.getStart() - line * timeAxis.getLength()));
                int x1 = (int) Math.round(timeAxis.valueToPixel(selection.getEnd() - line * timeAxis.getLength()));
                if (x1 < 0 || x0 > width)
                    continue;
                int y0 = 0, y1 = height;
                if (!selection.isTimeRange() && frame.isSelectionView(selection, SignalView.this)) {
                    y0 = height - (int) Math.round(valueAxis.valueToPixel(selection.getHigh()));
                    y1 = height - (int) Math.round(valueAxis.valueToPixel(selection.getLow()));
                }
                Color color = getColorOrDefault("Selection", new Color(255, 220, 0));
                g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), selection.isCurrent() ? 90 : 50));
                g.fillRect(x0, y0, x1 - x0, y1 - y0);
                g.setColor(color.darker());
                g.drawRect(x0, y0, x1 - x0, y1 - y0);
                if (selection.isCurrent() && focusedControlPoint >= 0) {
                    int x = focusedControlPoint == 1 ? x1 : x0;
                    g.fillRect(x - 2, 0, 5, height);
                }
            }
            double cursor = frame.getPlaybackTime();
            if (!Double.isNaN(cursor)) {
                int x = (int) Math.round(timeAxis.valueToPixel(cursor - line * timeAxis.getLength()));
                g.setColor(getColorOrDefault("Cursor", Color.red));
                g.drawLine(x, 0, x, height);
            }
            if (frame.areLineTitlesVisible()) {
                g.setColor(Color.darkGray);
                g.drawString(SignalView.this.getName() + " - channel " + (channel + 1), 4, 12);
            }
        }
    }
}
