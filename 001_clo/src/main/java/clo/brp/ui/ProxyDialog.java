package clo.brp.ui;

import app.raven.AppState;
import app.raven.Application;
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

/**
 * A dialog that allows the user to specify an HTTP
 * proxy server to be used with HTTP connections.
 */
public class ProxyDialog extends BasicDialog {
    /** Singleton instance. */
    private static ProxyDialog instance;
    /**
     * Must be set before the first getInstance() or loadAndApplySettings() call, because the
     * constructor passes the frame as it is at that moment to the dialog's super constructor.
     */
    private static Frame parentFrame;

    public static void setParentFrame(Frame parent) {
        parentFrame = parent;
    }

    /** Singleton accessor. */
    public static ProxyDialog getInstance() {
        // The dialog is created on first use only; later changes to parentFrame do not affect an
        // existing instance.
        if (instance == null)
            instance = new ProxyDialog();

        return instance;
    }

    /** JTextfields for editing. */
    private JTextField httpServerField = new JTextField(20);
    private JTextField httpPortField = new JTextField(4);
    private JTextField secureServerField = new JTextField(20);
    private JTextField securePortField = new JTextField(4);
    private JTextField userNameField = new JTextField(20);
    private JPasswordField passwordField = new JPasswordField(20);
    private JPanel messagePanel;

    /** True if user confirmed the dialog. */
    private boolean confirmed = false;

    /** Current user settings. */
    private String httpServer, httpPort;
    private String secureServer, securePort;
    private String userName;
    private String password;

    /**
     * The sole constructor.
     */
    private ProxyDialog() {
        super(parentFrame,
                33,
                true,
                true,
                null);
        setTitle("Proxy Configuration");
        messagePanel = new JPanel();

        // Lay out the fields with an EasyLayoutPanel.
        EasyLayoutPanel panel = new EasyLayoutPanel();
        panel.beginRow();
        panel.addLabel("HTTP Proxy Server");
        panel.addField(httpServerField);
        panel.endCell();
        panel.addLabel("Port");
        panel.addField(httpPortField);
        panel.endCell();

        panel.beginRow();
        panel.addLabel("Secure Proxy Server");
        panel.addField(secureServerField);
        panel.endCell();
        panel.addLabel("Port");
        panel.addField(securePortField);
        panel.endCell();

        panel.beginRow();
        panel.addLabel("User Name");
        panel.addField(userNameField);
        panel.endCell();

        panel.beginRow();
        panel.addLabel("Password");
        panel.addField(passwordField);
        panel.endCell();
        panel.finishLayout();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(messagePanel, BorderLayout.NORTH);
        mainPanel.add(panel, BorderLayout.CENTER);
        mainPanel.add(new JLabel("  "), BorderLayout.WEST);
        mainPanel.add(new JLabel("  "), BorderLayout.EAST);
        getContentPane().add(mainPanel);
        pack();

        // Initialize from persistent state.
        httpServerField.setText(AppState.getString("proxy.server", ""));
        httpPortField.setText(AppState.getString("proxy.portNumber", ""));
        userNameField.setText(AppState.getString("proxy.user", ""));
        passwordField.setText(AppState.getString("proxy.password", ""));
        secureServerField.setText(AppState.getString("proxy.secureServer", ""));
        securePortField.setText(AppState.getString("proxy.securePortNumber", ""));
    }

    /**
     * Load the saved proxy settings and apply them.
     */
    public static void loadAndApplySettings() {
        // Always replaces any existing instance, so a dialog obtained earlier from getInstance()
        // is no longer the one that getInstance() returns.
        instance = new ProxyDialog();

        instance.httpServer = AppState.getString("proxy.server", "");
        instance.httpPort = AppState.getString("proxy.portNumber", "80");
        instance.userName = AppState.getString("proxy.user", "");
        instance.password = AppState.getString("proxy.password", "");
        instance.secureServer = AppState.getString("proxy.secureServer", "");
        instance.securePort = AppState.getString("proxy.securePortNumber", "80");

        instance.httpServerField.setText(instance.httpServer);
        instance.httpPortField.setText(instance.httpPort);
        instance.userNameField.setText(instance.userName);
        instance.passwordField.setText(instance.password);
        instance.secureServerField.setText(instance.secureServer);
        instance.securePortField.setText(instance.securePort);

        boolean useHttp = false;
        boolean useSecure = false;

        // The HTTP proxy is applied only when its server and port are non-empty, as in
        // saveSettings(); the secure proxy is applied whenever its server is non-empty.
        if (instance.httpServer.length() > 0 && instance.httpPort.length() > 0) {
            useHttp = true;
            setHttpProxy(instance.httpServer,
                    instance.httpPort,
                    instance.userName,
                    instance.password);
        }

        if (instance.secureServer.length() > 0) {
            useSecure = true;
            setSecureProxy(instance.secureServer,
                    instance.securePort,
                    instance.userName,
                    instance.password);
        }

        // https.proxySet is turned on whenever a secure server was applied above, even with no
        // HTTP server.
        applyProxyEnabled(useHttp, useSecure);
    }

