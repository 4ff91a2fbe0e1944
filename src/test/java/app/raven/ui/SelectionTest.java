/*
 * Drives mouse and key input through a java.awt.Robot against one sound window opened from a
 * two-second 2 kHz tone, and checks the resulting selections in the frame's selection list. open
 * creates the window and the robot once. clear runs before every test on the EDT: it drops the
 * selections and sets selectionKind back to 0, so no test inherits another test's selection or the
 * box mode. drag turns axis values into screen points of the view's first row and moves the
 * pressed mouse between them in ten steps. Tolerances are given in pixels, derived from each
 * axis's scale.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.selection.Selection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Making and adjusting selections with the mouse and the keys. */
class SelectionTest {
    static SignalFrame frame;
    static Robot robot;

    @BeforeAll
    static void open() throws Exception {
        // A 2 s sound at 44.1 kHz with the 2 kHz tone sounding from 0.5 to 1.5 s.
        File wav = Program.sound("tone.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 2, 2000, 0.5, 1.5)});
        Program.start(new String[] {wav.getPath()});
        frame = (SignalFrame) MainFrame.getInstance().getActiveFrame();
        robot = new Robot();
        // Adds a 20 ms pause after each robot event.
        robot.setAutoDelay(20);
    }

    @BeforeEach
    void clear() throws Exception {
        Program.edt(() -> {
            frame.clearSelection();
            // Undoes Cycle Selection Mode from the box-mode test, whatever order the tests run in.
            frame.selectionKind = 0;
        });
    }

    @Test
    void aDragSelectsTheTimesDraggedOver() throws Exception {
        drag(frame.getViews()[0], 0.5, 0, 1.0, 0);
        Selection selection = frame.getSelections().getCurrent();
        // The inverse of the time axis scale is the time covered by one pixel; the two-pixel
        // tolerance covers rounding in drag.
        double pixel = 1 / frame.getViews()[0].getTimeAxis().getScale();
        assertEquals(0.5, selection.getStart(), 2 * pixel);
        assertEquals(1.0, selection.getEnd(), 2 * pixel);
        // A committed selection is kept beside the next one; Delete Selection removes the current.
        Program.menu("View", "Commit Selection");
        drag(frame.getViews()[0], 1.5, 0, 1.75, 0);
        assertEquals(1.5, frame.getSelections().getCurrent().getStart(), 2 * pixel);
        // The committed selection survives the new drag.
        assertTrue(frame.getSelections().contains(selection));
        Program.menu("View", "Delete Selection");
        assertNull(frame.getSelections().getCurrent());
        // Delete Selection clears only the current selection; the committed one is still in the
        // list.
        assertTrue(frame.getSelections().contains(selection));
    }

    @Test
    void inBoxModeADragInTheSpectrogramSelectsFrequenciesToo() throws Exception {
        Program.menu("View", "Cycle Selection Mode");
        SignalView spectrogram = frame.getViews()[1];
        // On the spectrogram the value coordinates are frequencies, so the drag spans 1000 to 3000
        // Hz.
        drag(spectrogram, 0.5, 1000, 1.5, 3000);
        Selection selection = frame.getSelections().getCurrent();
        // Two pixels of the value axis, expressed in hertz.
        double hertz = 2 / spectrogram.getValueAxis().getScale();
        assertEquals(1000, selection.getLow(), hertz);
        assertEquals(3000, selection.getHigh(), hertz);
        assertEquals(0.5, selection.getStart(), 0.01);
    }

    @Test
    void aHandleOrAnArrowKeyMovesOnlyItsEdge() throws Exception {
        SignalView wave = frame.getViews()[0];
        drag(wave, 0.5, 0, 1.0, 0);
        double start = frame.getSelections().getCurrent().getStart();
        // This drag starts at 1.0, the current end, so it moves that edge; the start must not
        // change at all.
        drag(wave, 1.0, 0, 1.25, 0);
        assertEquals(start, frame.getSelections().getCurrent().getStart(), 1e-9);
        assertEquals(1.25, frame.getSelections().getCurrent().getEnd(), 2 / wave.getTimeAxis().getScale());
        double end = frame.getSelections().getCurrent().getEnd();
        // The right arrow moves the end by exactly one pixel's time, 1 / scale, and the start
        // stays put.
        robot.keyPress(KeyEvent.VK_RIGHT);
        robot.keyRelease(KeyEvent.VK_RIGHT);
        // Lets the key events be handled before the selection is read.
        Program.idle();
        assertEquals(end + 1 / wave.getTimeAxis().getScale(), frame.getSelections().getCurrent().getEnd(), 1e-9);
        assertEquals(start, frame.getSelections().getCurrent().getStart(), 1e-9);
    }

    @Test
    void selectAllClearAndAClickWithoutADrag() throws Exception {
        Program.menu("Edit", "Select All");
        assertEquals(0, frame.getSelections().getCurrent().getStart(), 1e-9);
        // The whole sound runs from 0 to 2.0 s.
        assertEquals(2.0, frame.getSelections().getCurrent().getEnd(), 1e-3);
        Program.menu("View", "Clear Selection");
        assertNull(frame.getSelections().getCurrent());
        // A press and release at the same place is a click, which must leave no selection.
        drag(frame.getViews()[0], 0.5, 0, 0.5, 0);
        assertNull(frame.getSelections().getCurrent());
    }

    /** Drags with the mouse in the first row of the view, between two points of its axes. */
    static void drag(SignalView view, double t0, double v0, double t1, double v1) throws Exception {
        // The row and its screen location are read on the EDT.
        Component row = Program.edt(() -> firstRow(view.getComponent()));
        Point origin = Program.edt(() -> row.getLocationOnScreen());
        int x0 = origin.x + (int) Math.round(view.getTimeAxis().valueToPixel(t0));
        int x1 = origin.x + (int) Math.round(view.getTimeAxis().valueToPixel(t1));
        // Screen y grows downward while values grow upward, so the pixel is counted up from the
        // row's bottom edge.
        int y0 = origin.y + row.getHeight() - (int) Math.round(view.getValueAxis().valueToPixel(v0));
        int y1 = origin.y + row.getHeight() - (int) Math.round(view.getValueAxis().valueToPixel(v1));
        // When both values are zero, as in waveform drags, y is set to a third of the row's
        // height, e.g. 100 px below the top of a 300 px row.
        if (v0 == 0 && v1 == 0)
            y0 = y1 = origin.y + row.getHeight() / 3;
        robot.mouseMove(x0, y0);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten moves with integer steps; at i = 10 the mouse lands exactly on (x1, y1).
        for (int i = 1; i <= 10; i++)
            robot.mouseMove(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits for the robot's events and then for the program to go idle, so callers read the
        // finished selection.
        robot.waitForIdle();
        Program.idle();
    }

    /**
     * Searches the component tree depth first for the first component whose class name ends in
     * SignalView$Row, and returns null if there is none.
     */
    static Component firstRow(Container container) {
        for (Component c : container.getComponents()) {
            if (c.getClass().getName().endsWith("SignalView$Row"))
                return c;
            if (c instanceof Container && firstRow((Container) c) != null)
                return firstRow((Container) c);
        }
        return null;
    }
}
