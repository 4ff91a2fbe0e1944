/*
 * On macOS only, attaches a MacAppListener to the platform's application object so it receives its
 * events.
 */
package app.raven;

class MacAppHelper {
    static void install() {
        if (Application.isMacOs()) {
            com.apple.eawt.Application macApp = new com.apple.eawt.Application();

            macApp.addApplicationListener(new MacAppListener());
        }
    }
}
