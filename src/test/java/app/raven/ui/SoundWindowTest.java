/*
 * Opens a stereo WAV, a mono AIFF and a missing file from the command line, then checks on the
 * shared stereo and mono frames, in the annotated order: channels and axes, where the tones paint,
 * the linked time axes under zoom, pan, scroll, fit and center, showing and hiding views, axes and
 * titles, the spectrogram controls, and paging through a long sound. Pixel checks paint a view's
 * rows off screen through rows and collect, then read one column: ink counts pixels that are not
 * white, and loudest maps the brightest pixel back to a frequency. assertShownAsPainted compares
 * that painting with a screen capture, so a view that did not repaint fails. Later tests start
 * from the state earlier ones leave.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Opening sounds and looking at them in their windows. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundWindowTest {
    /**
     * Set once in open and read by every test.
     */
    static SignalFrame stereo, mono;

    @BeforeAll
    static void open() throws Exception {
        // Left: 1 kHz from 0.5 to 1.5 s; right: 3 kHz from 1.5 to 2.5 s; mono: 2 kHz from 0.5 to 1 s.
        File wav = Program.sound("stereo.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 3, 1000, 0.5, 1.5), Program.tone(44100, 3, 3000, 1.5, 2.5)});
        File aif = Program.sound("mono.aif", AudioFileFormat.Type.AIFF, 22050,
            new double[][] {Program.tone(22050, 2, 2000, 0.5, 1.0)});
        // Set up before start, which is given the missing file.
        Program.press("File not found", "OK");
        MainFrame main = Program.start(new String[] {wav.getPath(), aif.getPath(), "no such.wav"});
        // The missing file opens no window, so two SignalFrames mean both sounds are open.
        Program.waitFor("two sound windows", () -> windows(main).size() == 2);
        // The windows' order is not relied on; the stereo one is picked by name.
        stereo = windows(main).get(0).getName().equals("stereo.wav") ? windows(main).get(0) : windows(main).get(1);
        mono = windows(main).get(0) == stereo ? windows(main).get(1) : windows(main).get(0);
        // The stereo window is selected before the tests, which drive menus and toolbars against
        // it.
        Program.edt(() -> {
            stereo.setSelected(true);
            return null;
        });
        Program.idle();
    }

    static List<SignalFrame> windows(MainFrame main) {
        List<SignalFrame> frames = new ArrayList<>();
        // Looks in the content pane's component at index 1 and keeps only its SignalFrame
        // children.
        for (Component c : ((Container) main.getContentPane().getComponent(1)).getComponents())
            if (c instanceof SignalFrame)
                frames.add((SignalFrame) c);
        return frames;
    }

    @Test
    @Order(1)
    void filesOnTheCommandLineOpenAndAMissingOneIsNamed() {
        assertEquals(2, stereo.getSignal().getNumChannels());
        assertEquals(1, mono.getSignal().getNumChannels());
        assertEquals("Waveform", stereo.getViews()[0].getName());
        assertEquals("Spectrogram", stereo.getViews()[1].getName());
        // The stereo sound is 3 s long, so the full time axis ends at 3.0.
        assertEquals(3.0, stereo.getViews()[0].getTimeAxis().getUpper(), 1e-3);
        // 11025 Hz is half the mono file's 22050 Hz rate.
        assertEquals(11025, mono.getViews()[1].getValueAxis().getUpper(), 1e-6);
        assertTrue(Program.saw("File not found: The file name passed on the command line"), Program.seen.toString());
    }

    @Test
    @Order(2)
    void theToneShowsWhereAndAtWhatFrequencyItIs() throws Exception {
        SignalView wave = stereo.getViews()[0];
        // The left channel's waveform is wide at 1 s and flat at 2 s; the right one the other way.
        assertTrue(ink(wave, 0, 1.0) > 20);
        assertTrue(ink(wave, 0, 2.0) < 5);
        assertTrue(ink(wave, 1, 2.0) > 20);
        assertTrue(ink(wave, 1, 1.0) < 5);
        // The spectrogram is brightest at the tone's frequency while it sounds.
        assertEquals(1000, loudest(stereo.getViews()[1], 0, 1.0), 300);
        assertEquals(3000, loudest(stereo.getViews()[1], 1, 2.0), 300);
        assertEquals(2000, loudest(mono.getViews()[1], 0, 0.75), 300);
    }

    @Test
    @Order(3)
    void zoomScrollFitAndPanMoveTheLinkedTimeAxes() throws Exception {
        AxisView time = stereo.getViews()[0].getTimeAxis();
        AxisView linked = stereo.getViews()[1].getTimeAxis();
        // At full view, touching a scroll bar's thumb leaves the views where they are.
        Program.edt(() -> {
            stereo.horizontalScrollBar.setValueIsAdjusting(true);
            stereo.verticalScrollBar.setValueIsAdjusting(true);
        });
        // At full view the time axis starts at 0 and the value axis at -32768, the bottom of the
        // 16-bit range.
        assertEquals(0, time.getPosition(), 1e-9);
        assertEquals(-32768, stereo.getViews()[0].getValueAxis().getPosition(), 1);
        // Zoom In halves the 3.0 s view about its middle at 1.5 s: length 1.5, position 1.5 - 0.75
        // = 0.75.
        toolbar("View", "Zoom In");
        assertShownAsPainted();
        assertEquals(0.75, time.getPosition(), 0.01);
        assertEquals(1.5, time.getLength(), 0.01);
        assertEquals(time.getPosition(), linked.getPosition(), 1e-9);
        assertEquals(time.getLength(), linked.getLength(), 1e-9);
        // Pan Right moves the view from 0.75 to 1.5, half of its 1.5 s length.
        Program.menu("View", "Pan Right");
        assertShownAsPainted();
        assertEquals(1.5, time.getPosition(), 0.01);
        Program.edt(() -> stereo.horizontalScrollBar.setValue(0));
        assertShownAsPainted();
        assertEquals(0, time.getPosition(), 0.01);
        // Doubling about the middle, 0.75, would start the view at -0.75; the expected position is
        // 0, the start of the sound.
        toolbar("View", "Zoom Out");
        assertShownAsPainted();
        assertEquals(0, time.getPosition(), 0.01);
        assertEquals(3.0, time.getLength(), 0.01);
        // Fit shows the selection, or the whole sound when there is none.
        Program.edt(() -> {
            // A selection on channel 0 from 1.0 to 1.5 s, which Fit View should show exactly.
            stereo.getSelections().addAtPoint(new app.selection.Selection.Point(1.0, 0), new int[] {0});
            stereo.getSelections().extendTo(new app.selection.Selection.Point(1.5, 0));
        });
        toolbar("View", "Fit View");
        assertShownAsPainted();
        assertEquals(1.0, time.getPosition(), 0.01);
        assertEquals(0.5, time.getLength(), 0.01);
        Program.edt(() -> stereo.clearSelection());
        toolbar("View", "Fit View");
        assertEquals(3.0, time.getLength(), 0.01);
        // Center View puts the selection's middle, or the sound's, in the middle of the view.
        Program.edt(() -> {
            stereo.getSelections().addAtPoint(new app.selection.Selection.Point(2.0, 0), new int[] {0});
            stereo.getSelections().extendTo(new app.selection.Selection.Point(2.5, 0));
        });
        // Two zooms from full view give 3.0 → 1.5 → 0.75 s about the middle at 1.5, so the
        // position is 1.5 - 0.375 = 1.125.
        toolbar("View", "Zoom In");
        toolbar("View", "Zoom In");
        assertEquals(1.125, time.getPosition(), 0.01);
        // The selection's middle is 2.25, so the view of length 0.75 starts at 2.25 - 0.375 =
        // 1.875.
        Program.menu("View", "Center View");
        assertShownAsPainted();
        assertEquals(1.875, time.getPosition(), 0.01);
        assertEquals(0.75, time.getLength(), 0.01);
        Program.edt(() -> stereo.clearSelection());
        // With no selection the sound's middle, 1.5, is centred, which gives 1.125 again.
        Program.menu("View", "Center View");
        assertEquals(1.125, time.getPosition(), 0.01);
        // Vertical zoom shows half the values about their middle; the vertical bar scrolls them.
        AxisView value = stereo.getViews()[0].getValueAxis();
        // Half of the 65536 range about the middle 0 gives a length of 32768 and a position of
        // -16384; the bar's extent becomes 0.5.
        Program.menu("View", "Zoom In Vertically");
        assertShownAsPainted();
        assertEquals(-16384, value.getPosition(), 1);
        assertEquals(32768, value.getLength(), 1);
        assertEquals(0.5, stereo.verticalScrollBar.doubleExtent(), 1e-6);
        // Bar value 0 shows the top values, 0 to 32768, and the maximum shows the bottom ones,
        // from -32768.
        Program.edt(() -> stereo.verticalScrollBar.setValue(0));
        assertEquals(0, value.getPosition(), 1);
        Program.edt(() -> stereo.verticalScrollBar.setValue(stereo.verticalScrollBar.getMaximum()));
        assertShownAsPainted();
        assertEquals(-32768, value.getPosition(), 1);
        Program.menu("View", "Zoom Out Vertically");
        assertEquals(-32768, value.getPosition(), 1);
        assertEquals(65536, value.getLength(), 1);
        assertEquals(1, stereo.verticalScrollBar.doubleExtent(), 1e-6);
        // Restores the full view for the later tests.
        toolbar("View", "Fit View");
    }

    @Test
    @Order(4)
    void viewsAxesAndLinesShowAndHide() throws Exception {
        JToolBar bar = SignalToolBars.getToolBar("View");
        SignalView spectrogram = stereo.getViews()[1];
        // Toolbar component 1 toggles the spectrogram view; a second click shows it again.
        Program.edt(() -> ((JToggleButton) bar.getComponent(1)).doClick());
        assertFalse(spectrogram.isShown());
        assertShownAsPainted();
        Program.edt(() -> ((JToggleButton) bar.getComponent(1)).doClick());
        assertTrue(spectrogram.isShown());
        // Dragging the divider between the views down gives the waveform more of the height.
        Program.idle();
        JComponent wave = stereo.getViews()[0].getComponent();
        int waveHeight = wave.getHeight();
        int spectrogramHeight = spectrogram.getComponent().getHeight();
        Point divider = Program.edt(() -> spectrogram.getComponent().getLocationOnScreen());
        Robot robot = new Robot();
        // Grabs the divider 3 px above the spectrogram's top and 100 px in, then drags five 10 px
        // steps, 50 px down; the assertions ask for more than 30 px of change.
        robot.mouseMove(divider.x + 100, divider.y - 3);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 5; i++)
            robot.mouseMove(divider.x + 100, divider.y - 3 + 10 * i);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Program.idle();
        assertTrue(wave.getHeight() > waveHeight + 30, wave.getHeight() + " after " + waveHeight);
        assertTrue(spectrogram.getComponent().getHeight() < spectrogramHeight - 30);
        assertShownAsPainted();
        // Component 3 hides the axes, and the menu item shows them again.
        Program.edt(() -> ((JToggleButton) bar.getComponent(3)).doClick());
        assertFalse(stereo.areAxesVisible());
        Program.menu("View", "Toggle Axes");
        assertTrue(stereo.areAxesVisible());
        Program.menu("View", "Toggle Line Titles");
        assertTrue(stereo.areLineTitlesVisible());
        // The title names the view and the channel.
        BufferedImage row = image(stereo.getViews()[0]);
        BufferedImage title = new BufferedImage(row.getWidth(), row.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = title.createGraphics();
        g.drawImage(row, 0, 0, null);
        g.setColor(Color.darkGray);
        g.setFont(SelectionTest.firstRow(stereo.getViews()[0].getComponent()).getFont());
        g.drawString("Waveform - channel 1", 4, 12);
        assertEquals(0, difference(row, title));
        Program.menu("View", "Toggle Line Titles");
        // The last component of the View toolbar is the line-count field.
        JTextField lines = (JTextField) bar.getComponent(bar.getComponentCount() - 1);
        Program.edt(() -> {
            lines.setText("2");
            lines.postActionEvent();
        });
        Program.idle();
        // Lines are linked: both views show the sound in two lines of half its length.
        assertEquals(2, stereo.getViews()[0].getLineCount());
        assertEquals(2, spectrogram.getLineCount());
        assertEquals(1.5, spectrogram.getTimeAxis().getLength(), 0.01);
        // Goes back to one line for the later tests.
        Program.edt(() -> {
            lines.setText("1");
            lines.postActionEvent();
        });
    }

    @Test
    @Order(5)
    void colorSchemeBrightnessAndWindowSizeChangeTheSpectrogram() throws Exception {
        SignalView spectrogram = stereo.getViews()[1];
        // The spectrogram is made the active view so that the Spectrogram toolbar acts on it.
        Program.edt(() -> SignalFrame.setActiveView(stereo, spectrogram));
        JToolBar bar = SignalToolBars.getToolBar("Spectrogram");
        BufferedImage before = image(spectrogram);
        // A slider value of 80 gives a brightness of 0.8, the value divided by 100.
        Program.edt(() -> ((JSlider) bar.getComponent(4)).setValue(80));
        assertEquals(0.8, spectrogram.getBrightness(), 1e-9);
        BufferedImage brighter = image(spectrogram);
        assertNotEquals(0, difference(before, brighter));
        // Each slider and its field follow the other: the frame tells them the view's new value.
        for (int i : new int[] {4, 8}) {
            // Each slider is followed by its field; index 4 is brightness and index 8 contrast,
            // which ends at 0.3 after the loop.
            JSlider slider = (JSlider) bar.getComponent(i);
            JTextField field = (JTextField) bar.getComponent(i + 1);
            Program.edt(() -> slider.setValue(100));
            assertEquals("100", field.getText());
            Program.edt(() -> {
                field.setText("30");
                field.postActionEvent();
            });
            assertEquals(30, slider.getValue());
        }
        assertEquals(0.3, spectrogram.getContrast(), 1e-9);
        // The loop left brightness at 30, so it is set back to 80 before the color scheme is
        // compared.
        Program.edt(() -> ((JSlider) bar.getComponent(4)).setValue(80));
        // Index 1 of the scheme combo box is Grayscale.
        Program.edt(() -> ((JComboBox<?>) bar.getComponent(0)).setSelectedIndex(1));
        assertEquals("Grayscale", spectrogram.getColorScheme().getName());
        assertNotEquals(0, difference(brighter, image(spectrogram)));
        JTextField size = (JTextField) bar.getComponent(bar.getComponentCount() - 1);
        Program.edt(() -> {
            size.setText("1024");
            size.postActionEvent();
        });
        assertEquals(1024, spectrogram.getSpectrogramParameters().windowSize);
        // The field takes anything below 5 as the smallest window, 4.
        Program.edt(() -> {
            size.setText("3");
            size.postActionEvent();
        });
        assertEquals(4, spectrogram.getSpectrogramParameters().windowSize);
    }

    @Test
    @Order(6)
    void aLongSoundOpensAPageAtATime() throws Exception {
        // 70 s at 44.1 kHz takes more than the 11.52 MB a sound may hold at once.
        File longSound = Program.sound("long.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 70, 500, 60, 70)});
        // Answers the Paged dialog that opening the long sound brings up.
        Program.press("Paged", "OK");
        MainFrame.getInstance().openFiles(new File[] {longSound}, false);
        Program.idle();
        SignalFrame paged = (SignalFrame) MainFrame.getInstance().getActiveFrame();
        assertEquals("long.wav", paged.getName());
        // The open page holds 65 s of the 70 s sound, 65 * 44100 = 2,866,500 samples.
        assertEquals(65 * 44100, paged.getSignal().getAvailableExtent().getLength());
        // A page forward stops where the page reaches the end of the sound.
        Program.edt(() -> paged.turnPage(0.9));
        // Turning 0.9 of the 65 s page would move it 58.5 s, but the page stops at the sound's
        // end: the start is 70 - 65 = 5 s, or 220,500 samples.
        assertEquals(5 * 44100, paged.getSignal().getAvailableExtent().getStart());
        assertEquals(65 * 44100, paged.getSignal().getAvailableExtent().getLength());
        // Both views show the new page: the tone at its time and frequency, silence before it.
        assertTrue(ink(paged.getViews()[0], 0, 67.0) > 20);
        assertTrue(ink(paged.getViews()[0], 0, 30.0) < 5);
        assertEquals(500, loudest(paged.getViews()[1], 0, 67.0), 400);
        Program.edt(() -> paged.turnPage(-0.05));
        // Turning back 0.05 of the page moves it 0.05 * 65 * 44100 = 143,325 samples, so the start
        // becomes 220,500 - 143,325 = 77,175.
        assertEquals(5 * 44100 - Math.round(0.05 * 65 * 44100), paged.getSignal().getAvailableExtent().getStart());
        // Closes the paged window so the frames of the earlier tests remain.
        Program.edt(() -> paged.closeFrame(false));
    }

    /** Both views of the window show on the screen as they paint now, axes and all. */
    static void assertShownAsPainted() throws Exception {
        // Lets pending work finish before the screen is compared.
        Program.idle();
        for (SignalView view : stereo.getViews()) {
            if (!view.isShown())
                continue;
            // Paints the view off screen, then captures the same rectangle from the screen.
            BufferedImage painted = Program.edt(() -> SignalView.imageOf(view.getComponent()));
            Point at = Program.edt(() -> view.getComponent().getLocationOnScreen());
            BufferedImage screen = new Robot().createScreenCapture(
                new Rectangle(at.x, at.y, painted.getWidth(), painted.getHeight()));
            // Translucent selections may blend a shade apart on the screen.
            int changed = 0;
            // Brightness is the R+G+B sum, from 0 to 765; pixels that differ by more than 12 count
            // as changed.
            for (int y = 0; y != painted.getHeight(); y++)
                for (int x = 0; x != painted.getWidth(); x++)
                    if (Math.abs(brightness(painted.getRGB(x, y)) - brightness(screen.getRGB(x, y))) > 12)
                        changed++;
            assertEquals(0, changed, view.getName() + " shows an old picture");
        }
    }

    /**
     * Clicks, on the EDT, every button of the named toolbar whose text equals button, then waits
     * for idle.
     */
    static void toolbar(String name, String button) throws Exception {
        JToolBar bar = SignalToolBars.getToolBar(name);
        Program.edt(() -> {
            for (Component c : bar.getComponents())
                if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()))
                    ((AbstractButton) c).doClick();
        });
        Program.idle();
    }

    /** The rows of a view, one for each channel and line, painted. */
    static List<BufferedImage> rows(SignalView view) throws Exception {
        List<BufferedImage> images = new ArrayList<>();
        Program.edt(() -> collect(view.getComponent(), images));
        return images;
    }

    private static void collect(Container container, List<BufferedImage> images) {
        for (Component c : container.getComponents()) {
            if (c.getClass().getName().endsWith("SignalView$Row")) {
                // Each row is painted into its own RGB image the size of the row.
                BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                c.paint(g);
                g.dispose();
                images.add(image);
            } else if (c instanceof Container) {
                collect((Container) c, images);
            }
        }
    }

    /** Pixels in the row's column at the time that are not the background. */
    static int ink(SignalView view, int channel, double time) throws Exception {
        BufferedImage row = rows(view).get(channel);
        // x is measured within the row, taken from the view's time axis.
        int x = (int) Math.round(view.getTimeAxis().valueToPixel(time));
        int count = 0;
        for (int y = 0; y != row.getHeight(); y++)
            if (row.getRGB(x, y) != Color.white.getRGB())
                count++;
        return count;
    }

    /** The frequency at the brightest pixel of the row's column at the time. */
    static double loudest(SignalView view, int channel, double time) throws Exception {
        BufferedImage row = rows(view).get(channel);
        int x = (int) Math.round(view.getTimeAxis().valueToPixel(time));
        int best = 0;
        for (int y = 0; y != row.getHeight(); y++)
            if (brightness(row.getRGB(x, y)) > brightness(row.getRGB(x, best)))
                best = y;
        // Image rows count down from the top while the axis counts up from the bottom, so row best
        // becomes position height - 1 - best; e.g. in a 200 px row, y = 0 is position 199.
        return view.getValueAxis().positionToValue(row.getHeight() - 1 - best, 0, 0);
    }

    private static int brightness(int rgb) {
        return ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
    }

    static BufferedImage image(SignalView view) throws Exception {
        // The first row: channel 0, first line.
        return rows(view).get(0);
    }

    /**
     * Compares only the area the two images share and sums the absolute brightness differences; 0
     * means no pixel's brightness differs there.
     */
    static long difference(BufferedImage a, BufferedImage b) {
        long sum = 0;
        for (int y = 0; y != Math.min(a.getHeight(), b.getHeight()); y++)
            for (int x = 0; x != Math.min(a.getWidth(), b.getWidth()); x++)
                sum += Math.abs(brightness(a.getRGB(x, y)) - brightness(b.getRGB(x, y)));
        return sum;
    }

}
