/*
 * Opens a 2 s tone at 22050 Hz, with sound between 0.5 and 1.5 s, and checks saving, image export,
 * copying to the clipboard and printing in the demo. exportImage finds an item of the Export Image
 * menu, clicks it later, chooses the file and format in the chooser, and waits until the file has
 * bytes. item scans only a menu's direct items by exact text.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving, images, the clipboard and printing, in the demo. */
class OutputTest {
    @BeforeAll
    static void open() throws Exception {
        File wav = Program.sound("tone.wav", AudioFileFormat.Type.WAVE, 22050,
            new double[][] {Program.tone(22050, 2, 1000, 0.5, 1.5)});
        Program.start(new String[] {wav.getPath()});
    }

    @Test
    void saveAsOffersTheSixFormatsThenTheDemoRefuses() throws Exception {
        Program.press("Not available in demo version", "OK");
        File target = new File("saved.aif").getAbsoluteFile();
        Program.menuLater("File", "Save As...");
        // Polls until the chooser shows, since the menu click runs later on the event thread.
        Program.waitFor("the chooser", () -> SaveAsFileChooser.getInstance().isShowing());
        // The test takes the format list to be the accessory's first component.
        JComboBox<?> formats = (JComboBox<?>) SaveAsFileChooser.getInstance().getAccessory().getComponent(0);
        assertEquals(Arrays.asList("8-bit AIFF", "16-bit AIFF", "24-bit AIFF", "8-bit WAVE", "16-bit WAVE", "24-bit WAVE"),
            Arrays.asList(SaveAsFileChooser.getFormatNames()));
        assertEquals(6, formats.getItemCount());
        // Program.choose sets the format and approves the selection; the demo then refuses, so no
        // file is written.
        Program.choose(target, "24-bit AIFF");
        Program.waitFor("the demo warning", () -> Program.saw("not available in the demo version"));
        assertFalse(target.exists());
    }

    @Test
    void viewImagesExportInEachFormat() throws Exception {
        // Each pair is the format name picked in the chooser and the file extension.
        String[][] formats = {{"PNG", "png"}, {"BMP", "bmp"}, {"JPEG", "jpg"}, {"TIFF", "tif"}};
        for (String[] format : formats) {
            File file = new File("waveform." + format[1]).getAbsoluteFile();
            exportImage("Waveform", file, format[0]);
            BufferedImage image = ImageIO.read(file);
            assertTrue(image.getWidth() > 100, format[0]);
            // The image shows the waveform: more than the background's one colour.
            Set<Integer> colours = new HashSet<>();
            // Samples every fifth pixel along a row a third of the way down; masking keeps the top
            // four bits of each channel, so small differences such as JPEG noise count as one
            // colour.
            for (int x = 0; x < image.getWidth(); x += 5)
                colours.add(image.getRGB(x, image.getHeight() / 3) & 0xf0f0f0);
            assertTrue(colours.size() > 1, format[0]);
        }
        File eps = new File("window.eps").getAbsoluteFile();
        exportImage("Window", eps, "EPS");
        byte[] header = Files.readAllBytes(eps.toPath());
        // A binary EPS header with its PostScript part starting "%!PS-Adobe".
        assertEquals((byte) 0xC5, header[0]);
        // ISO-8859-1 maps each byte to one character, so binary bytes cannot break the search.
        assertTrue(new String(header, "ISO-8859-1").contains("%!PS-Adobe"));
    }

    @Test
    void copyImagePutsAnImageOnTheClipboard() throws Exception {
        // Clicked directly on the event thread, since copying opens no dialog.
        Program.edt(() -> item(MainFrame.getInstance().getCopyImageMenu(), "Spectrogram").doClick());
        assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
        Object image = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertTrue(((java.awt.Image) image).getWidth(null) > 100);
    }

    @Test
    void printReachesThePrintDialogOrSaysThereIsNoPrinter() throws Exception {
        Program.press("Message", "OK");
        Program.press("Print", "Cancel");
        Program.menu("File", "Print...");
        // Either the no-printer message or a dialog whose title holds Print, which the rule above
        // cancels, ends the wait.
        Program.waitFor("the print dialog", () -> Program.saw("No print service found") || Program.saw("Print"));
    }

    static void exportImage(String target, File file, String format) throws Exception {
        JMenuItem item = Program.edt(() -> item(MainFrame.getInstance().getExportImageMenu(), target));
        // invokeLater keeps this thread free to answer the modal chooser that the click opens.
        javax.swing.SwingUtilities.invokeLater(item::doClick);
        Program.choose(file, format);
        // File.length is 0 for a missing file, so this waits for the file to exist and hold bytes,
        // for up to about 15 s.
        Program.waitFor(file.getName(), () -> file.length() > 0);
    }

    static JMenuItem item(JMenu menu, String text) {
        for (int i = 0; i != menu.getItemCount(); i++)
            if (menu.getItem(i).getText().equals(text))
                return menu.getItem(i);
        // Items inside submenus are not searched, so they end up here.
        throw new AssertionError("No item " + text);
    }

}
