/*
 * Shows live input from an audio input device and records it to a file or a file sequence. open
 * first asks for the device's settings where it has any, then builds a Recorder that holds the
 * last ten seconds of input, builds the window on the recorder's signal and starts the recorder. A
 * Swing timer redraws the sound four times a second. Record asks for the recording settings, then
 * starts a RecordingTask that reads the recorder's signal. That task's start and finish events
 * switch the Record and Stop buttons and the status text on the event thread. Closing the window
 * stops the timer, any task and the recorder, in that order.
 */
package app.raven.ui;

import app.event.TaskAdapter;
import app.event.TaskEvent;
import app.event.TaskObserver;
import app.raven.config.plugin.AudioInputConfig;
import app.raven.config.plugin.AudioInputDevice;
import clo.brp.exception.DemoException;
import app.util.MemoryAllocation;
import dsp.text.BasicTimeFormat;
import dsp.text.TimeFormat;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A window that shows the last seconds of an input device as they arrive, and records them to a
 * sound file or a numbered sequence of files.
 */
public class AudioRecorderFrame extends SignalFrame {
    /** Seconds of input that the window shows. */
    private static final double displaySeconds = 10;

    /** Takes the memory that recordings allocate into the window's account. */
    TaskObserver taskMonitor = new TaskObserver() {
        // When a recording task starts, its memory is charged to this window; taskFinished
        // releases it again.
        public void taskStarted(MemoryAllocation allocation) {
            registerAllocation(allocation);
        }

        public void taskFinished(MemoryAllocation allocation) {
            releaseAllocation(allocation);
        }

        public void taskProgress(MemoryAllocation allocation, int progress) {
        }
    };

    /**
     * Feeds both the live display and every recording made in this window.
     */
    private final Recorder recorder;
    /**
     * Null until the first recording; each new recording replaces it, and the Stop button and
     * onBeforeClose act on the latest one.
     */
    private RecordingTask task;
    private TimeFormat waveFileName;
    private JButton recordButton = new JButton("Record...");
    private JButton stopButton = new JButton("Stop Recording");
    private JLabel statusLabel = new JLabel(" ");
    /**
     * Six fields, in the same order as the labels in askConfiguration: directory, file name
     * pattern, file length, rate correction, decimation and seconds to include. They live in the
     * window, so entries carry over from one Record dialog to the next.
     */
    private JTextField[] fields = {new JTextField(System.getProperty("user.dir")),
        new JTextField("Recording-%y%l%d-%h%m%s"), new JTextField("0"), new JTextField("1"), new JTextField("1"),
        new JTextField("0")};
    private JComboBox destination = new JComboBox(new String[] {"File", "File Sequence"});
    private JComboBox fileType = new JComboBox(new String[] {"AIFF", "WAVE"});
    private JComboBox sampleSize = new JComboBox(new String[] {"8", "16", "24"});
    private Timer refresher;

    /**
     * Opens a recorder on the device, after its settings where it has them; null if the user
     * cancels them.
     */
    static AudioRecorderFrame open(String name, AudioInputDevice device) {
        // A device without configuration goes straight to the recorder.
        if (device.supportsConfiguration()) {
            AudioInputConfig settings = device.getConfigUi();
            // Shows the same settings panel again after each rejected setting, so the user's
            // entries stay; Cancel or closing the dialog returns null and no window is made.
            while (true) {
                if (JOptionPane.showConfirmDialog(MainFrame.getInstance(), (Component) settings,
                        device.getDescription(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                    return null;
                try {
                    device.setConfig(settings.getValue());
                    break;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), e.getMessage(), device.getDescription(),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // The recorder exists before the window, which displays its signal, and starts only once
        // the window is built.
        Recorder recorder = new Recorder(name, device, displaySeconds);
        AudioRecorderFrame frame = new AudioRecorderFrame(name, recorder);
        recorder.start();
        return frame;
    }

    private AudioRecorderFrame(String name, Recorder recorder) {
        super(name, recorder.getSignal(), null, -1, null, null);
        this.recorder = recorder;
        JPanel controls = new JPanel();
        controls.add(recordButton);
        controls.add(stopButton);
        controls.add(statusLabel);
        // Stop stays off until a task reports its start through show.
        stopButton.setEnabled(false);
        recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                record();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Stop is enabled only after a task has started, so task is set by then.
                task.stop();
            }
        });
        setSouthComponent(controls);
        // A Swing Timer fires on the event thread, so refreshSound runs there every 250 ms.
        refresher = new Timer(250, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                refreshSound();
            }
        });
        refresher.start();
    }

