/*
 * Builds the application's Swing tool bars and keeps their controls in step with whichever signal
 * frame is active. The constructor creates every control once and disables it; the add methods
 * then place the controls on named ToolBar instances, which are held in static, insertion-ordered
 * maps with a visibility flag, and each addition is announced through the listener hub. As an
 * InternalFrameListener, the class records the frame on activation, registers its
 * ControlStateListener and ViewEventHandler with it, and fills the toggles and fields; on
 * deactivation it unregisters them and resets the controls. User edits go from the controls to the
 * active frame, and updates from the frame reach the controls through ControlStateListener.
 * Boolean flags such as brightnessUpdating, sliderUpdating and selectingScheme mark programmatic
 * changes, so the handlers do not echo those values back.
 */
package app.raven.ui;

import app.raven.Application;
import app.signal.SpectrogramParameters;
import app.util.GuiUtils;
import app.view.raven.event.SignalViewEvent;
import app.view.raven.event.SignalViewListener;
import app.view.raven.event.ViewStateAdapter;
import clo.brp.ui.ColorScheme;
import clo.brp.ui.DoubleTextField;
import clo.brp.ui.IntegerTextField;
import clo.brp.ui.SpectrogramSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.tigris.toolbar.ToolBar;

/**
 * Keeps its tool bar maps, listener hub and lock flag in static fields, so the static queries see
 * whatever the most recently constructed instance set up. An instance must be constructed before
 * any static method is called, or the maps are null.
 */
public class SignalToolBars implements InternalFrameListener {
    /**
     * Maps each tool bar's name to the bar. Because it is a LinkedHashMap, toolBarIterator and
     * getToolBarNames follow the order in which the add methods ran.
     */
    private static Map toolBars;
    /**
     * Holds a Boolean for each tool bar name; isToolBarVisible treats a name that is absent as
     * hidden.
     */
    private static Map toolBarVisibility;

    /**
     * Reference to the currently selected frame, or null if there is no frame
     * selected.
     */
    private InternalFrame activeFrame;
    private ControlStateListener stateListener;
    private ViewEventHandler eventHandler;
    private static ToolBarListenerHub listenerHub;
    /**
     * Holds the last value passed to setLocked. Bars added later are still created floatable,
     * whatever this flag says.
     */
    private static boolean locked = false;
    private JLabel brightnessLabel;
    private JSlider brightnessSlider;
    private IntegerTextField brightnessField;
    private JLabel contrastLabel;
    private JSlider contrastSlider;
    private IntegerTextField contrastField;
    private JLabel sharpnessLabel;
    private JSlider sharpnessSlider;
    private IntegerTextField sharpnessField;
    private SpectrogramSettings spectrogram;
    /**
     * True only while updateSharpnessSlider moves the slider, so the slider's listener does not
     * send the window size back to the frame.
     */
    private boolean sliderUpdating = false;
    /**
     * True while a typed sharpness is being applied, so the slider's listener leaves the field as
     * typed instead of rewriting it with the slider's rounded value.
     */
    private boolean sharpnessUpdating = false;
    private DoubleTextField rateField;
    private JButton playButton;
    private JButton playScrollButton;
    private JButton reversePlayButton;
    private JButton stopButton;
    /**
     * Holds the play button pressed last, so the stop handler can give focus back to it; it is
     * null until a play button is pressed.
     */
    private JButton focusButton;
    private static EmptyBorder toolBarBorder = new EmptyBorder(new Insets(2, 2,
            2, 2));
    private JComboBox colorSchemeCombo;
    private JToggleButton axesToggle;
    private ColorScheme[] colorSchemes;
    private JLabel linesLabel;
    private IntegerTextField linesField;
    /**
     * Raised around programmatic combo selections and around pushing a scheme to the frame, so the
     * combo handler and the scheme update methods do not act on each other's changes.
     */
    private boolean selectingScheme = false;
    /**
     * Raised by both updateBrightnessControls and updateContrastControls while they write values,
     * so the brightness and contrast handlers do not send those values back to the frame.
     */
    private boolean brightnessUpdating = false;
    /**
     * True while updateLinesField fills the lines field; applyLinesField and onSignalSelected
     * return at once while it is set.
     */
    private boolean channelUpdating = false;
    private boolean linesUpdating = false;
    /**
     * True while view events change a channel toggle's selection, so ChannelToggle.actionPerformed
     * ignores that change.
     */
    private boolean channelToggling = false;
    /**
     * Holds one toggle per view type descriptor, in descriptor order; toggle i shows or hides
     * views[i] of the active frame.
     */
    private ChannelToggle[] channelToggles;
    /**
     * Fixed pixel sizes shared by every instance: 28 by 28 buttons and 150-wide sliders; comboSize
     * is the combo's maximum size.
     */
    private static Dimension buttonSize = new Dimension(28, 28);
    private static Dimension sliderSize = new Dimension(150, 24);
    private static Dimension comboSize = new Dimension(65, 24);
    private static int spacing = 2;
    private boolean frameOpened = false;

    /**
     * Creates a new <code>SignalToolBars</code> object.
     */
    public SignalToolBars() {
        // Each construction replaces the static maps and the hub, so any tool bars and listeners
        // registered through an earlier instance are dropped.
        toolBars = new LinkedHashMap(6);
        toolBarVisibility = new LinkedHashMap(6);

        stateListener = new ControlStateListener();
        listenerHub = new ToolBarListenerHub();
        eventHandler = new ViewEventHandler();

        // The controls must exist before resetControls disables them and before the add methods
        // place them. createSpectrogramControls also sets up the spectrogram settings that the
        // sharpness conversions read.
        createBrightnessControls();
        createContrastControls();
        createSpectrogramControls();
        createChannelToggles();
        createPlayControls();
        createViewControls();

        // Everything starts disabled until a frame is activated and its state arrives through
        // ControlStateListener.
        this.resetControls();
    }

