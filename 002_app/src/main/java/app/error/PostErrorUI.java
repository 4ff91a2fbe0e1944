package app.error;

import app.raven.Application;
import app.util.PropertyManager;
import clo.brp.ui.BasicDialog;
import clo.brp.ui.EasyLayoutPanel;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The e-mail feedback form of a bug report: the user's e-mail address and description, with the
 * details of the error. Send posts them to the address that the preference "raven.bugReport.url"
 * names; the dialog closes only once they were sent.
 */
public class PostErrorUI extends BasicDialog
{
  private JTextField emailField = new JTextField(30);
  private JTextArea descriptionArea = new JTextArea(6, 50);
  private JTextArea detailsArea = new JTextArea(10, 50);

  public PostErrorUI(JFrame frame, Throwable throwable)
    { super(frame, 0x21, true, true);
      setTitle("Bug Report");
      setModal(true);
      okButton.setText("Send");

      StringWriter trace = new StringWriter();
      // A report made from the File menu has no error to describe.
      if (throwable != null)
        throwable.printStackTrace(new PrintWriter(trace));
      detailsArea.setText(trace.toString());
      detailsArea.setEditable(false);
      descriptionArea.setLineWrap(true);

      EasyLayoutPanel layoutPanel = new EasyLayoutPanel();
      layoutPanel.addLabel("Your e-mail address");
      layoutPanel.addComponent(emailField);
      layoutPanel.endLabel();
      layoutPanel.endRow();
      layoutPanel.addLabel("What were you doing when the error occurred?");
      layoutPanel.addGrowingComponent(new JScrollPane(descriptionArea), true);
      layoutPanel.endLabel();
      layoutPanel.endRow();
      layoutPanel.addLabel("Error details");
      layoutPanel.addGrowingComponent(new JScrollPane(detailsArea), true);
      layoutPanel.endLabel();
      layoutPanel.relayout();

      getContentPane().add(layoutPanel);
      pack();
      setLocationRelativeTo(frame);
    }

  /**
   * Sends the report when Send is pressed; a failure is shown and keeps the form open.
   */
  protected boolean validateInput()
    { String address = PropertyManager.getString(Application.getPrefKey("bugReport.url"), null);
      try
        { if (address == null)
            throw new IOException("No address for bug reports is set (raven.bugReport.url).");
          FormPoster poster = new FormPoster(new URL(address));
          poster.addField("user_email", emailField.getText());
          poster.addField("description", descriptionArea.getText());
          poster.addField("error", detailsArea.getText());
          poster.addField("os", Application.getOsName());
          poster.addField("app_version", Application.getVersion());
          poster.addField("system", PropertyManager.describeSystemProperties());
          poster.post();
          return true;
        }
      catch (IOException e)
        { ErrorReporter.showErrorDialog("The bug report could not be sent.", e.toString(), this);
          return false;
        }
    }
}
