package app.raven.ui;

import app.config.Configuration;
import app.datatransfer.InternalClipboard;
import app.datatransfer.TransferableData;
import app.event.StateChangeEvent;
import app.event.StateChangeListener;
import app.event.TaskAdapter;
import app.event.TaskEvent;
import app.raven.printing.ComponentPrinter;
import app.raven.printing.JobPrinter;
import app.selection.Selection;
import app.selection.SelectionListener;
import app.selection.SelectionSet;
import app.signal.AmplifierProcessor;
import app.signal.AudioFileReader;
import app.signal.AudioFileSignal;
import app.signal.AudioFiles;
import app.signal.AudioPlayer;
import app.signal.BasicRandomSignalReader;
import app.signal.Concatenation;
import app.signal.LinearScale;
import app.signal.PagedSignalBuffer;
import app.signal.ProcessNetwork;
import app.signal.Signal;
import app.signal.SignalBuffer;
import app.signal.SpectrogramSignal;
import app.signal.SpectrogramParameters;
import app.signal.TrimmedSignal;
import clo.brp.exception.DemoException;
import clo.brp.exception.TaskNotInitializedException;
import app.util.DemoRestrictions;
import app.util.Extent;
import app.util.MemoryAllocation;
import app.util.MemoryManager;
import app.util.ObjectCache;
import app.view.raven.event.SignalViewListener;
import app.view.raven.event.SignalViewNotifier;
import clo.brp.ui.ColorScheme;
import clo.brp.ui.DoubleScrollBar;
import clo.brp.ui.MultiSplitPane;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * A sound window: one view of each kind (waveform, spectrogram) stacked above one another, each
 * showing every channel of the sound, with scroll bars for the active view, the selections of the
 * sound, its playback and its edits.
 */
public class SignalFrame extends InternalFrame {
    static boolean defaultControlPointsVisible = true;
    static boolean defaultTextVisible = true;

    /**
     * The kinds of view that every sound window shows, in this order. Made on first use, since
     * the toolbars may ask while this class is still being initialized.
     */
    private static ViewTypeDescriptor[] channelKinds;

    /** How sounds move through the internal clipboard. */
    static final DataFlavor soundFlavor = new DataFlavor(Signal.class, "Sound");

    SignalView activeView;
    boolean scrollUpdating;
    DoubleScrollBar horizontalScrollBar = new DoubleScrollBar(JScrollBar.HORIZONTAL);
    DoubleScrollBar verticalScrollBar = new DoubleScrollBar(JScrollBar.VERTICAL);
    /** 0 while nothing plays, 1 while the sound plays, 2 while it plays with the view scrolling. */
    int selectionMode;
    /** Whether the view follows the playback cursor. */
    boolean selectionEnabled;
    boolean dragging;
    /** Where playback ends, in seconds. */
    double anchor;
    /** The channels that playback plays. */
    int[] duration;
    Player dragTracker = new Player();
    /** 0: a drag selects a time range; 1: it selects a box of time and value. */
    int selectionKind;
    List views = new ArrayList();

    private Signal signal;
    private File[] files;
    private int channel = -1;
    private AudioFileFormat fileFormat;
    private PagedSignalBuffer pager;
    /** The sound as it was read, whose memory the window holds. */
    private Signal loaded;
    private MemoryAllocation soundAllocation;
    private SelectionSet selections = new SelectionSet();
    private Map selectionViews = new HashMap();
    private ObjectCache cache = new ObjectCache();
    private SignalViewNotifier viewNotifier = new SignalViewNotifier();
    /** The shown views, one above the other, with a divider between each two that shares their height. */
    private MultiSplitPane viewPanel = new MultiSplitPane();
    private JPanel focusPanel = new JPanel(null);
    private Map focusHandlers = new HashMap();
    private boolean axesVisible = true;
    private boolean lineTitlesVisible;
    private List undoEdits = new ArrayList();
    private List redoEdits = new ArrayList();

    /**
     * A window for a sound read from the given files; a channel of -1 means all of them. A paged
     * sound holds one page of its source at a time.
     */
    SignalFrame(String name, Signal signal, File[] files, int channel, AudioFileFormat format, PagedSignalBuffer pager) {
        super(name);
        this.signal = signal;
        this.files = files;
        this.channel = channel;
        this.fileFormat = format;
        this.pager = pager;
        setResizable(true);
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);

        ViewTypeDescriptor[] channelKinds = getViewTypeDescriptors();
        for (int i = 0; i != channelKinds.length; i++) {
            SignalView view = channelKinds[i].createView(this, channelKinds[i].getName(), i, null,
                channelKinds[i].createSettings(signal));
            view.setKind(channelKinds[i]);
            views.add(view);
            view.getTimeAxis().addViewAxisListener(new ScrollSyncAxisAdapter(this, horizontalScrollBar, 0, 0, 0.1, 9));
            view.getValueAxis().addViewAxisListener(new ScrollSyncAxisAdapter(this, verticalScrollBar, 0, 0, 0.1, 9));
            for (int edge = 0; edge != 4; edge++) {
                SignalFrame$ControlPointFocusHandler handler = new SignalFrame$ControlPointFocusHandler(this, edge, view);
                focusPanel.add(handler);
                focusHandlers.put(view.getName() + edge, handler);
            }
        }
        activeView = (SignalView) views.get(0);
        JPanel center = new JPanel(new BorderLayout());
        center.add(viewPanel, BorderLayout.CENTER);
        center.add(horizontalScrollBar, BorderLayout.SOUTH);
        center.add(verticalScrollBar, BorderLayout.EAST);
        center.add(focusPanel, BorderLayout.NORTH);
        setCenterComponent(center);
        if (pager != null)
            setSouthComponent(createPageControls());
        layoutViews();