    /**
     * Returns null for a name that no add method has registered.
     */
    public static JToolBar getToolBar(String name) {
        return (JToolBar) toolBars.get(name);
    }

    public static Iterator toolBarIterator() {
        return toolBars.values().iterator();
    }

    /**
     * Names come back in the order the bars were added, for example File, Spectrogram, Play, View
     * if the add methods ran in that order.
     */
    public static String[] getToolBarNames() {
        return (String[]) toolBars.keySet().toArray(new String[0]);
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * When locking, a() is called on each bar before floating is turned off; unlocking only turns
     * floating back on. The static flag is stored after the loop.
     */
    public static void setLocked(boolean locked) {
        Iterator iterator = toolBarIterator();

        while (iterator.hasNext()) {
            ToolBar bar = (ToolBar) iterator.next();

            if (locked) {
                bar.a();
            }

            bar.setFloatable(!locked);
        }

        SignalToolBars.locked = locked;
    }

    /**
     * Returns the live map, so a change made through it alters what isToolBarVisible reports.
     */
    public static Map getToolBarVisibility() {
        return toolBarVisibility;
    }

    public static boolean isToolBarVisible(String name) {
        Boolean visible = (Boolean) toolBarVisibility.get(name);

        // A name that was never added reads as hidden rather than failing.
        if (visible == null) {
            return false;
        }

        return visible.booleanValue();
    }

    /**
     * Showing is skipped, with no event, when the bar is already marked visible. Hiding always
     * hides the bar, stores FALSE and fires, even if the bar was already hidden. The name must
     * belong to a registered bar, because the bar is used without a null check.
     */
    public static void setToolBarVisible(String name, boolean visible) {
        ToolBar bar = (ToolBar) toolBars.get(name);

        if (visible) {
            if (!isToolBarVisible(name)) {
                bar.show();
                toolBarVisibility.put(name, Boolean.TRUE);
                listenerHub.fireShown(name);
            }
        } else {
            bar.hide();
            toolBarVisibility.put(name, Boolean.FALSE);
            listenerHub.fireHidden(name);
        }
    }

    /**
     * Each null entry becomes a separator, so {open, null, save} gives open, a separator, then
     * save. Adding under a name that is already used replaces the earlier bar in both maps, and
     * listeners receive toolBarAdded either way.
     */
    public void addToolBar(String name, Action[] actions) {
        JToolBar bar = new ToolBar(name);

        bar.setFloatable(true);
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        for (int i = 0; i < actions.length; i++) {
            if (actions[i] != null) {
                bar.add(actions[i]);
            } else {
                bar.addSeparator();
            }
        }

        toolBars.put(name, bar);
        toolBarVisibility.put(name, Boolean.TRUE);
        listenerHub.fireAdded(name);
    }

    /**
     * Lays out the actions by the same null-means-separator rule. It then adds a separator and two
     * buttons whose listeners pop up the export and copy-image menus under the button. The bar is
     * registered under the fixed name File.
     */
    public void addFileToolBar(Action[] actions) {
        JToolBar bar = new ToolBar("File");

        bar.setFloatable(true);
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        for (int i = 0; i < actions.length; i++) {
            if (actions[i] != null) {
                bar.add(actions[i]);
            } else {
                bar.addSeparator();
            }
        }

        // Keeps the two image buttons apart from the caller's actions.
        bar.addSeparator();

        Icon icon = Application.getIcon("Export16.gif");
        Icon icon1 = Application.getIcon("CopyToClipboard16.gif");
        JButton button = new JButton(icon);
        button.setToolTipText("Export Image...");
        button.addActionListener(new ExportMenuListener(this, button));
        bar.add(button);

        JButton button1 = new JButton(icon1);
        button1.setToolTipText("Copy Image...");
        button1.addActionListener(new CopyImageMenuListener(this, button1));
        bar.add(button1);

        toolBars.put("File", bar);
        toolBarVisibility.put("File", Boolean.TRUE);
        listenerHub.fireAdded("File");
    }

    /**
     * Only actions[0] is used, placed right after the color scheme combo, so the array must hold
     * at least one element. The brightness, contrast and sharpness groups are the controls built
     * in the constructor, each laid out as label, slider, then field.
     */
    public void addSpectrogramToolBar(Action[] actions) {
        JToolBar bar = new ToolBar("Spectrogram");

        bar.setFloatable(true);
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        bar.add(colorSchemeCombo);
        bar.add(actions[0]);
        bar.addSeparator();
        bar.add(brightnessLabel);
        bar.add(brightnessSlider);
        bar.add(brightnessField);
        bar.addSeparator();
        bar.add(contrastLabel);
        bar.add(contrastSlider);
        bar.add(contrastField);
        bar.addSeparator();
        bar.add(sharpnessLabel);
        bar.add(sharpnessSlider);
        bar.add(sharpnessField);
        toolBars.put("Spectrogram", bar);
        toolBarVisibility.put("Spectrogram", Boolean.TRUE);
        listenerHub.fireAdded("Spectrogram");
    }

    /**
     * Takes no actions: the buttons and the rate field come from createPlayControls, with the stop
     * button last before the rate group.
     */
    public void addPlayToolBar() {
        JToolBar bar = new ToolBar("Play");

        bar.setFloatable(true);
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        bar.add(playButton);
        bar.add(playScrollButton);
        bar.add(reversePlayButton);
        bar.add(stopButton);
        bar.addSeparator();

        // The label is not focusable, so keyboard focus passes straight to the rate field.
        JLabel label = new JLabel("Rate: ");
        label.setFocusable(false);
        bar.add(label);
        bar.add(rateField);
        toolBars.put("Play", bar);
        toolBarVisibility.put("Play", Boolean.TRUE);
        listenerHub.fireAdded("Play");
    }

    /**
     * Lays out the channel toggles first, then the axes toggle, then the caller's actions with
     * nulls as separators, and finally the lines label and field.
     */
    public void addViewToolBar(Action[] actions) {
        JToolBar bar = new ToolBar("View");

        bar.setFloatable(true);
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        for (int i = 0; i < channelToggles.length; i++) {
            bar.add(channelToggles[i]);
        }

        bar.addSeparator();
        bar.add(axesToggle);
        bar.addSeparator();

        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null) {
                bar.addSeparator();
            } else {
                bar.add(actions[i]);
            }
        }

