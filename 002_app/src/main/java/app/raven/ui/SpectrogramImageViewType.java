/*
 * Supplies spectrogram views and their icon, and hands each new view the color scheme last given
 * to the type. A view takes its spectrogram parameters from its configuration and gets its data
 * from the frame's derived state for the signal and those parameters. When the parameters change,
 * it rebinds to a new derived state. Each row is painted by reading a power grid through the
 * source accessor, caching it in the source state, and mapping it to pixels through a color map
 * rebuilt from the scheme's name.
 */
package app.raven.ui;

import app.config.Configurable;
import app.config.Configuration;
import app.signal.LinearScale;
import app.signal.Signal;
import app.signal.SpectrogramParameters;
import app.util.UniformGrid;
import clo.brp.ui.ColorScheme;
import clo.brp.ui.InterpolatedColorMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * The spectrogram kind of view: the power of each channel over time and frequency, drawn with the
 * color map that the view's color scheme names.
 */
public class SpectrogramImageViewType implements ViewTypeDescriptor {
    private ColorScheme colorScheme;

    /**
     * Draws 14 one-pixel-wide bars whose opacity rises from 40 to 222 in steps of 14, each shifted
     * down by (i * 7) % 11 pixels.
     */
    private static final Icon icon = new Icon() {
        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i != 14; i++) {
                g.setColor(new Color(0, 0, 0, 40 + 14 * i));
                g.fillRect(x + 1 + i, y + 2 + (i * 7) % 11, 1, 4);
            }
        }
    };

    public String getName() {
        return "Spectrogram";
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return true;
    }

    /** The spectrogram parameters are the view's configuration, so there are no settings. */
    public Configurable createSettings(Signal signal) {
        return null;
    }

    public LabeledValue createStateHolder(SignalFrame frame, Configuration configuration) {
        return null;
    }

    public SignalView createView(SignalFrame frame, String name, int id, Configuration configuration,
            Object settings) {
        // Without a scheme set on the type, the view keeps the scheme it got on its own.
        SpectrogramImageView view = new SpectrogramImageView(frame, name, id, getIcon(), configuration, settings);
        if (colorScheme != null)
            view.setColorScheme(colorScheme);
        return view;
    }

    /** The colors that views made from now on take. */
    public void applyColorScheme(ColorScheme colors) {
        colorScheme = colors;
    }

    /** The color map that a scheme names; "Reverse " before a name reverses that map. */
    static InterpolatedColorMap colorMapFor(String name) {
        // "Reverse " is 8 characters, so "Reverse BCGY" yields base "BCGY" and a reversed BCGY
        // map; any name not matched below falls to the standard gamma II map.
        boolean reverse = name.startsWith("Reverse ");
        String base = reverse ? name.substring(8) : name;
        InterpolatedColorMap map;
        if (base.equals("Grayscale"))
            map = InterpolatedColorMap.createGrayscale();
        else if (base.equals("BMROY"))
            map = InterpolatedColorMap.createBmroy();
        else if (base.equals("BCGY"))
            map = InterpolatedColorMap.createBcgy();
        else
            map = InterpolatedColorMap.createStandardGammaII();
        return reverse ? InterpolatedColorMap.reversed(map) : map;
    }

    /**
     * A spectrogram view. Its derived signal is the spectrogram of the sound for the view's
     * parameters, shared through the frame with the views of equal parameters.
     */
    static class SpectrogramImageView extends DerivedDataView {
        private SpectrogramParameters parameters;
        private SpectrogramParametersControl parametersControl;
        private InterpolatedColorMap colorMap;
        /**
         * Passed to every segment read and saved in the view state; it is part of the cache key,
         * so grids read with different interpolation are not mixed.
         */
        private int interpolationType;

        SpectrogramImageView(SignalFrame frame, String name, int id, Icon icon, Configuration configuration,
                Object settings) {
            super(frame, name, id, icon, configuration, settings);
            // Any other kind of configuration gives default parameters.
            parameters = configuration instanceof SpectrogramParameters
                ? (SpectrogramParameters) configuration : new SpectrogramParameters();
            colorMap = colorMapFor(getColorScheme().getName());
            parametersControl = new SpectrogramParametersControl(this);
            addLinkable(parametersControl);
        }

        public String getDerivedName() {
            return "Spectrogram";
        }

        protected String getValueTitle() {
            return "Frequency";
        }

        protected double[] getValueRange() {
            // Frequencies run from 0 up to half the frame rate, e.g. 0 to 22050 for 44100 frames
            // per second.
            return new double[] {0, signal.getFrameRate() / 2};
        }

        SignalViewState createState() {
            // The saved state carries only the interpolation type.
            SpectrogramImageViewType$SpectrogramImageView$State state = new SpectrogramImageViewType$SpectrogramImageView$State();
            state.mInterpolationType = interpolationType;
            return state;
        }

        protected void attachSource(Signal signal, Object sourceState) {
            // The passed source state is ignored: the derived state always comes from the frame
            // for the current parameters, so the view attaches to the spectrogram computed with
            // them.
            super.attachSource(signal, frame.getDerivedState(signal, parameters));
        }

        public boolean hasSpectrogram() {
            return true;
        }

        public SpectrogramParameters getSpectrogramParameters() {
            return parameters;
        }

        /** New spectrogram parameters: the view shows the spectrogram computed with them. */
        public void applyConfiguration(Configuration configuration, boolean adjust) {
            // Equal parameters return here, so there is no rebinding, no change event and no
            // repaint.
            if (configuration.equals(parameters))
                return;
            // Throws ClassCastException when the configuration is not spectrogram parameters; the
            // view keeps a new object built from the one given.
            parameters = new SpectrogramParameters((SpectrogramParameters) configuration);
            // A detached view only records the parameters; attachSource picks them up when it
            // attaches.
            if (isAttached())
                setSourceState(frame.getDerivedState(signal, parameters));
            parametersControl.fireChanged();
            refresh();
        }

        public boolean supportsBrightness() {
            return true;
        }

        public boolean supportsContrast() {
            return true;
        }

        public double getBrightness() {
            return colorMap.getBrightness();
        }

        public void setBrightness(double brightness) {
            colorMap.setBrightness(brightness);
            refresh();
        }

        public double getContrast() {
            return colorMap.getContrast();
        }

        public void setContrast(double contrast) {
            colorMap.setContrast(contrast);
            refresh();
        }

        protected void update() {
            // A scheme change builds a fresh map but carries the old map's brightness and contrast
            // over, so the user's adjustments survive it.
            InterpolatedColorMap map = colorMapFor(getColorScheme().getName());
            map.setBrightnessAndContrast(colorMap.getBrightness(), colorMap.getContrast());
            colorMap = map;
            super.update();
        }

        /**
         * Computes the power over a grid of the row's pixels: gram frames across, frequency bins
         * up, from bin 0 to the highest bin that the row shows.
         */
        protected void paintRow(Graphics2D g, int channel, double start, double end, int width, int height) {
            // Also keeps height - 1 below from being zero.
            if (width <= 1 || height <= 1)
                return;
            LinearScale frames = sourceSignal.getFrameAxis();
            LinearScale bins = (LinearScale) sourceSignal.getSampleArrayAxis(0);
            // Converts the values at pixel rows 0 and height - 1 to fractional bin indices of the
            // spectrogram.
            double lowBin = bins.inverse(valueAxis.positionToValue(0, 0, 0));
            double highBin = bins.inverse(valueAxis.positionToValue(height - 1, 0, 0));
            int topBin = sourceSignal.getSampleArraySize() - 1;
            // Rows above the highest bin stay blank.
            int rows = highBin <= topBin ? height
                : (int) Math.floor((topBin - lowBin) / (highBin - lowBin) * (height - 1)) + 1;
            // Fewer than two rows, or a lowest bin above the last bin, leaves nothing to draw.
            if (rows < 2 || lowBin > topBin)
                return;
            // Columns span the frame indices of start and end, one sample point per pixel.
            UniformGrid columnGrid = new UniformGrid(frames.inverse(start), frames.inverse(end), width);
            // The upper row bin is the bin at pixel rows - 1, clamped to the last bin; in the
            // example, 0 + 300 * 84 / 99 = 254.5.
            UniformGrid rowGrid = new UniformGrid(Math.max(lowBin, 0),
                Math.min(lowBin + (highBin - lowBin) * (rows - 1) / (height - 1), topBin), rows);
            // The key holds every input of the read, so a repaint with an unchanged grid, channel
            // and interpolation reuses the stored power without reading again.
            String key = channel + " " + columnGrid.getX() + " " + columnGrid.getY() + " " + width + " "
                + rowGrid.getX() + " " + rowGrid.getY() + " " + rows + " " + interpolationType;
            float[][] power = (float[][]) sourceState.dataState.get(key);
            if (power == null) {
                power = new float[width][rows];
                // Fills power[column][row] for the requested grid.
                sourceAccessor.readSegment(channel, columnGrid, rowGrid, interpolationType, power, 0, 0);
                sourceState.dataState.put(key, power);
            }
            int[] rgb = new int[width * rows];
            // Turns the power into packed RGB values, width values per image row.
            colorMap.mapToRgb(power, 0, rows, 0, width, rgb, 0, width);
            BufferedImage image = new BufferedImage(width, rows, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, rows, rgb, 0, width);
            // Placing the image at y = height - rows (15 in the example) fills the bottom of the
            // row and leaves the rows above it unpainted.
            g.drawImage(image, 0, height - rows, null);
        }
    }
}
