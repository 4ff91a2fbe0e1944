/*
 * Supplies waveform views and their icon, and hands each new view the color scheme last given to
 * the type. A view paints each channel in one of two ways, chosen by how many frames its time span
 * covers. When there are at most two frames per pixel, the samples are joined by straight lines.
 * Otherwise each pixel column gets a vertical line from the lowest to the highest sample of its
 * frames. Samples are read into one buffer that grows as needed.
 */
package app.raven.ui;

import app.config.Configurable;
import app.config.Configuration;
import app.signal.LinearScale;
import app.signal.Signal;
import clo.brp.ui.ColorScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * The waveform kind of view: the amplitude of each channel over time.
 */
public class WaveformViewType implements ViewTypeDescriptor {
    private ColorScheme colorScheme;

    private static final Icon icon = new Icon() {
        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }

        // A sine of amplitude 6 pixels around y + 8, drawn as 14 one-pixel-wide segments.
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.black);
            for (int i = 0; i != 14; i++)
                g.drawLine(x + 1 + i, y + 8 - (int) (6 * Math.sin(i * 0.9)), x + 2 + i,
                    y + 8 - (int) (6 * Math.sin((i + 1) * 0.9)));
        }
    };

    public String getName() {
        return "Waveform";
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return true;
    }

    /** A waveform has no settings of its own. */
    public Configurable createSettings(Signal signal) {
        return null;
    }

    public LabeledValue createStateHolder(SignalFrame frame, Configuration configuration) {
        return null;
    }

    public SignalView createView(SignalFrame frame, String name, int id, Configuration configuration,
            Object settings) {
        WaveformView view = new WaveformView(frame, name, id, getIcon(), configuration, settings);
        // Without a scheme set on the type, the view keeps the scheme it got on its own.
        if (colorScheme != null)
            view.setColorScheme(colorScheme);
        return view;
    }

    /** The colors that views made from now on take. */
    public void applyColorScheme(ColorScheme colors) {
        colorScheme = colors;
    }

    /**
     * A waveform view: for each pixel column, a line from the lowest to the highest sample that
     * falls in it, or the samples joined by lines when there are fewer samples than pixels.
     */
    static class WaveformView extends SignalView {
        /**
         * Holds one channel of samples; it starts empty and is replaced only by a larger array,
         * never shrunk.
         */
        private float[][] buffer = new float[1][0];

        WaveformView(SignalFrame frame, String name, int id, Icon icon, Configuration configuration,
                Object settings) {
            super(frame, name, id, icon, configuration, settings);
        }

        protected String getValueTitle() {
            return "Amplitude";
        }

        protected double[] getValueRange() {
            double lower = signal.getSampleAxis().getLowerBound();
            double upper = signal.getSampleAxis().getUpperBound();
            // Missing or zero-width sample bounds give an amplitude range of -1 to 1, so the axis
            // always has a nonzero span.
            if (Double.isNaN(lower) || Double.isNaN(upper) || lower == upper)
                return new double[] {-1, 1};
            return new double[] {lower, upper};
        }

        SignalViewState createState() {
            return new WaveformViewType$WaveformView$State();
        }

        protected void paintRow(Graphics2D g, int channel, double start, double end, int width, int height) {
            LinearScale frames = signal.getFrameAxis();
            long first = (long) Math.floor(frames.inverse(start));
            long last = (long) Math.ceil(frames.inverse(end));
            // Floor and ceil take in partly covered frames; frames 10.2 to 20.7 give first 10,
            // last 21 and count 12.
            long count = last - first + 1;
            if (count <= 0 || width <= 0)
                return;
            g.setColor(getColorOrDefault("Waveform", new Color(0, 0, 160)));
            // With width 500, up to 1000 samples are drawn as a connected line.
            if (count <= 2L * width) {
                if (buffer[0].length < count)
                    buffer = new float[1][(int) count];
                readSamples(first, (int) count, channel, buffer);
                int lastX = 0, lastY = 0;
                for (int i = 0; i != count; i++) {
                    // x is the sample's time after start multiplied by the time axis scale; y is
                    // flipped so that larger amplitudes sit higher.
                    int x = (int) Math.round((frames.transform(first + i) - start) * timeAxis.getScale());
                    int y = height - (int) Math.round(valueAxis.valueToPixel(buffer[0][i]));
                    // The first sample only sets the starting point.
                    if (i != 0)
                        g.drawLine(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                }
                return;
            }
            double framesPerPixel = (double) count / width;
            for (int x = 0; x != width; x++) {
                // Example: count 10000 over width 1000 gives 10 frames per pixel, so column 3
                // reads frames first + 30 to first + 39.
                long from = first + (long) (x * framesPerPixel);
                // Every column reads at least one frame, so buffer[0][0] below always holds a
                // sample.
                int n = (int) Math.max(first + (long) ((x + 1) * framesPerPixel) - from, 1);
                if (buffer[0].length < n)
                    buffer = new float[1][n];
                readSamples(from, n, channel, buffer);
                float min = buffer[0][0], max = buffer[0][0];
                for (int i = 1; i != n; i++) {
                    min = Math.min(min, buffer[0][i]);
                    max = Math.max(max, buffer[0][i]);
                }
                // Draws from the pixel of the largest sample to the pixel of the smallest.
                g.drawLine(x, height - (int) Math.round(valueAxis.valueToPixel(max)), x,
                    height - (int) Math.round(valueAxis.valueToPixel(min)));
            }
        }
    }
}
