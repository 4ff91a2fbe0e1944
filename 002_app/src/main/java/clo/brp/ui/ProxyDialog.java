/*
 * Edits and applies proxy settings for HTTP and secure connections. Values live in three places
 * kept in step: the text fields, the backing strings returned by the getters, and the stored
 * preferences; applying them means setting JVM proxy system properties and, when updates are
 * disabled and the OS is not macOS, the CDDrive proxy. open rebuilds the shared dialog and applies
 * what preferences hold; OK runs saveSettings, which applies the fields, installs a default
 * Authenticator and stores the values; Cancel restores the fields from the backing strings.
 * setParentFrame must be called before the dialog is built to give it an owner.
 */
package clo.brp.ui;

import app.raven.Application;
import app.raven.Preferences;
import clo.brp.signal.wincd.CDDrive;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ProxyDialog extends BasicDialog {
    private static ProxyDialog instance;

    /**
     * Only dialogs built afterwards, by getInstance or open, use this frame as owner.
     */
    public static void setParentFrame(Frame frame) {
        parentFrame = frame;
    }

    private static Frame parentFrame;

    public static ProxyDialog getInstance() {
        // Built lazily; unlike open, this leaves the backing strings unset and applies nothing.
        if (instance == null) {
            instance = new ProxyDialog();
        }

        return instance;
    }

    private ProxyDialog() {
        super(parentFrame, 33, true, true, null);
        setTitle("Proxy Configuration");

        messagePanel = new JPanel();

        EasyLayoutPanel layoutPanel = new EasyLayoutPanel();

        layoutPanel.endRow();
        layoutPanel.addLabel("HTTP Proxy Server");
        layoutPanel.addComponent(httpHostField);
        layoutPanel.endLabel();

        layoutPanel.addLabel("Port");
        layoutPanel.addComponent(httpPortField);
        layoutPanel.endLabel();
        layoutPanel.endRow();

        layoutPanel.addLabel("Secure Proxy Server");
        layoutPanel.addComponent(secureHostField);
        layoutPanel.endLabel();

        layoutPanel.addLabel("Port");
        layoutPanel.addComponent(securePortField);
        layoutPanel.endLabel();
        layoutPanel.endRow();

        layoutPanel.addLabel("User Name");
        layoutPanel.addComponent(userField);
        layoutPanel.endLabel();
        layoutPanel.endRow();

        layoutPanel.addLabel("Password");
        layoutPanel.addComponent(passwordField);
        layoutPanel.endLabel();

        layoutPanel.relayout();

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // messagePanel starts empty and is filled by setMessage.
        panel.add(messagePanel, BorderLayout.NORTH);
        panel.add(layoutPanel, BorderLayout.CENTER);
        panel.add(new JLabel("  "), BorderLayout.WEST);
        panel.add(new JLabel("  "), BorderLayout.EAST);

        getContentPane().add(panel);
        pack();

        // Retrieve defaults from raven preferences.
        httpHostField.setText(Preferences.get("proxy.server", ""));
        // Unlike open, the port fields default to empty text rather than "80".
        httpPortField.setText(Preferences.get("proxy.portNumber", ""));
        userField.setText(Preferences.get("proxy.user", ""));
        passwordField.setText(Preferences.get("proxy.password", ""));
        secureHostField.setText(Preferences.get("proxy.secureServer", ""));
        securePortField.setText(Preferences.get("proxy.securePortNumber", ""));
    }

    public static void open() {
        // A fresh dialog replaces any earlier instance, so later getInstance calls return this
        // one.
        instance = new ProxyDialog();

        // Retrieve defaults from raven preferences.
        instance.httpHost = Preferences.get("proxy.server", "");
        // Ports default to "80" when nothing is stored, so a stored host with no port is applied
        // on port 80.
        instance.httpPort = Preferences.get("proxy.portNumber", "80");
        instance.user = Preferences.get("proxy.user", "");
        instance.password = Preferences.get("proxy.password", "");
        instance.secureHost = Preferences.get("proxy.secureServer", "");
        instance.securePort = Preferences.get("proxy.securePortNumber", "80");
        instance.httpHostField.setText(instance.httpHost);
        instance.httpPortField.setText(instance.httpPort);
        instance.userField.setText(instance.user);
        instance.passwordField.setText(instance.password);
        instance.secureHostField.setText(instance.secureHost);
        instance.securePortField.setText(instance.securePort);

        boolean httpConfigured = false;
        boolean httpsConfigured = false;

        // Each proxy is applied only when its host is non-empty; the port is not checked here,
        // unlike saveSettings, which needs both.
        if (instance.httpHost.length() > 0) {
            httpConfigured = true;
            applyHttpProxy(
                instance.httpHost,
                instance.httpPort,
                instance.user,
                instance.password);
        }

        if (instance.secureHost.length() > 0) {
            httpsConfigured = true;
            applySecureProxy(
                instance.secureHost,
                instance.securePort,
                instance.user,
                instance.password);
        }

        // Example: only a secure host stored sets http.proxySet to false and https.proxySet and
        // proxySet to true.
        applyProxyFlags(httpConfigured, httpsConfigured);
    }

    /**
     * Splits the message at each newline and puts each piece in its own black label in a
     * one-column grid with a 12-pixel empty border.
     */
    private JPanel buildMessagePanel(String message) {
        List linelist = new ArrayList();

        String str = message;

        // Tracing "a\n\nb" gives three lines, "a", "" and "b"; a trailing newline adds no empty
        // line, since the loop ends once the rest is empty, and an empty message gives no labels.
        while (str.length() > 0) {
            String substr;

            int nli = str.indexOf("\n");
            if (nli == -1) {
                substr = str;
                str = "";
            } else {
                substr = str.substring(0, nli);
                str = str.substring(nli+1);
            }
            linelist.add(substr);
        }

        JLabel[] lines = new JLabel[linelist.size()];
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
        panel.setLayout(new GridLayout(0,1,5,3));
        for (int i = 0; i != lines.length; i++) {
            lines[i] = new JLabel((String)linelist.get(i));
            lines[i].setForeground(Color.BLACK);
            panel.add(lines[i]);
        }

        return panel;
    }

    /**
     * Sets the JVM proxySet flags and, when updates are disabled and the OS is not macOS, tells
     * CDDrive whether to use a proxy, following useHttp only.
     */
    public static void applyProxyFlags(boolean useHttp, boolean useHttps) {
        if (useHttp || useHttps) {
            System.setProperty("http.proxySet", useHttp ? "true" : "false");

            // With only HTTP in use, https.proxySet is left at whatever value it had.
            if (useHttps) {
                System.setProperty("https.proxySet", "true");
            }

            System.setProperty("proxySet", "true");

            if (Application.isUpdatesDisabled() && !Application.isMacOs()) {
                CDDrive.setCDDBUseProxy(useHttp);
            }
        } else {
            System.setProperty("http.proxySet", "false");
            System.setProperty("https.proxySet", "false");
            System.setProperty("proxySet", "false");

            if (Application.isUpdatesDisabled() && !Application.isMacOs()) {
                CDDrive.setCDDBUseProxy(false);
            }
        }
    }

    /**
     * Host and port are always set; user and password only when non-null and non-empty, so earlier
     * values stay in place otherwise.
     */
    public static void applySecureProxy(String host, String port, String user, String password) {
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);

        if (user != null && user.length() > 0) {
            System.setProperty("https.proxyUser", user);
        }

        if (password != null && password.length() > 0) {
            System.setProperty("https.proxyPassword", password);
        }
    }

    /**
     * Same rules as applySecureProxy for the http properties; CDDrive also gets the host and port,
     * but only when the port parses as an integer.
     */
    public static void applyHttpProxy(String host, String port, String user, String password) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);

        if (user != null && user.length() > 0) {
            System.setProperty("http.proxyUser", user);
        }

        if (password != null && password.length() > 0) {
            System.setProperty("http.proxyPassword", password);
        }

        if (Application.isUpdatesDisabled() && !Application.isMacOs() && isPortNumber(port)) {
            CDDrive.setCDDBProxy(host, Integer.parseInt(port));
        }
    }

    /**
     * True for any text Integer.parseInt accepts, such as "8080"; false for "80a" or empty text.
     */
    private static boolean isPortNumber(String port) {
        try {
            Integer.parseInt(port);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Copies the fields into the backing strings, then applies each proxy only when both its host
     * and port are non-empty, clearing the host and port properties of any proxy that is not
     * applied.
     */
    private void saveSettings() {
        httpHost = httpHostField.getText();
        httpPort = httpPortField.getText();
        user = userField.getText();
        // getPassword gives a char array, turned into a String for the properties, the
        // Authenticator and the stored preference.
        password = new String(passwordField.getPassword());
        secureHost = secureHostField.getText();
        securePort = securePortField.getText();

        boolean applyHttp = false;
        boolean applyHttps = false;

        if (secureHost.length() > 0 && securePort.length() > 0) {
            applyHttps = true;
            System.out.println("Setting secure proxy server to " + secureHost);
            System.out.println("Setting secure proxy port number to " + securePort);

            System.setProperty("https.proxyHost", secureHost);
            System.setProperty("https.proxyPort", securePort);
            System.setProperty("https.proxySet", "true");
            System.setProperty("proxySet", "true");
            Preferences.putBoolean("proxy.useSecureProxy", true);
        }

        // Configuration is only valid if both port and host have been set.
        if (httpHost.length() > 0 && httpPort.length() > 0) {
            applyHttp = true;
            System.out.println("Setting HTTP proxy server to " + httpHost);
            System.out.println("Setting HTTP proxy port number to " + httpPort);

            System.setProperty("http.proxyHost", httpHost);
            System.setProperty("http.proxyPort", httpPort);
            System.setProperty("http.proxySet", "true");
            System.setProperty("proxySet", "true");
            Preferences.putBoolean("proxy.useProxy", true);

            // CDDrive is switched on only when the port parses; a non-numeric port still sets the
            // system properties.
            if (Application.isUpdatesDisabled() && !Application.isMacOs() && isPortNumber(httpPort)) {
                CDDrive.setCDDBProxy(httpHost, Integer.parseInt(httpPort));
                CDDrive.setCDDBUseProxy(true);
            }
        }

        // Example: host "proxy" with an empty port counts as not applied, so the http host and
        // port properties are cleared and proxy.useProxy is stored false.
        if (!applyHttp) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            Preferences.putBoolean("proxy.useProxy", false);

            if (Application.isUpdatesDisabled() && !Application.isMacOs()) {
                CDDrive.setCDDBUseProxy(false);
            }
        }

        if (!applyHttps) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            Preferences.putBoolean("proxy.useSecureProxy", false);
        }

        // Credentials are only applied when some proxy is; the user name is set even when empty,
        // while the password is set only when non-empty.
        if (applyHttp || applyHttps) {
            System.setProperty("http.proxyUser", user);
            System.setProperty("https.proxyUser", user);
            Preferences.put("proxy.user", user);

            if (password.length() > 0) {
                System.setProperty("http.proxyPassword", password);
                System.setProperty("https.proxyPassword", password);
            }

            // The authenticator keeps the credentials entered at this moment.
            final String authUser = user;
            final String authPassword = password;
            // Replaces the JVM-wide default Authenticator, so each request for credentials
            // answered through it gets these values.
            Authenticator.setDefault(new Authenticator() {
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(authUser, authPassword.toCharArray());
                }
            });
        }

        // Persist the entered settings.
        Preferences.put("proxy.secureServer", secureHost);
        // Hosts, ports and password are stored on every save, even when no proxy is applied; the
        // user name is stored only in the branch above.
        Preferences.put("proxy.securePortNumber", securePort);
        Preferences.put("proxy.server", httpHost);
        Preferences.put("proxy.portNumber", httpPort);
        Preferences.put("proxy.password", password);
    }

    public void setVisible(boolean visibility) {
        if (visibility) {
            // Reset on each showing, so isConfirmed reports whether OK was pressed during the
            // latest one.
            confirmed = false;
        }

        super.setVisible(visibility);
    }

    public void setMessage(String message) {
        // Replaces the previous message and repacks so the dialog fits the new line count.
        JPanel newPanel = buildMessagePanel(message);
        messagePanel.removeAll();
        messagePanel.add(newPanel);
        pack();
    }

    /**
     * Getters return what open or the last OK stored, not the current field text.
     */
    public String getHttpHost() {
        return httpHost;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public String getSecureHost() {
        return secureHost;
    }

    public String getSecurePort() {
        return securePort;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Column counts set preferred widths only; they do not limit the length of the text.
     */
    private JTextField httpHostField = new JTextField(20);
    private JTextField httpPortField = new JTextField(4);

    private JTextField secureHostField = new JTextField(20);
    private JTextField securePortField = new JTextField(4);

    private JTextField userField = new JTextField(20);
    private JPasswordField passwordField = new JPasswordField(20);

    private JPanel messagePanel;

    protected boolean validateInput() {
        // OK always saves and accepts; no field is checked.
        saveSettings();
        confirmed = true;
        return true;
    }

    protected void onCancel() {
        // Restores the fields from the backing strings, discarding edits since the last open or
        // OK.
        httpPortField.setText(httpPort);
        httpHostField.setText(httpHost);
        passwordField.setText(password);
        securePortField.setText(securePort);
        secureHostField.setText(secureHost);
        userField.setText(user);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * True only after OK during the current showing.
     */
    private boolean confirmed = false;

    private String httpHost;
    private String httpPort;
    private String secureHost;
    private String securePort;
    private String user;
    private String password;
}