    boolean isEditable() {
        return false;
    }

    /** Asks how to record, then records until stopped or until the files are full. */
    private void record() {
        // Null means the user cancelled the dialog.
        AudioRecorderConfiguration config = askConfiguration();
        if (config == null)
            return;
        task = new RecordingTask(this, config);
        // The task records the recorder's signal, the same one the window shows.
        task.writeInput(recorder.getSignal());
        task.addListener(new TaskAdapter() {
            public void onStart(TaskEvent event) {
                show(event.getMessage(), true);
            }

            public void onFinish(TaskEvent event) {
                show(event.getMessage(), false);
            }
        });
        // A DemoException is dropped here without a further message.
        try {
            task.start();
        } catch (DemoException e) {
            // The demo has said why.
        }
    }

    /**
     * Task listeners may be called off the event thread; invokeLater moves the label and button
     * changes onto it.
     */
    private void show(final String message, final boolean recording) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(message);
                recordButton.setEnabled(!recording);
                stopButton.setEnabled(recording);
            }
        });
    }

    /** The recording settings that the user enters, or null. */
    private AudioRecorderConfiguration askConfiguration() {
        String[] labels = {"Directory", "File name", "File length (s, 0: no limit)", "Rate correction", "Decimation",
            "Include the last (s)"};
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel("Destination"));
        panel.add(destination);
        panel.add(new JLabel("File type"));
        panel.add(fileType);
        panel.add(new JLabel("Sample size (bits)"));
        panel.add(sampleSize);
        // Raises an 8-bit choice to 16: index 0 gives max(0, 1) = 1, which is "16"; indexes 1 and
        // 2 stay.
        sampleSize.setSelectedIndex(Math.max(sampleSize.getSelectedIndex(), 1));
        // Each label goes beside the field with the same index.
        for (int i = 0; i != labels.length; i++) {
            panel.add(new JLabel(labels[i]));
            panel.add(fields[i]);
        }
        // Repeats until the input parses or the user cancels; null is returned only on Cancel or
        // close.
        while (JOptionPane.showConfirmDialog(this, panel, "Record", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                AudioRecorderConfiguration config = new AudioRecorderConfiguration();
                config.plugin = MainFrame.getInputDevice();
                // 1 for "File", 2 for "File Sequence".
                config.destination = destination.getSelectedIndex() + 1;
                config.rateCorrection = new RateCorrection(Double.parseDouble(fields[3].getText()));
                config.downsampleSettings = new ScalarValueState();
                config.downsampleSettings.value = Double.parseDouble(fields[4].getText());
                config.timing = new DoubleValue();
                config.timing.value = Double.parseDouble(fields[5].getText());
                config.sequenceSettings = new ViewDataState();
                config.sequenceSettings.startIndex = fileType.getSelectedIndex();
                // The selected item is a bit count, so "24" gives 24.
                config.sequenceSettings.endIndex = Integer.parseInt((String) sampleSize.getSelectedItem());
                // Seconds converted to frames and rounded: 60 s at 44100 Hz gives 2646000; 0 stays
                // 0, which the label calls no limit.
                config.sequenceSettings.timestamp = Math.round(Double.parseDouble(fields[2].getText())
                    * config.plugin.getSampleRate());
                config.audioFormat = new DateRange();
                config.audioFormat.start = new BasicTimeFormat(fields[0].getText());
                config.audioFormat.end = new BasicTimeFormat(fields[1].getText());
                // Directory and name pattern joined with the platform separator; set only when
                // every setting parsed.
                waveFileName = new BasicTimeFormat(fields[0].getText() + File.separator + fields[1].getText());
                return config;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Invalid recording setting: " + e.getMessage(), "Record",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        return null;
    }

    /** The path and name of the WAVE files that the window records. */
    static TimeFormat getWaveParameter(AudioRecorderFrame frame) {
        // Null until askConfiguration has returned a configuration for this window.
        return frame.waveFileName;
    }

    SignalFrame$WorkspaceState getWorkspaceState() {
        return new AudioRecorderFrame$WorkspaceState();
    }

    protected void onBeforeClose() {
        // The timer stops first, so no redraw runs against a stopped recorder; the task is stopped
        // before the recorder, since the recorder is its input.
        refresher.stop();
        if (task != null)
            task.stop();
        recorder.stop();
        super.onBeforeClose();
    }
}