        horizontalScrollBar.addAdjustmentListener(new HorizontalScrollListener(this));
        verticalScrollBar.addAdjustmentListener(new VerticalScrollListener(this));
        addInternalFrameListener(new ActivationListener(this));
        selections.addListener(new SelectionListener() {
            public void onAdded(SelectionSet source, Selection added) {
                selectionViews.put(added, activeView);
                changed();
            }

            public void onRemoved(SelectionSet source, Selection removed) {
                selectionViews.remove(removed);
                changed();
            }

            public void onCleared(SelectionSet source) {
                selectionViews.clear();
                changed();
            }

            public void onCurrentSelected(SelectionSet source, Selection current) {
                changed();
            }

            public void onCurrentDeselected(SelectionSet source, Selection deselected) {
                changed();
            }

            public void onLocked(SelectionSet source, Selection locked) {
                changed();
            }

            public void onChanged(SelectionSet source, Selection changed, boolean finished) {
                changed();
            }

            private void changed() {
                refreshViews();
                updateControls();
            }
        });
        attachViews();
        registerSound();
        setSize(700, 500);
    }

    /**
     * Reads a sound into a new window. A single file is read whole, or a page at a time when it
     * is too long to be held in memory; several files, or one channel of them, are read one
     * after another into memory.
     */
    static SignalFrame open(String name, File[] files, int channel) throws Exception {
        AudioFileFormat format = AudioFiles.getFileFormat(files[0]);
        if (files.length == 1 && channel == -1) {
            AudioFileSignal source = new AudioFileSignal(files[0], 1.0, 0);
            PagingConfiguration paging = MemoryManager.pagingConfigurationFor(format);
            int pageLength = paging == null ? (int) source.getSignalLength()
                : (int) Math.round(paging.pageSize * source.getFrameRate());
            PagedSignalBuffer buffer = new PagedSignalBuffer(name, source, pageLength);
            if (paging != null)
                MemoryManager.showPagingAlert(MainFrame.getInstance());
            return new SignalFrame(name, buffer, files, -1, format, paging == null ? null : buffer);
        }
        AudioFileReader reader = new AudioFileReader("AudioFileReader", files, channel);
        SignalBuffer buffer = new SignalBuffer(name);
        ProcessNetwork network = new ProcessNetwork(name);
        network.add(reader);
        network.add(buffer);
        network.connect(reader, "Output", buffer, "Input");
        network.initialize();
        network.start();
        network.await();
        buffer.setName(name);
        return new SignalFrame(name, buffer, files, channel, format, null);
    }

    /** The buttons that turn the pages of a paged sound, by the paging preferences' steps. */
    private JPanel createPageControls() {
        JPanel panel = new JPanel();
        String[] labels = {"<< Page", "< Step", "Step >", "Page >>"};
        final double[] steps = {-PagingConfiguration.getLargePageIncrement(), -PagingConfiguration.getSmallPageIncrement(),
            PagingConfiguration.getSmallPageIncrement(), PagingConfiguration.getLargePageIncrement()};
        for (int i = 0; i != labels.length; i++) {
            final double step = steps[i];
            JButton button = new JButton(labels[i]);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    turnPage(step);
                }
            });
            panel.add(button);
        }
        return panel;
    }

    /** Moves the page of a paged sound by a fraction of its length. */
    void turnPage(double fraction) {
        Extent page = pager.getAvailableExtent();
        pager.seekTo(Math.max(0, page.getStart() + Math.round(fraction * page.getLength())));
        refreshSound();
    }

    /** Shows what the sound holds now, after it changed in place. */
    void refreshSound() {
        for (Iterator i = views.iterator(); i.hasNext(); ) {
            SignalView view = (SignalView) i.next();
            if (view instanceof DerivedDataView && ((DerivedDataView) view).sourceState != null)
                ((DerivedDataView) view).sourceState.dataState.flush();
            view.updateRanges();
        }
    }

    public Signal getSignal() {
        return signal;
    }

    private void attachViews() {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).attachSource(signal, null);
    }

    private void detachViews() {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).detachSource();
        cache.clear();
    }

    private void registerSound() {
        loaded = signal;
        MemoryManager.getInstance().signalOpened(signal);
        soundAllocation = new MemoryAllocation(getName() + MemoryAllocation.getSeparator() + "Sound",
            signal.getAllocatedBufferSize(), null);
        registerAllocation(soundAllocation);
    }

    private void releaseSound() {
        MemoryManager.getInstance().signalClosed(loaded);
        releaseAllocation(soundAllocation);
    }

    // Views and their layout.

    public SignalView[] getViews() {
        return (SignalView[]) views.toArray(new SignalView[views.size()]);
    }

    public SignalView getActiveView() {
        return activeView;
    }

    public void removeView(BaseView view) {
        SignalView signalView = (SignalView) view;
        signalView.detachSource();
        views.remove(signalView);
        if (activeView == signalView)
            activeView = views.isEmpty() ? null : (SignalView) views.get(0);
        fireViewEvent(signalView, 1);
        signalView.dispose();
        layoutViews();
    }

    /** The kinds of view that sound windows show. */
    static ViewTypeDescriptor[] getViewTypeDescriptors() {
        if (channelKinds == null)
            channelKinds = new ViewTypeDescriptor[] {new WaveformViewType(), new SpectrogramImageViewType()};
        return channelKinds;
    }

    /** Stacks the shown views. */
    void layoutViews() {
        while (viewPanel.getComponentCount() != 0)
            viewPanel.remove(viewPanel.getComponent(0));
        for (Iterator i = views.iterator(); i.hasNext(); ) {
            SignalView view = (SignalView) i.next();
            if (view.isShown())
                viewPanel.add(view.getComponent());
        }
        viewPanel.revalidate();
        viewPanel.repaint();
    }

    void refreshView(SignalView view) {
        view.refresh();
    }

    void refreshViews() {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).refresh();
    }

    void updateColors() {
        refreshViews();
        updateControls();
    }

    public void addSignalViewListener(SignalViewListener listener) {
        viewNotifier.addListener(listener);
    }

    public void removeSignalViewListener(SignalViewListener listener) {
        viewNotifier.removeListener(listener);
    }

    /** Tells the view listeners: 0 view added, 1 removed, 2 shown or hidden, 3 made active. */
    void fireViewEvent(SignalView view, int id) {
        viewNotifier.fireEventOn(view, id);
    }

    static void setActiveView(SignalFrame frame, BaseView view) {
        if (frame.activeView != view && view != null) {
            frame.activeView = (SignalView) view;
            frame.fireViewEvent(frame.activeView, 3);
            frame.updateControls();
            frame.updateScrollBars();
        }
    }

    /** Puts the selection of the sound back in front of the user after a change of window. */
    static void syncSelection(SignalFrame frame) {
        frame.refreshViews();
    }

    boolean areAxesVisible() {
        return axesVisible;
    }

    void setHorizontalAxisVisible(boolean visible) {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).setHorizontalAxisVisible(visible);
        axesVisible = visible;
        updateControls();
    }

    void setVerticalAxisVisible(boolean visible) {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).setVerticalAxisVisible(visible);
        axesVisible = visible;
        updateControls();
    }

    static void toggleAxes(SignalFrame frame) {
        frame.setHorizontalAxisVisible(!frame.axesVisible);
        frame.setVerticalAxisVisible(frame.axesVisible);
    }

    boolean areLineTitlesVisible() {
        return lineTitlesVisible;
    }

    static void toggleLineTitles(SignalFrame frame) {
        frame.lineTitlesVisible = !frame.lineTitlesVisible;
        frame.refreshViews();
    }

    void setColorScheme(ColorScheme scheme) {
        if (activeView != null)
            activeView.setColorScheme(scheme);
    }

    /** Brightness of the active view, from 0 to 1. */
    public void setBrightness(double brightness) {
        if (activeView != null && activeView.supportsBrightness()) {
            activeView.setBrightness(brightness);
            dataListeners.fireBrightnessControls(true, activeView.getBrightness());
        }
    }

    /** Contrast of the active view, from 0 to 1. */
    public void setContrast(double contrast) {
        if (activeView != null && activeView.supportsContrast()) {
            activeView.setContrast(contrast);
            dataListeners.fireContrastControls(true, activeView.getContrast());
        }
    }

    /** New spectrogram parameters for the active view. */
    public void applyConfiguration(Configuration configuration, boolean adjust) {
        if (activeView != null && activeView.hasSpectrogram())
            activeView.applyConfiguration(configuration, adjust);
    }

    // Zooming and scrolling act on the time axis of the active view, linked views follow; vertical
    // zooming acts on its value axis alone.

    public void zoomIn() {
        zoomBy(activeView.getTimeAxis(), 2);
    }

    public void zoomOut() {
        zoomBy(activeView.getTimeAxis(), 0.5);
    }

    void zoomInVertically() {
        zoomBy(activeView.getValueAxis(), 2);
    }

    void zoomOutVertically() {
        zoomBy(activeView.getValueAxis(), 0.5);
    }

    private void zoomBy(AxisView axis, double factor) {
        double center = axis.getPosition() + axis.getLength() / 2;
        if (!axis.isVertical())
            setZoomToFit(false);
        axis.setScale(axis.getScale() * factor);
        centerOn(axis, center);
    }

    /** Puts the middle of the current selection, or of the whole sound, in the middle of the view. */
    void centerView() {
        Selection current = selections.getCurrent();
        AxisView axis = activeView.getTimeAxis();
        if (current == null || current.getEnd() <= current.getStart())
            centerOn(axis, (axis.getLower() + axis.getUpper()) / 2);
        else
            centerOn(axis, (current.getStart() + current.getEnd()) / 2);
    }

    /** Moves the axis so that the value stands in the middle of the view, kept inside the range. */
    private static void centerOn(AxisView axis, double center) {
        axis.setPosition(Math.max(axis.getLower(), Math.min(center - axis.getLength() / 2, axis.getUpper() - axis.getLength())));
    }

    /** Shows the current selection, or the whole sound when there is none. */
    void fitView() {
        Selection current = selections.getCurrent();
        AxisView axis = activeView.getTimeAxis();
        if (current == null || current.getEnd() <= current.getStart()) {
            setZoomToFit(true);
            activeView.fitTime();
        } else {
            setZoomToFit(false);
            axis.setScale(axis.getExtent() / (current.getEnd() - current.getStart()));
            axis.setPosition(current.getStart());
        }
    }

    void panLeft() {
        AxisView axis = activeView.getTimeAxis();
        axis.setPosition(Math.max(axis.getLower(), axis.getPosition() - axis.getLength() / 2));
    }

    void panRight() {
        AxisView axis = activeView.getTimeAxis();
        axis.setPosition(Math.min(Math.max(axis.getUpper() - axis.getLength(), axis.getLower()),
            axis.getPosition() + axis.getLength() / 2));
    }

    private void setZoomToFit(boolean zoomToFit) {
        for (Iterator i = views.iterator(); i.hasNext(); )
            ((SignalView) i.next()).setZoomToFit(zoomToFit);
    }

    void updateScrollBars() {
        if (activeView != null) {
            updateScrollBar(horizontalScrollBar, activeView.getTimeAxis(), 0, 0, 0.1, 9);
            updateScrollBar(verticalScrollBar, activeView.getValueAxis(), 0, 0, 0.1, 9);
        }
    }

    /**
     * Sets a scroll bar to show where the axis' visible range lies in its data: the bar's range
     * runs from startValue over a length of 1, moves by step of the visible part for a unit and
     * by steps units for a block. A vertical bar runs downwards, against its axis.
     */
    void updateScrollBar(DoubleScrollBar bar, AxisView axis, double startValue, int startIndex, double step, int steps) {
        double range = axis.getUpper() - axis.getLower();
        double extent = range <= 0 ? 1 : Math.min(axis.getLength() / range, 1);
        double free = Math.max(range - axis.getLength(), 0);
        double fraction = free <= 0 ? 0 : Math.min(Math.max((axis.getPosition() - axis.getLower()) / free, 0), 1);
        if (axis.isVertical())
            fraction = 1 - fraction;
        scrollUpdating = true;
        bar.setDoubleRange(startValue + startIndex + fraction * (1 - extent), extent, startValue, startValue + 1);
        bar.setDoubleUnitIncrement(Math.max(extent * step, 1e-6));
        bar.setDoubleBlockIncrement(Math.max(extent * step * steps, 1e-6));
        scrollUpdating = false;
    }

    // Selections.

    SelectionSet getSelections() {
        return selections;
    }

    /** Whether a box selection was made in a view of the same kind as the given one. */
    boolean isSelectionView(Selection selection, SignalView view) {
        SignalView maker = (SignalView) selectionViews.get(selection);
        return maker != null && maker.getKind() == view.getKind();
    }

    void focusControlPoint(SignalView view, int edge) {
        SignalFrame$ControlPointFocusHandler handler =
            (SignalFrame$ControlPointFocusHandler) focusHandlers.get(view.getName() + edge);
        handler.requestFocusInWindow();
    }

    void clearSelection() {
        selections.clear();
    }

    /** Keeps the current selection: a new selection is made beside it instead of replacing it. */
    static void commitSelection(SignalFrame frame) {
        Selection current = frame.selections.getCurrent();
        if (current != null)
            frame.selections.lock(current);
    }

    /** Removes the current selection, kept or not. */
    static void deleteSelection(SignalFrame frame) {
        Selection current = frame.selections.getCurrent();
        if (current != null)
            frame.selections.remove(current);
    }

    /** Switches between selecting time ranges and selecting boxes of time and value. */
    void cycleSelectionMode() {
        selectionKind = (selectionKind + 1) % 2;
    }

    /** Selects the whole sound. */
    public void selectAll() {
        AxisView time = activeView.getTimeAxis();
        AxisView value = activeView.getValueAxis();
        selections.addAtPoint(new Selection.Point(time.getLower(), value.getLower()), new int[] {0});
        selections.extendTo(new Selection.Point(time.getUpper(), value.getUpper()));
    }

    /** The frames of the current selection, or null when there is none. */
    private Extent getSelectedExtent() {
        Selection current = selections.getCurrent();
        if (current == null)
            return null;
        LinearScale frames = signal.getFrameAxis();
        Extent available = signal.getAvailableExtent();
        long start = Math.max(Math.round(frames.inverse(current.getStart())), available.getStart());
        long end = Math.min(Math.round(frames.inverse(current.getEnd())), endOf(available));
        return end > start ? new Extent(start, end - start) : null;
    }

    // Playback.

    /** The time at the playback cursor, or NaN while nothing plays. */
    double getPlaybackTime() {
        return dragTracker.getTime();
    }

    /** Plays the selection, or the whole sound, at the given rate. */
    public void setOffset(double rate) {
        startPlayback(rate, true, false);
    }

    /** Plays the selection, or the whole sound, backwards. */
    public void setStartTime(double rate) {
        startPlayback(rate, false, false);
    }

    /** Plays the selection, or the whole sound, with the view following the cursor. */
    public void setEndTime(double rate) {
        startPlayback(rate, true, true);
    }

    private void startPlayback(double rate, boolean forward, boolean scrolling) {
        Selection current = selections.getCurrent();
        AxisView time = activeView.getTimeAxis();
        double start = current == null ? time.getLower() : current.getStart();
        double end = current == null ? time.getUpper() : current.getEnd();
        selectionMode = scrolling ? 2 : 1;
        selectionEnabled = scrolling;
        anchor = end;
        duration = getPlaybackChannels();
        dragTracker.rate = rate;
        dragTracker.forward = forward;
        if (!dragTracker.end(start, end - start, duration)) {
            selectionMode = 0;
            selectionEnabled = false;
        }
        updateControls();
    }

    /** The channels that the active view shows; those are the ones played. */
    private int[] getPlaybackChannels() {
        int[] channels = new int[signal.getNumChannels()];
        int count = 0;
        for (int c = 0; c != channels.length; c++)
            if (activeView.isChannelVisible(c))
                channels[count++] = c;
        return count == 0 ? null : Arrays.copyOf(channels, count);
    }

    public void stopPlayback() {
        dragTracker.begin();
        selectionMode = 0;
        selectionEnabled = false;
        updateControls();
    }

    /**
     * Plays part of the sound through the default audio output. begin() stops what plays;
     * end(start, length, channels) plays length seconds from start (to the end of the sound for a
     * negative length) through the given channels, and tells whether the output could be opened.
     */
    class Player {
        double rate = 1;
        boolean forward = true;
        private AudioPlayer audio;
        private double lastTime = Double.NaN;

        synchronized void begin() {
            if (audio != null) {
                AudioPlayer stopping = audio;
                audio = null;
                stopping.requestStop();
            }
            lastTime = Double.NaN;
        }

        synchronized boolean end(double start, double length, int[] channels) {
            begin();
            LinearScale frames = signal.getFrameAxis();
            Extent available = signal.getAvailableExtent();
            long first = Math.min(Math.max(Math.round(frames.inverse(start)), available.getStart()), endOf(available));
            long count = length < 0 ? endOf(available) - first
                : Math.min(Math.round(length * signal.getFrameRate()), endOf(available) - first);
            Signal source = channels == null ? signal : new TrimmedSignal(getName(), signal, available, channels);
            final AudioPlayer player = new AudioPlayer(getName() + " Player");
            player.findFilter("Input").connect(source);
            player.initialize();
            player.setPlaybackRate(signal.getFrameRate() * rate);
            player.setForward(forward);
            player.setPlaybackStartIndex(forward ? first : first + count);
            player.setPlaybackLength(count);
            player.addListener(new TaskAdapter() {
                public void onProgress(TaskEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showCursor(player);
                        }
                    });
                }
            });
            player.addStateListener(new StateChangeListener() {
                public void stateChanged(StateChangeEvent event) {
                    if (event.getToState() == 2)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                finished(player);
                            }
                        });
                }
            });
            audio = player;
            try {
                player.start();
                return true;
            } catch (TaskNotInitializedException e) {
                // The player has told the user why the device could not be opened.
                audio = null;
                return false;
            }
        }

        synchronized double getTime() {
            return audio == null ? Double.NaN : lastTime;
        }

        private void showCursor(AudioPlayer player) {
            synchronized (this) {
                if (player != audio || player.getState() < 3)
                    return;
                lastTime = signal.getFrameAxis().transform(player.getPlaybackPosition());
            }
            if (selectionMode == 2 && selectionEnabled && !dragging)
                activeView.getCursorAxis().setPosition(lastTime);
            refreshViews();
        }

        private void finished(AudioPlayer player) {
            synchronized (this) {
                if (player != audio)
                    return;
                audio = null;
                lastTime = Double.NaN;
            }
            selectionMode = 0;
            selectionEnabled = false;
            updateControls();
            refreshViews();
        }
    }

    // Editing: every edit gives the window a new sound, made of pieces of the old ones.

    /** A change of the sound, which undo and redo swap back and forth. */
    private static class Edit {
        final String name;
        final Signal before;
        final Signal after;

        Edit(String name, Signal before, Signal after) {
            this.name = name;
            this.before = before;
            this.after = after;
        }
    }

    /** The frame after the last of the extent. */
    private static long endOf(Extent extent) {
        return extent.getStart() + extent.getLength();
    }

    boolean isEditable() {
        return pager == null;
    }

    /** The sound with the frames of the extent replaced by the insert, which may be null. */
    private Signal splice(Extent extent, Signal insert) {
        Extent available = signal.getAvailableExtent();
        List pieces = new ArrayList();
        if (extent.getStart() > available.getStart())
            pieces.add(new TrimmedSignal(getName(), signal,
                new Extent(available.getStart(), extent.getStart() - available.getStart())));
        if (insert != null)
            pieces.add(insert);
        if (endOf(extent) < endOf(available))
            pieces.add(new TrimmedSignal(getName(), signal, new Extent(endOf(extent), endOf(available) - endOf(extent))));
        if (pieces.isEmpty())
            return null;
        try {
            return new Concatenation(getName(), (Signal[]) pieces.toArray(new Signal[pieces.size()]));
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** Shows a new sound, keeping the old one for undo. */
    private void applyEdit(String name, Signal edited) {
        if (edited == null)
            return;
        undoEdits.add(new Edit(name, signal, edited));
        redoEdits.clear();
        showSignal(edited);
    }

    private void showSignal(Signal edited) {
        stopPlayback();
        detachViews();
        signal = edited;
        attachViews();
        selections.clear();
        setModified(true);
        updateControls();
    }

    public void copy() {
        Extent extent = getSelectedExtent();
        if (extent != null)
            InternalClipboard.getInstance().setContents(
                new TransferableData(new TrimmedSignal(getName(), signal, extent), soundFlavor), this);
        updateControls();
    }

    public void cut() {
        Extent extent = getSelectedExtent();
        if (extent != null) {
            copy();
            applyEdit("Cut", splice(extent, null));
        }
    }

    public void deleteSelection() {
        Extent extent = getSelectedExtent();
        if (extent != null)
            applyEdit("Delete", splice(extent, null));
    }

    /** Pastes the clipboard's sound over the current selection, or after the end of the sound. */
    public void paste() {
        Signal clip = getClipboardSound();
        if (clip == null)
            return;
        Extent extent = getSelectedExtent();
        if (extent == null)
            extent = new Extent(endOf(signal.getAvailableExtent()), 0);
        applyEdit("Paste", splice(extent, clip));
    }

    private Signal getClipboardSound() {
        Transferable contents = InternalClipboard.getInstance().getContents(this);
        try {
            if (contents != null && contents.isDataFlavorSupported(soundFlavor))
                return (Signal) contents.getTransferData(soundFlavor);
        } catch (Exception e) {
            // Anything else on the clipboard is not a sound.
        }
        return null;
    }

    public void undo() {
        if (!undoEdits.isEmpty()) {
            Edit edit = (Edit) undoEdits.remove(undoEdits.size() - 1);
            redoEdits.add(edit);
            showSignal(edit.before);
        }
    }

    public void redo() {
        if (!redoEdits.isEmpty()) {
            Edit edit = (Edit) redoEdits.remove(redoEdits.size() - 1);
            undoEdits.add(edit);
            showSignal(edit.after);
        }
    }

    /**
     * Amplifies the whole sound or the selection, as the amplify dialog says: by its factor, or to
     * its RMS amplitude.
     */
    public void normalize() {
        AmplifyDialog.getInstance().setAccepted(getSelectedExtent() != null);
        Object settings = AmplifyDialog.getInstance().showDialog();
        if (settings == null)
            return;
        Extent extent = getSetting(settings, "portion") == 1 ? getSelectedExtent() : signal.getAvailableExtent();
        if (extent == null)
            return;
        double gain = getSetting(settings, "mode") == 0 ? getSetting(settings, "factor")
            : getSetting(settings, "rms") / getRms(extent);
        if (Double.isInfinite(gain) || Double.isNaN(gain))
            return;
        try {
            Signal amplified = new AmplifierProcessor("Amplify", (float) gain).process(signal, extent, null);
            applyEdit("Amplify", splice(extent, amplified));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static double getSetting(Object settings, String name) {
        try {
            return settings.getClass().getField(name).getDouble(settings);
        } catch (Exception e) {
            throw new IllegalArgumentException("No amplify setting " + name);
        }
    }

    /** The root mean square of the samples of every channel over the extent. */
    private double getRms(Extent extent) {
        BasicRandomSignalReader reader = new BasicRandomSignalReader(signal);
        float[][] block = new float[signal.getNumChannels()][4096 * signal.getSampleArraySize()];
        double sum = 0;
        long count = 0;
        try {
            for (long at = extent.getStart(); at < endOf(extent); at += 4096) {
                int n = (int) Math.min(4096, endOf(extent) - at);
                reader.readSamples(at, n, block, 0);
                for (int c = 0; c != block.length; c++)
                    for (int i = 0; i != n * signal.getSampleArraySize(); i++)
                        sum += block[c][i] * block[c][i];
                count += (long) n * block.length * signal.getSampleArraySize();
            }
            reader.deactivate();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
        return Math.sqrt(sum / count);
    }

    // Saving.

    /** Saves the sound to its file, or asks for one. */
    public boolean save() {
        if (files != null && files.length == 1 && fileFormat != null && channel == -1
                && (fileFormat.getType().equals(AudioFileFormat.Type.AIFF) || fileFormat.getType().equals(AudioFileFormat.Type.WAVE)))
            return writeSound(signal, files[0], fileFormat) && saved(files[0], fileFormat);
        return saveAs();
    }

    public boolean saveAs() {
        AudioFileFormat format = chooseSoundFile("Save As...");
        return format != null && writeSound(signal, SaveAsFileChooser.getInstance().getSelectedFile(), format)
            && saved(SaveAsFileChooser.getInstance().getSelectedFile(), format);
    }

    /** Saves the current selection as a sound file of its own. */
    public boolean exportFile() {
        Extent extent = getSelectedExtent();
        if (extent == null)
            return false;
        AudioFileFormat format = chooseSoundFile("Save Selection As...");
        return format != null && writeSound(new TrimmedSignal(getName(), signal, extent),
            SaveAsFileChooser.getInstance().getSelectedFile(), format);
    }

    /**
     * Asks for a file and a format; the format takes the sample rate and channels of the sound,
     * and the file the extension of the format.
     */
    private AudioFileFormat chooseSoundFile(String title) {
        SaveAsFileChooser chooser = SaveAsFileChooser.getInstance();
        chooser.setDialogTitle(title);
        if (fileFormat != null)
            chooser.setFileFormat(fileFormat);
        if (chooser.showSaveDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION)
            return null;
        File file = chooser.getSelectedFile();
        String[] extensions = chooser.getExtensions();
        String name = file.getName().toLowerCase();
        boolean hasExtension = false;
        for (int i = 0; i != extensions.length; i++)
            hasExtension |= name.endsWith("." + extensions[i]);
        if (!hasExtension)
            chooser.setSelectedFile(new File(file.getPath() + "." + extensions[0]));
        AudioFormat template = chooser.getFileFormat().getFormat();
        AudioFormat format = new AudioFormat(template.getEncoding(), (float) signal.getFrameRate(),
            template.getSampleSizeInBits(), signal.getNumChannels(),
            signal.getNumChannels() * template.getSampleSizeInBits() / 8, (float) signal.getFrameRate(), template.isBigEndian());
        return new AudioFileFormat(chooser.getFileFormat().getType(), format, (int) signal.getSignalLength());
    }

    private boolean writeSound(Signal sound, File file, AudioFileFormat format) {
        try {
            DemoRestrictions.saveSound(sound, file, format);
            return true;
        } catch (DemoException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (OutOfMemoryError e) {
            showMemoryWarning();
            return false;
        }
    }

    private boolean saved(File file, AudioFileFormat format) {
        files = new File[] {file};
        fileFormat = format;
        channel = -1;
        setModified(false);
        return true;
    }

    // Images and printing.

    public boolean print(ComponentPrinter printer) {
        for (Iterator i = views.iterator(); i.hasNext(); ) {
            SignalView view = (SignalView) i.next();
            if (view.isPrintable())
                view.print(printer);
        }
        printer.print();
        return true;
    }

    /** An image of the whole window's views. */
    BufferedImage getImage() {
        return SignalView.imageOf(viewPanel);
    }

    // Derived data and memory.

    ObjectCache getCache() {
        return cache;
    }

    /** The spectrogram of the sound for the given parameters, shared by the views that ask. */
    DerivedSourceState getDerivedState(Signal source, SpectrogramParameters parameters) {
        List key = Arrays.asList(new Object[] {source, new SpectrogramParameters(parameters)});
        DerivedSourceState state = (DerivedSourceState) cache.get(key);
        if (state == null) {
            state = new DerivedSourceState(new SpectrogramSignal(source.getName() + " spectrogram", source, parameters));
            cache.put(state, key);
        }
        return state;
    }

    void registerAllocation(MemoryAllocation allocation) {
        addTracker(allocation);
    }

    void releaseAllocation(MemoryAllocation allocation) {
        if (eventDispatcher != null)
            removeTracker(allocation);
    }

    // Controls: the menus and toolbars listen to the frame's data listeners.

    /** Tells the data listeners which commands apply to the window now. */
    void updateControls() {
        if (dataListeners == null)
            return;
        boolean on = isSelected();
        SignalView view = activeView;
        boolean spectrogram = on && view != null && view.hasSpectrogram();
        dataListeners.fireSpectrogramControls(spectrogram,
            spectrogram ? view.getSpectrogramParameters().windowSize : 0);
        dataListeners.fireColorSchemeControls(on && view != null,
            view == null ? null : view.getColorScheme());
        boolean brightness = on && view != null && view.supportsBrightness();
        dataListeners.fireBrightnessControls(brightness, brightness ? view.getBrightness() : 0);
        boolean contrast = on && view != null && view.supportsContrast();
        dataListeners.fireContrastControls(contrast, contrast ? view.getContrast() : 0);
        dataListeners.fireRateControlsEnabled(on);
        dataListeners.fireStopControlsEnabled(on && selectionMode != 0);
        dataListeners.firePlayControlsEnabled(on && selectionMode == 0);
        dataListeners.fireAxesControls(on, axesVisible);
        boolean selected = on && getSelectedExtent() != null;
        dataListeners.fireUndoStateChanged(on && !undoEdits.isEmpty(), undoEdits.isEmpty() ? null
            : ((Edit) undoEdits.get(undoEdits.size() - 1)).name);
        dataListeners.fireRedoStateChanged(on && !redoEdits.isEmpty(), redoEdits.isEmpty() ? null
            : ((Edit) redoEdits.get(redoEdits.size() - 1)).name);
        dataListeners.fireCutStateChanged(selected && isEditable());
        dataListeners.fireCopyStateChanged(selected);
        dataListeners.firePasteStateChanged(on && isEditable() && getClipboardSound() != null);
        dataListeners.fireDeleteStateChanged(selected && isEditable());
        dataListeners.fireSelectAllStateChanged(on);
        dataListeners.fireSaveStateChanged(on);
        dataListeners.fireSaveAsStateChanged(on);
        dataListeners.firePrintStateChanged(on);
        dataListeners.firePageSetupStateChanged(on);
    }

    protected void onActivationChange() {
    }

    /** The window's own menu: its view, its selections and its axes. */
    public JMenu createMenu() {
        JMenu menu = new JMenu("View");
        String[] names = {"Zoom In", "Zoom Out", "Zoom In Vertically", "Zoom Out Vertically", "Fit View", "Center View",
            "Pan Left", "Pan Right", null, "Clear Selection",
            "Cycle Selection Mode", "Commit Selection", "Delete Selection", null, "Toggle Axes", "Toggle Line Titles"};
        ActionListener[] listeners = {new ZoomInListener(this), new ZoomOutListener(this),
            new ZoomInVerticallyListener(this), new ZoomOutVerticallyListener(this), new FitViewListener(this),
            new CenterViewListener(this), new PanLeftListener(this), new PanRightListener(this), null, new ClearSelectionListener(this),
            new CycleSelectionModeListener(this), new CommitSelectionListener(this), new DeleteSelectionListener(this),
            null, new ToggleAxesListener(this), new ToggleLineTitlesListener(this)};
        for (int i = 0; i != names.length; i++) {
            if (names[i] == null) {
                menu.addSeparator();
                continue;
            }
            JMenuItem item = new JMenuItem(names[i]);
            item.addActionListener(listeners[i]);
            menu.add(item);
        }
        return menu;
    }

    protected void onBeforeClose() {
        stopPlayback();
        releaseSound();
    }

    // The workspace.

    /** A window state with the defaults of a new window. */
    public static SignalFrame$State2 getDefault() {
        SignalFrame$State2 state = new SignalFrame$State2();
        state.axesVisible = true;
        state.scrollBarsVisible = true;
        state.selectionControlPointsVisible = defaultControlPointsVisible;
        state.selectionTextVisible = defaultTextVisible;
        return state;
    }

    SignalFrame$State2 getState() {
        SignalFrame$State2 state = getDefault();
        state.axesVisible = axesVisible;
        state.lineTitlesVisible = lineTitlesVisible;
        state.selectionMode = selectionKind;
        state.playbackChannels = duration;
        state.maximized = isMaximum();
        state.iconified = isIcon();
        state.normalBounds = getNormalBounds();
        state.size = getSize();
        state.serialNumber = getStateId();
        state.selectionTableState = selections.getState();
        state.signalViewStates = new SignalViewState[views.size()];
        for (int i = 0; i != views.size(); i++)
            state.signalViewStates[i] = ((SignalView) views.get(i)).getState();
        return state;
    }

    /** Takes a saved state, and records the views by their saved numbers. */
    void applyState(SignalFrame$State2 state, Map viewMap) {
        if (state.normalBounds != null)
            setBounds(state.normalBounds);
        setHorizontalAxisVisible(state.axesVisible);
        setVerticalAxisVisible(state.axesVisible);
        lineTitlesVisible = state.lineTitlesVisible;
        selectionKind = state.selectionMode;
        duration = state.playbackChannels;
        for (int i = 0; state.signalViewStates != null && i != state.signalViewStates.length && i != views.size(); i++) {
            SignalView view = (SignalView) views.get(i);
            SignalViewState viewState = state.signalViewStates[i];
            if (viewState.mConfiguration != null)
                view.applyConfiguration(viewState.mConfiguration, false);
            viewState.applyTo(view);
            viewMap.put(new Long(viewState.mSerialNumber), view);
        }
        if (state.selectionTableState != null)
            selections.setState(state.selectionTableState);
        try {
            setMaximum(state.maximized);
            setIcon(state.iconified);
        } catch (java.beans.PropertyVetoException e) {
            // The window keeps its size.
        }
        refreshViews();
    }

    SignalFrame$WorkspaceState getWorkspaceState() {
        return new SignalFrame$WorkspaceState(getName(), files, channel, getState());
    }
}