    /**
     * Create a panel to put at the top of the dialog
     * for displaying a prompting message.
     * @param message The message to display; can contain newlines.
     * @return A panel with an appropriate message.
     */
    private JPanel createMessagePanel(String message) {
        List messageList = new ArrayList();

        // Splits on "\n", so "a\n\nb" gives three labels "a", "" and "b". A trailing newline adds
        // no empty label, and an empty message gives a panel with no labels.
        while (message.length() > 0) {
            String s;
            int loc = message.indexOf("\n");
            if (loc == -1) {
                s = message;
                message = "";
            } else {
                s = message.substring(0, loc);
                message = message.substring(loc + 1);
            }

            messageList.add(s);
        }

        JLabel[] labels = new JLabel[messageList.size()];
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // Zero rows with one column gives one row per line, however many lines there are.
        panel.setLayout(new GridLayout(0, 1, 5, 3));
        for (int i = 0; i != labels.length; ++i) {
            labels[i] = new JLabel((String)messageList.get(i));
            labels[i].setForeground(Color.BLACK);
            panel.add(labels[i]);
        }

        return panel;
    }

    /**
     * Turn the HTTP and secure proxies on or off,
     * including the proxy used for CDDB lookups.
     */
    public static void applyProxyEnabled(boolean useHttpProxy, boolean useSecureProxy) {
        if (useHttpProxy || useSecureProxy) {
            System.setProperty("http.proxySet", useHttpProxy ? "true" : "false");
            if (useSecureProxy)
                System.setProperty("https.proxySet", "true");
            System.setProperty("proxySet", "true");

            // Use the CDDB proxy only with an HTTP proxy, where CD access is available.
            if (Application.isWindows() && !Application.isCDSupportDisabled() && !Application.isBackgroundMode()) {
                CDDrive.setCDDBUseProxy(useHttpProxy);
            }
        } else {
            // Disable all proxies.
            System.setProperty("http.proxySet", "false");
            System.setProperty("https.proxySet", "false");
            System.setProperty("proxySet", "false");

            // Turn off the CDDB proxy where CD access is available.
            if (Application.isWindows() && !Application.isCDSupportDisabled() && !Application.isBackgroundMode()) {
                CDDrive.setCDDBUseProxy(false);
            }
        }
    }

    public static void setSecureProxy(
            String hostname,
            String port,
            String user,
            String password)
    {
        System.setProperty("https.proxyHost", hostname);
        System.setProperty("https.proxyPort", port);
        // An empty user or password leaves any value already in the system property unchanged.
        if (user != null && user.length() > 0)
            System.setProperty("https.proxyUser", user);
        if (password != null && password.length() > 0)
            System.setProperty("https.proxyPassword", password);
    }

    /**
     * Set the HTTP proxy that Java will use for HTTP
     * network connections.  Hostname is the fully
     * qualified domain name of the proxy and port is
     * the port number as a string.  If not empty, the
     * user name and password are also set for use by
     * the proxy.
     */
    public static void setHttpProxy(
            String hostname,
            String port,
            String user,
            String password)
    {
        System.setProperty("http.proxyHost", hostname);
        System.setProperty("http.proxyPort", port);
        if (user != null && user.length() > 0)
            System.setProperty("http.proxyUser", user);
        if (password != null && password.length() > 0)
            System.setProperty("http.proxyPassword", password);

        // Pass the http proxy information on to CDDB lookups.
        if (Application.isWindows() && !Application.isCDSupportDisabled())
            CDDrive.setCDDBProxy(hostname, Integer.parseInt(port));
    }

