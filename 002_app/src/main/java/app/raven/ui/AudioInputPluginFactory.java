/*
 * Builds the ordered list of audio-input providers for the running platform. A preference read
 * once decides whether the native provider comes before or after the Java Sound provider on
 * Windows and macOS. Other platforms get Java Sound alone. Each call returns a fresh array of
 * fresh provider instances.
 */
package app.raven.ui;

import app.raven.Application;
import app.raven.config.plugin.AudioInputDeviceProvider;
import app.raven.config.plugin.CoreAudioInputDeviceProvider;
import app.raven.config.plugin.JavaSoundInputDeviceProvider;
import app.raven.config.plugin.WindowsNativeAudioInput;
import app.util.PropertyManager;

public class AudioInputPluginFactory {
    private AudioInputPluginFactory() {}
    
    private static final String nativeKey  = Application.getPrefKey ("audioInput.native");
    /**
     * Defaults to true when the preference is unset; being static final, it is read once at class
     * load, so changing the preference later in the same run has no effect.
     */
    private static final boolean nativeFirst = PropertyManager.getBoolean(nativeKey, true);
    
    public static AudioInputDeviceProvider[] getInputPlugins() {
        AudioInputDeviceProvider[] inputPlugins;
        if (Application.isWindows()) {
            if (nativeFirst) {
                inputPlugins = new AudioInputDeviceProvider[] {
                        new WindowsNativeAudioInput(),
                        new JavaSoundInputDeviceProvider(),
                       };
            } else {
                inputPlugins = new AudioInputDeviceProvider[] {
                        new JavaSoundInputDeviceProvider(),
                        new WindowsNativeAudioInput(),
                       };
            }
        } else if (Application.isMacOs()) {
            if (nativeFirst) {
                inputPlugins = new AudioInputDeviceProvider[] {
                        new CoreAudioInputDeviceProvider(),
                        new JavaSoundInputDeviceProvider(),
                       };
            } else {
                inputPlugins = new AudioInputDeviceProvider[] {
                        new JavaSoundInputDeviceProvider(),
                        new CoreAudioInputDeviceProvider(),
                       };
            }
        } else {
            // Neither platform-native provider applies here, so the array holds one element.
            inputPlugins = new AudioInputDeviceProvider[] {
                    new JavaSoundInputDeviceProvider()
            };
        }
        return inputPlugins;
    }
}
