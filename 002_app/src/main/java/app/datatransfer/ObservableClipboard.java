/*
 * Extends the AWT clipboard so that every setContents call notifies the registered change
 * listeners after the contents are stored. The event source is the clipboard itself, and the
 * reported name comes from a separate field rather than from the superclass.
 */
package app.datatransfer;

import app.event.ChangeSource;
import app.event.ChangeSupport;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.event.ChangeListener;

public class ObservableClipboard extends Clipboard implements ChangeSource
  {
  /**
   * Returned by the getName override, because the superclass is built with an empty name.
   */
  private String name = "Clipboard";

  public String getName()
    { return name;
    }
  public void setName(String name)
    { this.name = name;
    }

  private ChangeSupport changeSupport = new ChangeSupport(this);

  public void addChangeListener(ChangeListener l)
    { changeSupport.addChangeListener(l);
    }

  public ObservableClipboard()
    { super("");
    }

  public void setContents(Transferable contents, ClipboardOwner owner)
    { super.setContents(contents, owner);
      // Fired after the store so that listeners reading the clipboard see the new contents.
      changeSupport.fireStateChanged();
    }
}