        bar.addSeparator();
        bar.add(linesLabel);
        bar.addSeparator();
        bar.add(linesField);
        toolBars.put("View", bar);
        toolBarVisibility.put("View", Boolean.TRUE);
        listenerHub.fireAdded("View");
    }

    /**
     * Calls a() on every registered bar, in the order the bars were added.
     */
    public static void refreshToolBars() {
        Iterator iterator = toolBarIterator();

        while (iterator.hasNext()) {
            ((ToolBar) iterator.next()).a();
        }
    }

    /**
     * The slider and the field both become a fraction from 0 to 1 for the frame. A field value of
     * 75 sends 0.75, and with the default JSlider range of 0 to 100 a slider at 75 also sends
     * 0.75.
     */
    public void createBrightnessControls() {
        Icon icon = Application.getIcon("Brightness16.gif");

        brightnessLabel = new JLabel(icon);
        brightnessLabel.setToolTipText("Brightness");
        brightnessLabel.setFocusable(false);

        brightnessSlider = new JSlider();
        brightnessSlider.setToolTipText("Adjust brightness");
        brightnessSlider.setMaximumSize(sliderSize);
        brightnessSlider.setPreferredSize(sliderSize);
        brightnessSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Skips values that updateBrightnessControls is writing, which came from the frame
                // in the first place.
                if (brightnessUpdating) {
                    return;
                }

                // The slider position becomes (value - min) / (max - min); at 30 on the range 0 to
                // 100 this gives 0.3.
                double value = getSliderFraction(brightnessSlider);

                activeFrame.setBrightness(value);
            }
        });
        brightnessField = new IntegerTextField(2);
        brightnessField.setMaximumSize(brightnessField.getPreferredSize());
        brightnessField.setMinimum(0);
        brightnessField.setMaximum(100);
        brightnessField.setToolTipText("Set brightness");
        brightnessField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (brightnessUpdating) {
                    return;
                }

                // An empty field is ignored rather than parsed.
                if (brightnessField.getText().length() != 0) {
                    activeFrame.setBrightness(
                            (double) brightnessField.getIntValue() / 100.0);
                }
            }
        });
        brightnessField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (brightnessUpdating) {
                    return;
                }

                // Skips the frame update when no frame is active or the field is empty.
                if (activeFrame != null &&
                                brightnessField.getText().length() != 0) {
                    activeFrame.setBrightness(
                            (double) brightnessField.getIntValue() / 100.0);
                }

                // Then rewrites the field from the slider, so an emptied field gets the slider's
                // percentage back; for example, a slider at 42 on 0 to 100 restores 42.
                if (brightnessField.isEnabled()) {
                    syncFieldWithSlider(brightnessField, brightnessSlider);
                }
            }
        });
    }

    /**
     * Follows the same pattern as the brightness controls, sending the fraction to setContrast.
     */
    public void createContrastControls() {
        Icon icon = Application.getIcon("Contrast16.gif");

        contrastLabel = new JLabel(icon);
        contrastLabel.setToolTipText("Contrast");
        contrastLabel.setFocusable(false);

        contrastSlider = new JSlider();
        contrastSlider.setToolTipText("Adjust contrast");
        contrastSlider.setMaximumSize(sliderSize);
        contrastSlider.setPreferredSize(sliderSize);
        contrastSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Uses the same brightnessUpdating flag that the contrast update (updateContrastControls)
                // sets.
                if (brightnessUpdating) {
                    return;
                }

                double value = getSliderFraction(contrastSlider);

                activeFrame.setContrast(value);
            }
        });

        contrastField = new IntegerTextField(2);
        contrastField.setMinimum(0);
        contrastField.setMaximum(100);
        contrastField.setToolTipText("Set contrast");
        contrastField.setMaximumSize(contrastField.getPreferredSize());
        contrastField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (brightnessUpdating) {
                    return;
                }

                if (contrastField.getText().length() != 0) {
                    activeFrame.setContrast(
                            (double) contrastField.getIntValue() / 100.0);
                }
            }
        });
        contrastField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (brightnessUpdating) {
                    return;
                }

                // As with brightness, no frame or an empty field means nothing is sent.
                if (activeFrame != null &&
                                contrastField.getText().length() != 0) {
                    activeFrame.setContrast(
                            (double) contrastField.getIntValue() / 100.0);
                }

                // Restores the field from the slider's position when the field is enabled.
                if (contrastField.isEnabled()) {
                    syncFieldWithSlider(contrastField, contrastSlider);
                }
            }
        });
    }

    /**
     * Every play control starts disabled; ControlStateListener turns them on. The shortcut shown
     * in the tooltips names Cmd on macOS and Ctrl elsewhere.
     */
    public void createPlayControls() {
        Icon icon = Application.getIcon("Play16.gif");

        playButton = new JButton(icon);
        GuiUtils.setFixedSize(playButton, buttonSize);

        String modifier = Application.isMacOs()?"Cmd":"Ctrl";

        playButton.setToolTipText("Play (" + modifier + "-Shift-P)");
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Focus moves to the stop button so it is ready to press, and focusButton
                // remembers where to return focus afterwards. getPlaybackRate normalizes the rate
                // field before its value is passed on.
                stopButton.requestFocus();
                focusButton = playButton;
                activeFrame.setOffset(getPlaybackRate());
            }
        });
        playButton.setEnabled(false);

        Icon icon1 = Application.getIcon("PlayReverse16.gif");

        reversePlayButton = new JButton(icon1);
        GuiUtils.setFixedSize(reversePlayButton, buttonSize);
        reversePlayButton.setToolTipText("Reverse Play (" + modifier +
                "-Shift-R)");
        reversePlayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                stopButton.requestFocus();
                focusButton = reversePlayButton;
                activeFrame.setStartTime(getPlaybackRate());
            }
        });
        reversePlayButton.setEnabled(false);

        Icon icon2 = Application.getIcon("PlayWithScrolling16.gif");

        playScrollButton = new JButton(icon2);
        GuiUtils.setFixedSize(playScrollButton, buttonSize);
        playScrollButton.setToolTipText("Play With Scrolling");
        playScrollButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                stopButton.requestFocus();
                focusButton = playScrollButton;
                activeFrame.setEndTime(getPlaybackRate());
            }
        });
        playScrollButton.setEnabled(false);

        Icon icon3 = Application.getIcon("Stop16.gif");

        stopButton = new JButton(icon3);
        GuiUtils.setFixedSize(stopButton, buttonSize);
        stopButton.setToolTipText("Stop Playback");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // focusButton is null until a play button has been pressed, and in that case focus
                // stays where it is.
                if (focusButton != null) {
                    focusButton.requestFocus();
                }

                ((SignalFrame) activeFrame).stopPlayback();
            }
        });
        stopButton.setEnabled(false);
        // The rate starts at 1.0 with a minimum of 0.0. Leaving the field normalizes it through
        // applyPlaybackRate.
        rateField = new DoubleTextField(3);
        rateField.setDoubleValue(1.0);
        rateField.setMinimum(0.0);
        rateField.setMaximumSize(rateField.getPreferredSize());
        rateField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                applyPlaybackRate();
            }
        });
        rateField.setEnabled(false);
        rateField.setToolTipText("Set Playback Rate");
    }

    /**
     * A slider position from 0 to 1024 maps logarithmically onto a window size between the
     * settings' minimum and maximum, while the field holds the window size itself. The settings
     * start from a default SpectrogramParameters.
     */
    private void createSpectrogramControls() {
        spectrogram = new SpectrogramSettings();
        spectrogram.fromParameters(new SpectrogramParameters());

        Icon icon = Application.getIcon("Spectrogram16.gif");

        sharpnessLabel = new JLabel(icon);
        sharpnessLabel.setFocusable(false);
        sharpnessLabel.setToolTipText("Spectrogram Sharpness");
        sharpnessSlider = new JSlider(0, 1024);
        sharpnessSlider.setToolTipText("Adjust Spectrogram Sharpness");
        sharpnessSlider.setMaximumSize(sharpnessSlider.getPreferredSize());
        // The slider starts at the midpoint 512 and the field starts at 512. The two are set
        // separately and are not linked through the conversion.
        sharpnessSlider.setValue(1024 / 2);
        sharpnessSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int sharpness = getSharpnessFromSlider();

                // The field follows every move, including during a drag, unless a typed value is
                // being applied.
                if (!sharpnessUpdating) {
                    sharpnessField.setIntValue(sharpness);
                }

                // The frame is reconfigured only once a drag ends and only for user moves.
                // updateSharpnessSlider raises sliderUpdating, so syncing the slider from the
                // settings does not apply them again.
                if (!sliderUpdating && !sharpnessSlider.getValueIsAdjusting()) {
                    spectrogram.setWindowSize(sharpness);
                    activeFrame.applyConfiguration(spectrogram.toParameters(), false);
                }
            }
        });
        sharpnessSlider.setMaximumSize(sliderSize);
        sharpnessSlider.setPreferredSize(sliderSize);
        // The field holds the window size directly, from 0 to 65536, four columns wide. It starts
        // disabled until a spectrogram view is active.
        sharpnessField = new IntegerTextField(4);
        sharpnessField.setMinimum(0);
        sharpnessField.setMaximum(65536);
        sharpnessField.setMaximumSize(sharpnessField.getPreferredSize());
        sharpnessField.setIntValue(512);
        sharpnessField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Applies the value to the whole active frame, then moves the slider to match.
                // sharpnessUpdating stops the slider's listener from replacing the typed value
                // with the slider's rounded conversion.
                int sharpness = getClampedSharpness();

                sharpnessUpdating = true;
                spectrogram.setWindowSize(sharpness);
                activeFrame.applyConfiguration(spectrogram.toParameters(), false);
                updateSharpnessSlider();
                sharpnessUpdating = false;
            }
        });
        sharpnessField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Focus loss is ignored while GuiUtils reports a pending focus change.
                if (GuiUtils.isFocusChangePending()) {
                    return;
                }

                // With no frame or an empty field, nothing is applied.
                if (activeFrame == null ||
                                sharpnessField.getText().length() == 0) {
                    /* restore the field from the slider */
                    if (sharpnessSlider.isEnabled()) {
                        sharpnessField.setIntValue(getSharpnessFromSlider());
                    }

                    return;
                }

                // Unlike the Enter action, focus loss applies the size only to the frame's active
                // view, and only when that view has a spectrogram.
                SignalView channel = (SignalView) activeFrame
                        .getActiveView();

                if (channel == null || !channel.hasSpectrogram()) {
                    return;
                }

                int sharpness = getClampedSharpness();

                sharpnessUpdating = true;
                spectrogram.setWindowSize(sharpness);
                channel.applyConfiguration(spectrogram.toParameters(), false);
                updateSharpnessSlider();
                sharpnessUpdating = false;
            }
        });
        sharpnessField.setEnabled(false);
        sharpnessField.setToolTipText("Set Spectrogram Sharpness");
    }

    /**
     * Raises values below 5 to 4: 0 or 3 gives 4, and 5 or more passes through unchanged.
     */
    private int getClampedSharpness() {
        int sharpness = sharpnessField.getIntValue();

        if (sharpness < 5) {
            sharpness = 4;
        }

        return sharpness;
    }

    private void createViewControls() {
        // The combo holds the same array that the handler indexes, so a selected index maps
        // straight to its scheme.
        colorSchemes = SignalView.getColorSchemes();
        colorSchemeCombo = new JComboBox(colorSchemes);
        colorSchemeCombo.setRenderer(new ColorSchemeRenderer());
        colorSchemeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Selections made by the scheme update methods, which raise selectingScheme, are
                // not sent to the frame.
                if (activeFrame == null || selectingScheme) {
                    return;
                }

                int index = colorSchemeCombo.getSelectedIndex();

                // The flag stays raised during the call, so updateColorSchemeControls and
                // setColorSchemeControlsEnabled return at once if they are reached from it.
                selectingScheme = true;
                ((SignalFrame) activeFrame).setColorScheme(colorSchemes[index]);
                selectingScheme = false;
            }
        });
        colorSchemeCombo.setMaximumSize(comboSize);
        colorSchemeCombo.setToolTipText("Change Color Scheme");

        Icon icon = Application.getIcon("GridLines16.gif");

        axesToggle = new JToggleButton(icon);
        // linesUpdating is set while the axes update (updateAxesControls) sets the toggle's state, so
        // this handler does not act on it.
        axesToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (linesUpdating) {
                    return;
                }

                if (activeFrame == null) {
                    return;
                }

                // Both axes are set to the negation of areAxesVisible(), so a single click drives
                // both to the same state.
                SignalFrame frame = (SignalFrame) activeFrame;
                boolean ax = frame.areAxesVisible();

                frame.setHorizontalAxisVisible(!ax);
                frame.setVerticalAxisVisible(!ax);
            }
        });
        axesToggle.setToolTipText("Toggle View Axes");

        linesLabel = new JLabel("Lines:");
        linesLabel.setFocusable(false);

        // The minimum is 1 line. The field stays disabled until the active view allows its line
        // count to change.
        linesField = new IntegerTextField();
        linesField.setMinimum(1);
        linesField.setColumns(2);
        linesField.setToolTipText(
                "Set the number of lines per channel in the selected view");
        linesField.setEnabled(false);
        linesField.setMaximumSize(linesField.getPreferredSize());
        linesField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Focus loss applies the value only while the field is enabled; pressing Enter
                // applies it in every case.
                if (linesField.isEnabled()) {
                    applyLinesField();
                }
            }
        });
        linesField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                applyLinesField();
            }
        });
    }

    /**
     * Unparsable text resets the field to 1.0; rate then stays 1.0, so the zero check does
     * nothing. A parsed 0 is also reset to 1.0. Other values, such as 2.5, stay as typed.
     */
    private void applyPlaybackRate() {
        double rate = 1.0;

        try {
            rate = rateField.getDoubleValue();
        } catch (NumberFormatException exception) {
            rateField.setDoubleValue(1.0);
        }

        if (rate == 0) {
            rateField.setDoubleValue(1.0);
        }
    }

    /**
     * Creates one fixed-size toggle per view type descriptor and passes each its position, which
     * later picks the matching view from the active frame.
     */
    private void createChannelToggles() {
        ViewTypeDescriptor[] kinds = SignalFrame.getViewTypeDescriptors();

        channelToggles = new ChannelToggle[kinds.length];

        for (int i = 0; i < kinds.length; i++) {
            channelToggles[i] = new ChannelToggle(kinds[i], i);
            GuiUtils
                    .setFixedSize(channelToggles[i], buttonSize);
        }
    }

    /**
     * A null view clears and disables the field. Otherwise the field shows the view's line count
     * and is editable unless the view's count is fixed. channelUpdating stays raised throughout.
     */
    private void updateLinesField(SignalView channel) {
        channelUpdating = true;

        if (channel == null) {
            linesField.setText("");
            linesField.setEnabled(false);
        } else {
            linesField.setIntValue(channel.getLineCount());
            linesField.setEnabled(!channel.hasFixedLineCount());
        }

        channelUpdating = false;
    }

    /**
     * Applies the value to the active view of the active frame. Text that throws
     * NumberFormatException is replaced by the view's current count.
     */
    private void applyLinesField() {
        if (channelUpdating) {
            return;
        }

        SignalView channel = ((SignalFrame) activeFrame)
                .getActiveView();

        // With no active view there is nothing to change.
        if (channel == null) {
            return;
        }

        try {
            channel.setLineCount(linesField.getIntValue());
        } catch (NumberFormatException exception) {
            linesField.setIntValue(channel.getLineCount());
        }
    }

    /**
     * Interpolates in log space, which gives a geometric scale. For example, with limits of 16 and
     * 4096, slider 512 gives fraction 0.5 and exp = (ln 16 + ln 4096) / 2, so the result is e^exp
     * = 256. Slider 0 gives the minimum and slider 1024 the maximum.
     */
    public int getSharpnessFromSlider() {
        int sharpness;
        double value = sharpnessSlider.getValue();
        double fraction = value / 1024;
        double minExp = Math.log(spectrogram.getMinWindowSize());
        double maxExp = Math.log(spectrogram.getMaxWindowSize());
        double exp = minExp + (fraction * (maxExp - minExp));

        // Rounding to the nearest integer means that nearby slider positions can map to the same
        // window size.
        sharpness = (int) Math.round(Math.pow(Math.E, exp));

        return sharpness;
    }

    /**
     * Performs the inverse of getSharpnessFromSlider, using the size held in the settings: with
     * limits of 16 and 4096, size 256 gives fraction 0.5 and slider 512. sliderUpdating stops the
     * resulting change event from reconfiguring the frame.
     */
    public void updateSharpnessSlider() {
        double exp = Math.log(spectrogram.getWindowSize());
        double minExp = Math.log(spectrogram.getMinWindowSize());
        double maxExp = Math.log(spectrogram.getMaxWindowSize());
        double fraction = (exp - minExp) / (maxExp - minExp);
        int value = (int) Math.round(fraction * 1024);

        sliderUpdating = true;
        sharpnessSlider.setValue(value);
        sliderUpdating = false;
    }

    /**
     * Writes the slider's position as a whole percentage; a fraction of 0.376 becomes 38.
     */
    private void syncFieldWithSlider(IntegerTextField field,
            JSlider slider) {
        field.setIntValue(
                (int) Math.round(100.0 * getSliderFraction(slider)));
    }

    /**
     * Normalizes the field first, so the value read back is never 0 or unparsable text.
     */
    public double getPlaybackRate() {
        applyPlaybackRate();

        return rateField.getDoubleValue();
    }

    /**
     * Works for any slider range; a slider from 0 to 100 at 25 gives 0.25.
     */
    private double getSliderFraction(JSlider slider) {
        double max = (double) slider.getMaximum();
        double min = (double) slider.getMinimum();

        return ((double) slider.getValue() - min) / (max - min);
    }

    /**
     * Disables every control group and clears the brightness, contrast and sharpness fields; the
     * color scheme combo goes back to index 0. Channel toggles and the lines field are not touched
     * here.
     */
    private void resetControls() {
        axesToggle.setEnabled(false);
        stateListener.setBrightnessControlsEnabled(false);
        stateListener.setContrastControlsEnabled(false);
        stateListener.setSpectrogramControlsEnabled(false);
        stateListener.setColorSchemeControlsEnabled(false);
        stateListener.setStopControlsEnabled(false);
        stateListener.setPlayControlsEnabled(false);
        stateListener.setRateControlsEnabled(false);
    }

    public void internalFrameOpened(InternalFrameEvent event) {
        frameOpened = true;
    }

    public void internalFrameClosing(InternalFrameEvent event) {}

    public void internalFrameClosed(InternalFrameEvent event) {}

    public void internalFrameIconified(InternalFrameEvent event) {}

    public void internalFrameDeiconified(InternalFrameEvent event) {}

    /**
     * The event source is cast to SignalFrame without a check, so only signal frames should report
     * here. The frame is recorded first, because the handlers and listeners read activeFrame.
     */
    public void internalFrameActivated(InternalFrameEvent event) {
        activeFrame = (InternalFrame) event.getSource();
        activeFrame.addDataListener(stateListener);

        SignalFrame frame = (SignalFrame) activeFrame;

        frame.addSignalViewListener(eventHandler);

        SignalView[] channels = frame.getViews();

        // Every toggle is enabled. Each view then marks the first toggle whose descriptor is an
        // instance of the same class as the view's kind, selecting it if the view is shown. This
        // loop only ever selects toggles.
        for (int i = 0; i < channelToggles.length; i++) {
            channelToggles[i].setEnabled(true);
        }

        for (int i = 0; i < channels.length; i++) {
            ViewTypeDescriptor kind = channels[i].getKind();

            for (int j = 0; j < channelToggles.length; j++) {
                if (channelToggles[j].getChannelType().getClass()
                                .isInstance(kind)) {
                    if (channels[i].isShown()) {
                        channelToggles[j].setSelected(true);
                    }

                    break;
                }
            }
        }

        // The axes toggle mirrors the frame's state, and the lines field reflects the frame's
        // active view.
        boolean ax = frame.areAxesVisible();

        axesToggle.setSelected(ax);
        axesToggle.setEnabled(true);
        updateLinesField(frame.getActiveView());
        playButton.requestFocus();
    }

    /**
     * Only a deactivation from the recorded frame unregisters the listeners and resets the
     * controls. From any other source a message is printed and the state is kept. The lines field
     * is cleared in both cases.
     */
    public void internalFrameDeactivated(InternalFrameEvent event) {
        InternalFrame source = (InternalFrame) event.getSource();

        if (source != activeFrame) {
            System.out.println(
                    "Frame deactivation event received from unexpected source.");
        } else {
            activeFrame.removeDataListener(stateListener);
            ((SignalFrame) activeFrame)
                    .removeSignalViewListener(eventHandler);
            // activeFrame is cleared before resetControls, so handlers fired by the reset find no
            // frame.
            activeFrame = null;
            this.resetControls();

            for (int i = 0; i < channelToggles.length; i++) {
                channelToggles[i].setEnabled(false);
                channelToggles[i].setSelected(false);
            }

            axesToggle.setEnabled(false);
            axesToggle.setSelected(false);
        }

        updateLinesField((SignalView) null);
    }

    /**
     * The hub keeps a set, so registering the same listener twice has no further effect.
     */
    public void addListener(ToolBarListener listener) {
        listenerHub.registerListener(listener);
    }

    /**
     * The <code>ControlStateListener</code> adjusts the components of the
     * controller window when the state of the selected signal changes. The frame's view state
     * broadcaster reaches it under these names: shadowed and line width for the spectrogram
     * controls, snap-to-grid and color scheme for the scheme combo, mirrored and opacity for
     * brightness, clipped and scale for contrast, frozen for the rate field, locked for the stop
     * button, printing for the play buttons and syncing for the axes toggle.
     */
    private class ControlStateListener extends ViewStateAdapter {
        /**
         * Disabling clears the field text; enabling leaves the text for the caller to fill.
         */
        public void setSpectrogramControlsEnabled(boolean state) {
            if (!state) {
                sharpnessField.setText("");
            }

            sharpnessLabel.setEnabled(state);
            sharpnessSlider.setEnabled(state);
            sharpnessSlider.setFocusable(state);
            sharpnessField.setEnabled(state);
        }

        /**
         * The settings get the size first, because updateSharpnessSlider reads it. The field is
         * written last, so it shows the exact value rather than the slider's rounded conversion,
         * which the slider's listener may have written just before.
         */
        public void updateSpectrogramControls(boolean state, int value) {
            setSpectrogramControlsEnabled(state);

            if (state) {
                spectrogram.setWindowSize(value);
                updateSharpnessSlider();
                sharpnessField.setIntValue(value);
            }
        }

        /**
         * Disabling clears the field and also removes the controls from focus traversal.
         */
        public void setBrightnessControlsEnabled(boolean state) {
            if (!state) {
                brightnessField.setText("");
            }

            brightnessLabel.setEnabled(state);
            brightnessSlider.setEnabled(state);
            brightnessField.setEnabled(state);
            brightnessSlider.setFocusable(state);
            brightnessField.setFocusable(state);
        }

        /**
         * The value is a fraction from 0 to 1: 0.625 on a 0 to 100 slider puts the slider at 63
         * and the field at 63. The enabled check runs after the state is applied, so a disabled
         * group just gets an empty field.
         */
        public void updateBrightnessControls(boolean state, double value) {
            setBrightnessControlsEnabled(state);

            if (brightnessSlider.isEnabled()) {
                brightnessUpdating = true;
                setSliderFraction(brightnessSlider, value);
                syncFieldWithSlider(brightnessField, brightnessSlider);
                brightnessUpdating = false;
            } else {
                brightnessField.setText("");
            }
        }

        public void setContrastControlsEnabled(boolean state) {
            if (!state) {
                contrastField.setText("");
            }

            contrastLabel.setEnabled(state);
            contrastSlider.setEnabled(state);
            contrastField.setEnabled(state);
            contrastSlider.setFocusable(state);
            contrastField.setFocusable(state);
        }

        /**
         * Mirrors updateBrightnessControls and reuses the brightnessUpdating flag.
         */
        public void updateContrastControls(boolean state, double value) {
            setContrastControlsEnabled(state);

            if (contrastSlider.isEnabled()) {
                brightnessUpdating = true;
                setSliderFraction(contrastSlider, value);
                syncFieldWithSlider(contrastField, contrastSlider);
                brightnessUpdating = false;
            } else {
                contrastField.setText("");
            }
        }

        /**
         * Returns at once while a scheme is being selected. Otherwise it sets the enabled state
         * and resets the combo to index 0 under the guard, so the combo's handler ignores that
         * selection.
         */
        public void setColorSchemeControlsEnabled(boolean state) {
            if (selectingScheme) {
                return;
            }

            colorSchemeCombo.setEnabled(state);
            colorSchemeCombo.setFocusable(state);
            selectingScheme = true;
            colorSchemeCombo.setSelectedIndex(0);
            selectingScheme = false;
        }

        /**
         * Reverse variants map to their base entry. The pattern "Reverse." removes "Reverse" plus
         * any one character, so a hypothetical "Reverse Gray" selects "Gray". A name with no match
         * selects index 0.
         */
        public void updateColorSchemeControls(boolean state,
                ColorScheme scheme) {
            if (selectingScheme) {
                return;
            }

            this.setColorSchemeControlsEnabled(state);

            if (state) {
                String schemeName;

                schemeName = scheme.getName().replaceAll("Reverse.", "");

                boolean selected = false;

                selectingScheme = true;

                for (int i = 0; i < colorSchemes.length; i++) {
                    if (colorSchemes[i].getName().equals(schemeName)) {
                        colorSchemeCombo.setSelectedIndex(i);
                        selected = true;

                        break;
                    }
                }

                if (!selected) {
                    colorSchemeCombo.setSelectedIndex(0);
                }

                selectingScheme = false;
            }
        }

        public void setRateControlsEnabled(boolean state) {
            rateField.setEnabled(state);
            rateField.setFocusable(state);
        }

        public void setStopControlsEnabled(boolean state) {
            stopButton.setEnabled(state);
        }

        /**
         * The three play buttons change together; stop and rate have setters of their own.
         */
        public void setPlayControlsEnabled(boolean state) {
            playButton.setEnabled(state);
            playScrollButton.setEnabled(state);
            reversePlayButton.setEnabled(state);
        }

        /**
         * Disabling also unchecks the toggle; enabling checks it exactly when ax is true.
         */
        public void updateAxesControls(boolean state, boolean ax) {
            linesUpdating = true;

            if (!state) {
                axesToggle.setSelected(false);
                axesToggle.setEnabled(false);
            } else {
                axesToggle.setSelected(ax);
                axesToggle.setEnabled(true);
            }

            linesUpdating = false;
        }

        /**
         * Performs the inverse of getSliderFraction: a fraction of 0.625 on 0 to 100 gives 62.5,
         * which rounds to 63.
         */
        private void setSliderFraction(JSlider slider,
                double fraction) {
            double min = slider.getMinimum();
            double max = slider.getMaximum();

            slider.setValue((int) Math.round(min + (fraction * (max - min))));
        }
    }


    /**
     * Renders each scheme as its icon only, with the scheme's name as the tooltip. It is opaque so
     * the background colors show, and the same label is reused for every cell.
     */
    private class ColorSchemeRenderer extends JLabel implements ListCellRenderer {
        protected ColorSchemeRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list,
                Object value, int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // Selection colors are used when a cell is either selected or focused.
            if (!isSelected && !cellHasFocus) {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            } else {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }

            ColorScheme scheme = (ColorScheme) value;

            this.setIcon(scheme.getIcon());

            // Uses the shared static 2-pixel empty border.
            setBorder(toolBarBorder);
            setToolTipText(scheme.getName());

            return this;
        }
    }


    /**
     * Follows the views of the active frame: event 2 tells that a view was shown or hidden, event
     * 3 that another view became active.
     */
    private class ViewEventHandler implements SignalViewListener {
        /**
         * Dispatches on the view's current shown state rather than on details carried by the
         * event.
         */
        public void onSignalUpdated(SignalViewEvent event) {
            if (event.getView().isShown()) {
                channelShown(event);
            } else {
                channelHidden(event);
            }
        }

        /**
         * Matches toggles by descriptor name, whereas activation matches by descriptor class, and
         * only the first match changes. channelToggling stays raised so
         * ChannelToggle.actionPerformed returns at once if it is reached during the change.
         */
        private void channelHidden(SignalViewEvent event) {
            String channelKindName = ((SignalView) event.getView()).getKind()
                    .getName();

            for (int i = 0; i < channelToggles.length; i++) {
                if (channelToggles[i].getChannelType().getName()
                                .equals(channelKindName)) {
                    channelToggling = true;
                    channelToggles[i].setSelected(false);
                    channelToggling = false;

                    break;
                }
            }
        }

        /**
         * Mirrors channelHidden but selects the toggle, which through the override also switches
         * its tooltip to the Hide text.
         */
        private void channelShown(SignalViewEvent event) {
            String channelKindName = ((SignalView) event.getView()).getKind()
                    .getName();

            for (int i = 0; i < channelToggles.length; i++) {
                if (channelToggles[i].getChannelType().getName()
                                .equals(channelKindName)) {
                    channelToggling = true;
                    channelToggles[i].setSelected(true);
                    channelToggling = false;

                    break;
                }
            }
        }

        /**
         * Updates the lines field for the newly active view, unless updateLinesField is already
         * running.
         */
        public void onSignalSelected(SignalViewEvent event) {
            if (channelUpdating) {
                return;
            }

            updateLinesField(event.getView());
        }

        // The remaining events are not used here.
        public void onSignalAdded(SignalViewEvent event) {}

        public void onSignalRemoved(SignalViewEvent event) {}

        public void onSignalCleared(SignalViewEvent event) {}
    }


    /**
     * Keeps listeners in a HashSet: each listener is held once, and the notification order is not
     * fixed.
     */
    private class ToolBarListenerHub {
        private Set listeners;

        private ToolBarListenerHub() {
            listeners = new HashSet();
        }

        /**
         * Tells each listener the name of the bar that was added.
         */
        private void fireAdded(String name) {
            ToolBarListener listener;
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                listener = (ToolBarListener) iterator.next();
                listener.toolBarAdded(name);
            }
        }

        private void fireHidden(String name) {
            ToolBarListener listener;
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                listener = (ToolBarListener) iterator.next();
                listener.toolBarHidden(name);
            }
        }

        private void fireShown(String name) {
            ToolBarListener listener;
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                listener = (ToolBarListener) iterator.next();
                listener.toolBarShown(name);
            }
        }

        private void registerListener(ToolBarListener listener) {
            listeners.add(listener);
        }
    }


    /**
     * Shows or hides the view at channelIndex of the active frame. The tooltip offers the opposite
     * action: selected reads "Hide <type>" and unselected reads "Show <type>". The toggle starts
     * disabled until a frame is activated.
     */
    private class ChannelToggle extends JToggleButton implements ActionListener {
        private ViewTypeDescriptor channelType;
        private int channelIndex;
        private String hideTooltip;
        private String showTooltip;

        protected ChannelToggle(ViewTypeDescriptor type, int index) {
            channelType = type;
            setIcon(channelType.getIcon());
            this.setEnabled(false);
            setSize(buttonSize);
            addActionListener(this);
            channelIndex = index;
            GuiUtils.setFixedSize(this, buttonSize);

            String typeName = type.getName();

            hideTooltip = "Hide " + typeName;
            showTooltip = "Show " + typeName;
        }

        protected ViewTypeDescriptor getChannelType() {
            return channelType;
        }

        public void actionPerformed(ActionEvent event) {
            // Ignores clicks when no frame is active, and ignores selections set by view events.
            if (activeFrame == null || channelToggling) {
                return;
            }

            SignalView[] channels = ((SignalFrame) activeFrame)
                    .getViews();

            // isSelected already reflects the click, so the view takes on the toggle's new state.
            boolean selected = this.isSelected();

            if (!selected) {
                channels[channelIndex].setShown(false);
            } else {
                channels[channelIndex].setShown(true);
            }

            this.updateTooltip(selected);
        }

        /**
         * Overridden so that selection changes made in code, from activation, deactivation or view
         * events, update the tooltip as well.
         */
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            this.updateTooltip(selected);
        }

        private void updateTooltip(boolean selected) {
            if (selected) {
                this.setToolTipText(hideTooltip);
            } else {
                this.setToolTipText(showTooltip);
            }
        }
    }
}
