/*
 * Reports errors in two ways: internal faults and exceptions go to standard error, and user errors
 * are shown in a modal dialog. Every showError and showErrorDialog overload ends in the
 * three-argument showErrorDialog. That method builds the title from the shared static context,
 * hands the dialog to GuiUtils.runAndWait and leaves out null message parts. The context is
 * global, so setting it changes every later dialog title from any caller.
 */
package app.error;

import app.util.GuiUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ErrorReporter
{
  /**
   * Appended to each dialog title after " - "; null leaves the title as plain "Error".
   */
  private static String context = null;

  public static void setContext(String context)
    { ErrorReporter.context = context;
    }
  
  public static void throwInternalError(String message)
    /*
      Prints the prefixed message and a stack trace, then throws it as a RuntimeException.
    */
    { String error = "Internal program error: " + message;
      // The message reaches standard error before the throw, so it is recorded even if a caller
      // catches the exception.
      System.err.println(error);
      (new Throwable()).printStackTrace(System.err);
      throw new RuntimeException(error);
    }
  
  /**
   * Only logs, and the exception is not rethrown, so the caller carries on after this returns.
   */
  public static void reportException(Exception e)
    { System.err.println("Unexpected exception with message: " + e.getMessage());
      e.printStackTrace(System.err);
    }
  
  /**
   * The empty array gives a dialog that shows only the error text.
   */
  public static void showError(String error)
    { showError(error, new String[0]);
    }
  
  public static void showError(String error, String description)
    { showError(error, description, null);
    }
  
  /**
   * A null description becomes a one-element array holding null, which collectMessages removes
   * later.
   */
  public static void showError(String error, String description, Component parentComponent)
    { showError(error, new String[] { description }, parentComponent);
    }

  public static void showError(String error, String[] descriptions)
    { showError(error, descriptions, null);
    }
  
  public static void showError(String error, String[] descriptions, Component parentComponent)
    /*
      Shows a modal error dialog using the optional error and descriptions.
    */
    { showErrorDialog(error, descriptions, parentComponent);
    }
  
  /**
   * The first string is shown ahead of the second, because collectMessages puts the single message
   * before the array entries.
   */
  public static void showErrorDialog(String description, String error)
    { showErrorDialog(description, new String[] { error });
    }
  
  public static void showErrorDialog(String description, String error, Component parentComponent)
    { showErrorDialog(description, new String[] { error }, parentComponent);
    }
  
  public static void showErrorDialog(String description, String[] errors)
    { showErrorDialog(description, errors, null);
    }
  
  /**
   * The title is "Error" followed by " - " and the context when one is set; for example, context
   * "Import" gives "Error - Import".
   */
  public static void showErrorDialog(final String description, final String[] errors, final Component parentComponent)
    /*
      Shows an error dialog with optional description and errors for parentComponent.
    */
    { String title = "Error" + (context == null ? "" : (" - " + context));
      // Any exception from runAndWait or from the dialog is caught and ignored, so the caller
      // continues whether or not the dialog appeared.
      try
        { GuiUtils.runAndWait(new Runnable()
            { private final Component component = parentComponent;
              private final String message = description;
              private final String[] messages = errors;
              private final String dialogTitle = title;
              
              // The message is an array of the non-null strings, and JOptionPane shows each
              // element on its own line.
              public void run()
                { JOptionPane.showMessageDialog(component, collectMessages(message, messages), dialogTitle, JOptionPane.ERROR_MESSAGE);
                }
            }
          );
        }
      catch (Exception e)
        {
        }
    }
  
  /**
   * Keeps the order: the single message first, then the array entries that are not null. For "A"
   * and {null, "B"} the result is {"A", "B"}; if both inputs are null the result is an empty
   * array.
   */
  private static String[] nonNullMessages(String message, String[] messages)
    { List non_null_messages = new ArrayList();
      if (message != null)
        non_null_messages.add(message);
      if (messages != null)
        for (int m = 0; m!=messages.length; m++)
          { if (messages[m] != null)
              non_null_messages.add(messages[m]);
          }
      return (String[]) non_null_messages.toArray(new String[0]);
    }

  /**
   * Package-visible entry to the null filtering, used by the dialog runnable.
   */
  static String[] collectMessages(String message, String[] messages)
    { return nonNullMessages(message, messages);
    }
}
