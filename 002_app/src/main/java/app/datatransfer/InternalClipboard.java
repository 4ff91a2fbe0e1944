/*
 * Holds one shared observable clipboard named "Clipboard", created when the class loads. The
 * private constructor leaves getInstance as the only way to reach it.
 */
package app.datatransfer;

public class InternalClipboard extends ObservableClipboard
{
  private InternalClipboard()
  {
    super();
    setName("Clipboard");
  }

  private static InternalClipboard instance = new InternalClipboard();

  public static InternalClipboard getInstance()
  { return instance;
  }
}
