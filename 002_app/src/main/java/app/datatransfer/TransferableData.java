/*
 * Carries one object under exactly one data flavor. Any other flavor is refused: the getter throws
 * an exception and the support test returns false.
 */
package app.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TransferableData implements Transferable
  { 
    protected Object data;
    protected DataFlavor flavor;

    public TransferableData(Object data, DataFlavor flavor)
      { this.data = data;
        this.flavor = flavor;
      }
    
    /**
     * Matching uses DataFlavor.equals, so a distinct but equal flavor object is accepted; the same
     * stored object is returned on every call.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
      { if (!flavor.equals(this.flavor))  
          throw new UnsupportedFlavorException(flavor);
        return data;
      }

    /**
     * Builds a new one-element array on each call, so changing the returned array does not change
     * the stored flavor.
     */
    public DataFlavor[] getTransferDataFlavors()
      { return new DataFlavor[] { flavor };
      }

    public boolean isDataFlavorSupported(DataFlavor flavor)
      { return flavor.equals(this.flavor);
      }
  }
