package app.raven.config.plugin;

import app.event.ChangeSupport;
import clo.brp.exception.InvalidConfigurationException;
import audio.media.PcmFormat;
import clo.brp.ui.ChannelSelectionPanel;
import clo.brp.ui.EasyLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Configuration panel built from the formats a device reports. A full rate × channel ×
 * sample-format grid gets separate rate, channel and sample-format controls. Any other set gets
 * one box listing each exact format, plus a channel panel sized to the selected format.
 */
public class BasicAudioInputDeviceConfigurationUi extends EasyLayoutPanel
        implements AudioInputConfig {
    /**
     * Shared by describeFormat and formatRate so a rate renders as the same text everywhere. It
     * keeps up to three decimals and drops trailing zeros: 44100.0 → "44100", 11025.5 → "11025.5".
     */
    private static final DecimalFormat rateFormat = new DecimalFormat("0.###");

    // Default selections.
    private static final int[] defaultChannels = {0};
    private static final SampleFormat defaultSampleFormat =
            new SampleFormat(16, true);

    // Set of audio formats supported by the device.
    private PcmFormat[] formats;

    // Multi-rate device.
    private boolean multiRateFormats;

    // Frame rate selection.
    private JComboBox frameRateComboBox;
    private float[] frameRates;

    // Channel selection.
    private ChannelSelectionPanel channelPanel;

    // Sample format selection.
    private JComboBox sampleFormatComboBox;
    private SampleFormat[] sampleFormats;

    // Audio format selection.
    private JComboBox audioFormatComboBox;

    // Registered change listeners.
    private ChangeSupport listenerManager;

    /**
     * formats must be non-empty, and a null array fails at the length check. The array is kept
     * rather than copied, and in fixed-format mode it is sorted in place.
     */
    public BasicAudioInputDeviceConfigurationUi(PcmFormat[] formats)
    {
        if (formats.length == 0)
        {
            throw new IllegalArgumentException("The set of supported audio " +
                    "formats is empty.");
        }


        // Cache all the data.
        this.formats = formats;


        // Determine how to build the UI.
        multiRateFormats = formatsMatch(this.formats);


        // Build the UI.
        if (multiRateFormats)
        {
            // Rate controls are used only when every combination exists, because getValue looks up
            // the chosen rate/channels/sample-format triple in formats.
            buildRateControls();
        }
        else
        {
            buildFixedFormatControls();
        }

        // Created last. Nothing fires during construction, because each control's default is
        // selected before its listener is added.
        listenerManager = new ChangeSupport(this);
    }


    // Formats of data supported by a device.

    /**
     * Determine whether the supplied set of {@code PcmFormat}s represents
     * the full set of formats supported by a hardware device (or other audio
     * product).  Specifically, if <i>f</i> is the set of {@code PcmFormat}s
     * given, this method determines whether or not the set of all combinations
     * of {@code PcmFormat} constructed from all of the sampling rates in the
     * set of sampling rates represented by <i>f</i>, all of the channel counts
     * in the set of channel counts represented by <i>f</i>, and all of the
     * sample formats in the set of sample formats represented by <i>f</i> forms
     * precisely <i>f</i>. If this is not the case, perhaps only one combination
     * of these attributes is possible or maybe some combinations are supported
     * but not all of them.
     */
    private static boolean formatsMatch(PcmFormat[] formats)
    {
        // Formats are compared by their describeFormat text. Only rate, channel count, sample size
        // and signedness count, and duplicates collapse.
        Set supported = new HashSet();
        for (int i = 0; i != formats.length; ++i)
        {
            supported.add(describeFormat(formats[i]));
        }

        float[] rates = sampleRatesOf(formats);
        int[] channelCounts = channelCountsOf(formats);
        SampleFormat[] sampleFormats = sampleFormatsOf(formats);
        Set combinations = new HashSet();
        // Example: 44100 and 48000 Hz, 1 and 2 channels, 16-bit signed gives 4 combinations. If
        // 48000 Hz stereo is absent, the sets differ and the fixed-format UI is used.
        for (int rateIndex = 0; rateIndex != rates.length; ++rateIndex)
        {
            for (int channelIndex = 0; channelIndex != channelCounts.length;
                    ++channelIndex)
            {
                for (int formatIndex = 0; formatIndex != sampleFormats.length;
                        ++formatIndex)
                {
                    // The last three PcmFormat arguments do not enter describeFormat, so they do
                    // not affect the comparison.
                    combinations.add(
                            describeFormat(
                                    new PcmFormat(
                                            rates[rateIndex],
                                            channelCounts[channelIndex],
                                            sampleFormats[formatIndex].bits,
                                            sampleFormats[formatIndex].signed,
                                            true,
                                            true,
                                            null)));
                }
            }
        }

        return (supported.containsAll(combinations) &&
                combinations.containsAll(supported));
    }

    /**
     * This text is the audioFormatComboBox item and the key for formatsMatch and default
     * selection, e.g. "44100 Hz, Stereo, 16-bit signed PCM".
     */
    private static String describeFormat(PcmFormat format)
    {
        // Sample rate.
        String rateText = rateFormat.format(format.getSampleRate()) + " Hz";

        // Channels.
        int channels = format.getChannels();
        String channelText = channels + "-channel";
        if (channels == 1)
        {
            channelText = "Mono";
        }
        else if (channels == 2)
        {
            channelText = "Stereo";
        }

        // Sample format.
        String bitText = format.getSampleSize() + "-bit";
        String signedText = format.isSigned() ? "signed" : "unsigned";

        return rateText + ", " + channelText + ", " + bitText + " " +
                signedText + " PCM";
    }

    // Enumerated attributes of the data format.

    /**
     * Return a collection of the sample rates represented by the {@code
     * PcmFormat}s supplied in {@code formats}.  The collection is sorted in
     * descending order, so that the GUI will display the highest rate first,
     * and the lowest rate last.
     */
    private static float[] sampleRatesOf(PcmFormat[] formats)
    {
        // TreeSet sorts ascending and drops repeated rates, and the copy loop reverses the order.
        // E.g. {8000, 44100, 8000, 22050} → [44100, 22050, 8000].
        Set set = new TreeSet();
        for (int i = 0; i != formats.length; ++i)
        {
            set.add(new Float(formats[i].getSampleRate()));
        }
        Float[] rates = (Float[])set.toArray(new Float[0]);
        float[] result = new float[rates.length];
        for (int i = 0; i != rates.length; ++i)
        {
            result[i] = rates[rates.length - i - 1].floatValue();
        }
        return result;
    }

    /**
     * Return a collection of the channel counts represented by the {@code
     * PcmFormat}s supplied in {@code formats}.
     */
    private static int[] channelCountsOf(PcmFormat[] formats)
    {
        // Distinct channel counts, in ascending order.
        Set set = new TreeSet();
        for (int i = 0; i != formats.length; ++i)
        {
            set.add(new Integer(formats[i].getChannels()));
        }
        Integer[] integers = (Integer[])set.toArray(new Integer[0]);
        int[] counts = new int[integers.length];
        for (int i = 0; i != integers.length; ++i)
        {
            counts[i] = integers[i].intValue();
        }
        return counts;
    }

    /**
     * Return a collection of the sample formats represented by the {@code
     * PcmFormat}s supplied in {@code formats}.
     */
    private static SampleFormat[] sampleFormatsOf(PcmFormat[] formats)
    {
        // TreeSet uses SampleFormat.compareTo for both order and deduplication: 8-bit comes before
        // 16-bit, and signed before unsigned at equal size.
        Set set = new TreeSet();
        for (int i = 0; i != formats.length; ++i)
        {
            set.add(new SampleFormat(formats[i]));
        }
        return (SampleFormat[])set.toArray(new SampleFormat[0]);
    }


    // Multiple frequency formats.

    private void buildRateControls()
    {
        // Rate.
        buildFrameRateComboBox();

        // Channels.
        buildChannelPanel(maxChannels(formats), defaultChannels);

        // Sample format.
        buildSampleFormatComboBox();

        layoutRateControls();
    }

    private void buildFrameRateComboBox()
    {
        // Kept in item order, so a selected index maps straight back to a rate in getValue.
        frameRates = sampleRatesOf(formats);
        String[] items = new String[frameRates.length];
        for (int i = 0; i != frameRates.length; ++i)
        {
            items[i] = formatRate(frameRates[i]);
        }
        frameRateComboBox = new JComboBox(items);
        // If no rate renders as "44100", the box keeps its first item, which is the highest rate.
        String defaultRate = formatRate(44100.0);
        selectItem(frameRateComboBox, defaultRate);
        // Added after selectItem so setting the default fires nothing. listenerManager is still
        // null at this point.
        frameRateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listenerManager.fireStateChanged();
            }
        });
    }

    /**
     * Format {@code rate} with a standard scheme that ensures the strings from
     * one call to the next will agree if the rates are the same.
     */
    private static String formatRate(double rate)
    {
        return rateFormat.format(rate);
    }

    /**
     * Select the item that equals {@code attributeValue}.
     */
    private void selectItem(JComboBox comboBox, String attributeValue)
    {
        // Texts must match exactly, and with no match the selection is left unchanged. Every match
        // is selected, so the last equal item wins.
        for (int i = 0, items = comboBox.getItemCount(); i != items; ++i)
        {
            if (((String)comboBox.getItemAt(i)).equals(attributeValue))
            {
                comboBox.setSelectedIndex(i);
            }
        }
    }

    private void buildChannelPanel(int channels, int[] defaultSelectedChannels)
    {
        channelPanel = new ChannelSelectionPanel(channels);
        // null keeps the panel's own initial selection, as the fixed-format path uses.
        if (defaultSelectedChannels != null)
        {
            channelPanel.setSelectedChannels(defaultSelectedChannels);
        }
        channelPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                listenerManager.fireStateChanged();
            }
        });
    }

    /**
     * Return the largest channel count among the {@code PcmFormat}s given in
     * {@code formats}.
     */
    private static int maxChannels(PcmFormat[] formats)
    {
        // Starts at 0. formats is never empty here, so the result is a real channel count.
        int max = 0;
        for (int i = 0; i != formats.length; ++i)
        {
            int formatChannels = formats[i].getChannels();
            if (formatChannels > max)
            {
                max = formatChannels;
            }
        }
        return max;
    }

    private void buildSampleFormatComboBox()
    {
        // Kept in item order, like frameRates.
        sampleFormats = sampleFormatsOf(formats);
        String[] items = new String[sampleFormats.length];
        for (int i = 0; i != sampleFormats.length; ++i)
        {
            items[i] = sampleFormats[i].toString();
        }
        sampleFormatComboBox = new JComboBox(items);
        // Matches the item text "16-bit signed PCM".
        selectItem(sampleFormatComboBox, defaultSampleFormat.toString());
        sampleFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listenerManager.fireStateChanged();
            }
        });
    }

    private void layoutRateControls()
    {
        endRow();
        addLabel("Sample Rate");
        addComponent(frameRateComboBox);
        addComponent(new JLabel("Hz"));
        endRow();
        addLabel("Channels");
        addComponent(channelPanel);
        endRow();
        addLabel("Sample Format");
        addComponent(sampleFormatComboBox);
        relayout();
    }


    // Fixed audio format.

    private void buildFixedFormatControls()
    {
        // Must come first, because the channel panel is sized from the format this box selects.
        buildAudioFormatComboBox();
        updateChannelsForFormat();
        layoutFixedFormat();
    }

    private void buildAudioFormatComboBox()
    {
        // Sorts the caller's array in place. After this, item i describes formats[i]; getValue,
        // updateChannelSelection and updateChannelsForFormat all rely on that.
        Arrays.sort(formats);
        String[] items = new String[formats.length];
        for (int i = 0; i != formats.length; ++i)
        {
            items[i] = describeFormat(formats[i]);
        }
        audioFormatComboBox = new JComboBox(items);
        // The default is 44100 Hz mono 16-bit signed. If that format is absent, the first sorted
        // format stays selected.
        String defaultDescription = describeFormat(
                new PcmFormat(44100.0F, 1, defaultSampleFormat.bits,
                        defaultSampleFormat.signed, true, true, null));
        selectItem(audioFormatComboBox, defaultDescription);
        audioFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The channel panel is resized before listeners are told, so they see a consistent
                // selection.
                updateChannelSelection();
                listenerManager.fireStateChanged();
            }
        });
    }

    private void updateChannelSelection()
    {
        int selectorChannels = channelPanel.getChannelCount();
        int newAudioFormatChannels =
                formats[audioFormatComboBox.getSelectedIndex()].getChannels();
        // The selection is rebuilt only when the channel count changes, so it stays as it was
        // between formats of equal width.
        if (newAudioFormatChannels != selectorChannels)
        {
            // Read and trimmed before setChannelCount, so indices past the new count are dropped.
            // E.g. selected [0, 3] with 2 channels keeps [0].
            int oldSelected[] = filterChannels(channelPanel.getSelectedChannels(),
                    newAudioFormatChannels);
            channelPanel.setChannelCount(newAudioFormatChannels);
            channelPanel.setSelectedChannels(oldSelected);
        }
    }

    /**
     * This routine discards results in the supplied {@code array} of {@code
     * ints} if they are equal to or larger than {@code arraySize}.
     *
     * @param array
     *      array of {@code int}s to be trimmed
     *
     * @param arraySize
     *      all {@code int}s greater than or equal to this number are discarded
     *
     * @return new, possibly smaller array containing the elements of supplied
     *      {@code array} that are less than {@code arraySize}
     */
    private int[] filterChannels(int[] array, int arraySize)
    {
        // Two passes: the first counts matches to size the result exactly, the second copies them
        // in original order. [0, 2, 1] with arraySize 2 → [0, 1]; empty input gives an empty
        // array.
        int good = 0;
        for (int i = 0; i != array.length; ++i)
        {
            if (array[i] < arraySize)
            {
                ++good;
            }
        }
        int[] result = new int[good];
        int filteredIndex = 0;
        for (int i = 0; i != array.length; ++i)
        {
            if (array[i] < arraySize)
            {
                result[filteredIndex++] = array[i];
            }
        }
        return result;
    }

    private void updateChannelsForFormat()
    {
        buildChannelPanel(formats[audioFormatComboBox.getSelectedIndex()].getChannels(), null);
    }

    private void layoutFixedFormat()
    {
        endRow();
        addLabel("Audio Format");
        addComponent(audioFormatComboBox);
        endRow();
        addLabel("Channels");
        addComponent(channelPanel);
        relayout();
    }


    // AudioInputConfig implementation.

    public Object getValue() throws InvalidConfigurationException
    {
        PcmFormat format;
        if (multiRateFormats)
        {
            // In rate mode formatsMatch confirmed the whole grid, and the panel count is
            // maxChannels, itself one of the counts, so a match is expected.
            format = findFormat(frameRates[frameRateComboBox.getSelectedIndex()],
                    channelPanel.getChannelCount(),
                    sampleFormats[sampleFormatComboBox.getSelectedIndex()]);
        }
        else
        {
            format = formats[audioFormatComboBox.getSelectedIndex()];
        }
        int[] selectedChannels = channelPanel.getSelectedChannels();
        // An empty channel selection is rejected here instead of yielding a selection with no
        // channels.
        if (selectedChannels.length == 0)
        {
            throw new InvalidConfigurationException("No input channels are " +
                    "selected.");
        }
        return new AudioInputConfig2(format, selectedChannels);
    }

    /**
     * The rate is compared with ==, so frameRate must come from frameRates, which was read from
     * these same formats. Returns the first match and throws IllegalArgumentException if there is
     * none.
     */
    private PcmFormat findFormat(double frameRate, int channels,
            SampleFormat sampleFormat)
    {
        for (int i = 0; i != formats.length; ++i)
        {
            PcmFormat format = formats[i];
            if (format.getSampleRate() == frameRate &&
                    format.getChannels() == channels &&
                    new SampleFormat(format).equals(sampleFormat))
            {
                return format;
            }
        }
        throw new IllegalArgumentException("No match found for the specified " +
                "audio format.");
    }

    public void addChangeListener(ChangeListener changeListener)
    {
        listenerManager.addChangeListener(changeListener);
    }
}