    /**
     * Save the current settings as the default.
     * Parses values from the editing fields.
     */
    private void saveSettings() {
        httpServer = httpServerField.getText();
        httpPort = httpPortField.getText();
        userName = userNameField.getText();
        password = new String(passwordField.getPassword());
        secureServer = secureServerField.getText();
        securePort = securePortField.getText();

        boolean useHttp = false;
        boolean useSecure = false;

        // Both server and port must be non-empty. Otherwise nothing is set for this proxy here; if
        // neither proxy is set, all proxies are turned off below. "proxy.useSecureProxy" is never
        // written as false.
        if (secureServer.length() > 0 && securePort.length() > 0) {
            useSecure = true;
            System.out.println("Setting secure proxy server to " + secureServer);
            System.out.println("Setting secure proxy port number to " + securePort);
            System.setProperty("https.proxyHost", secureServer);
            System.setProperty("https.proxyPort", securePort);
            System.setProperty("https.proxySet", "true");
            System.setProperty("proxySet", "true");
            AppState.putBoolean("proxy.useSecureProxy", true);
        }

        if (httpServer.length() > 0 && httpPort.length() > 0)
        {
            useHttp = true;
            System.out.println("Setting HTTP proxy server to " + httpServer);
            System.out.println("Setting HTTP proxy port number to " + httpPort);
            System.setProperty("http.proxyHost", httpServer);
            System.setProperty("http.proxyPort", httpPort);

            // Using this proxy selects it by default.
            System.setProperty("http.proxySet", "true");
            System.setProperty("proxySet", "true");
            AppState.putBoolean("proxy.useProxy", true);

            // Pass the http proxy information on to CDDB lookups.
            if (Application.isWindows() && !Application.isCDSupportDisabled()) {
                // A non-numeric port throws NumberFormatException here, before the credentials and
                // the AppState values below are stored. In that case onOk() does not set
                // confirmed.
                CDDrive.setCDDBProxy(httpServer, Integer.parseInt(httpPort));
                CDDrive.setCDDBUseProxy(true);
            }
        }

        if (useHttp || useSecure) {
            // The user properties are set even when userName is empty, unlike setHttpProxy(),
            // which skips an empty user. The password properties are only set when the password is
            // non-empty.
            System.setProperty("http.proxyUser", userName);
            System.setProperty("https.proxyUser", userName);
            // "proxy.user" is only saved when a proxy is in use, while the server, port and
            // password keys below are always saved.
            AppState.putObject("proxy.user", userName);

            if (password.length() > 0) {
                System.setProperty("http.proxyPassword", password);
                System.setProperty("https.proxyPassword", password);
            }

            // The authenticator keeps the credentials entered now.
            final String authUser = userName;
            final String authPassword = password;
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(authUser, authPassword.toCharArray());
                }
            });
        } else {
            applyProxyEnabled(false, false);
            Authenticator.setDefault(null);
        }

        // Saved whether or not a proxy was applied, so clearing a field also clears the stored
        // value.
        AppState.putObject("proxy.secureServer", secureServer);
        AppState.putObject("proxy.securePortNumber", securePort);
        AppState.putObject("proxy.server", httpServer);
        AppState.putObject("proxy.portNumber", httpPort);
        AppState.putObject("proxy.password", password);
    }

    /**
     * When making visible, reset the confirmed flag.
     * @param visible True if dialog is to be visible.
     */
    public void setVisible(boolean visible) {
        // Resetting on show makes isConfirmed() describe only the current showing.
        if (visible)
            confirmed = false;
        super.setVisible(visible);
    }

    /**
     * Show a message in the message area at the top of the dialog.
     * @param message The message to display; can contain newlines.
     */
    public void setMessage(String message) {
        JPanel panel = createMessagePanel(message);
        // Replaces any previous message; pack() then resizes the dialog to fit the new lines.
        messagePanel.removeAll();
        messagePanel.add(panel);
        pack();
    }

    /**
     * The getters return null until saveSettings() or loadAndApplySettings() has run on this
     * instance.
     */
    public String getHttpServer() {
        return httpServer;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public String getSecureServer() {
        return secureServer;
    }

    public String getSecurePort() {
        return securePort;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * When user commits the dialog changes,
     * save the settings to persistent state.
     * @return True if ok.
     */
    protected boolean onOk() {
        // If saveSettings() throws, confirmed stays false.
        saveSettings();
        confirmed = true;
        return true;
    }

    /**
     * Restore dialog fields to last confirmed state.
     */
    protected void restoreFields() {
        // Restores from the values of the last saveSettings() or loadAndApplySettings(), not from
        // AppState.
        httpPortField.setText(httpPort);
        httpServerField.setText(httpServer);
        passwordField.setText(password);
        securePortField.setText(securePort);
        secureServerField.setText(secureServer);
        userNameField.setText(userName);
    }

    /**
     * True if dialog was closed by user
     * pressing the OK button.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
