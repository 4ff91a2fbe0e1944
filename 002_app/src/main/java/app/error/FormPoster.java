/*
 * Builds a URL-encoded form body one field at a time, then writes it to a connection opened from
 * the URL and reads the reply to its end. On an HTTP URL this output-enabled connection is sent as
 * a POST. Add fields before calling post, because post seals the body with a trailing newline
 * through finish, and any later field would come after that newline.
 */
package app.error;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FormPoster
  /*
    For submission to web forms.
  */
{
  private URL url;
  /**
   * Tells addField whether an '&' separator is needed before the next field.
   */
  private boolean first = true;
  private StringBuffer data;
  /**
   * Set once the newline has been added, so finish adds it no more than once.
   */
  private boolean finished = false;

  public FormPoster(URL url)
    { this.url = url;
      this.data = new StringBuffer();
    }

  /**
   * Only the value is URL-encoded; the name is appended as given. Adding a=1 and then b="x y"
   * gives the body "a=1&b=x+y".
   */
  public void addField(String name, String value)
    { if (!first)
        data.append('&');
      else
        first = false;
      try
        { data.append(name);
          data.append('=');
          // Every Java platform must support UTF-8, so the empty handler is never reached in
          // practice.
          data.append(URLEncoder.encode(value, "UTF-8"));
        }
      catch(UnsupportedEncodingException uee)
        {
        }
    }

  public void finish()
    { if (!finished)
        data.append('\n');
      finished = true;
    }

  public void post() throws IOException
    { if (!finished)
        finish();
        // Each call opens a new connection and writes the whole body, so calling post again
        // resends the same data.
        URLConnection c = url.openConnection();
        c.setDoOutput(true);
        PrintWriter out = new PrintWriter(c.getOutputStream());
        out.write(data.toString());
        // Closing the writer completes the request body before the reply is requested.
        out.close();
        // The reply is read to the end and discarded. For an HTTP connection, an error status
        // appears here as an IOException.
        BufferedReader reply = new BufferedReader(new InputStreamReader(c.getInputStream()));
        try
          { String line = null;
            while ((line = reply.readLine()) != null)
              ;
          }
        finally
          { reply.close();
          }
    }
}
