/*
 * Puts an AWT image on the system clipboard. copyToClipboard wraps the image in a private instance
 * and registers that instance as both the contents and the clipboard owner. The clipboard then
 * asks it for flavors and data, and it offers only the image flavor.
 */
package app.raven.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ImageTransferable implements Transferable, ClipboardOwner
{
    private Image image;

    private ImageTransferable( Image anImage )
    {
        image = anImage;
    }

    public static void copyToClipboard( Image image )
    {
        Clipboard toolkit = Toolkit.getDefaultToolkit().getSystemClipboard();
        ImageTransferable transferable = new ImageTransferable( image );
        // The same object is passed as contents and owner, and because lostOwnership is empty,
        // losing the clipboard has no effect on it.
        toolkit.setContents( transferable, transferable );
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
                                                            IOException
    {
        // Returns the image whatever flavor is asked for, without checking the flavor here.
        return image;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor flavors[] = { DataFlavor.imageFlavor };
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only MIME types are compared, so any flavor whose MIME type equals the image flavor's is
        // accepted.
        if ( flavor.getMimeType().equals( DataFlavor.imageFlavor.getMimeType() ) ) {
            return true;
        }
        return false;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }
}
