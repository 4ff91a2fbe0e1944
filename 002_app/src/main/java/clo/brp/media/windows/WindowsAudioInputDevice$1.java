/*
 * An empty package-private class with no fields, methods or declared constructors.
 */
package clo.brp.media.windows;

class WindowsAudioInputDevice$1 {
}
