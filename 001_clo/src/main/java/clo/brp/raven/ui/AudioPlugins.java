/*
 * Builds the ordered list of audio input device sources for the current operating system. Windows
 * gets both its native source and the Java Sound source, and macOS gets the CoreAudio source when
 * it loads. Any other system gets only Java Sound. A stored preference decides whether the native
 * source comes first. That preference is read once, when the class loads.
 */
package clo.brp.raven.ui;

import app.raven.Application;
import app.raven.config.plugin.CoreAudioInputDeviceType;
import app.raven.config.plugin.DeviceSource;
import app.raven.config.plugin.JavaSoundInputDeviceType;
import app.raven.config.plugin.WindowsInputDeviceType;
import audio.util.PreferenceUtil;

public class AudioPlugins {
  private AudioPlugins() {
  }

  private static final String audioInputNativeKey = Application.prefixKey("audioInput.native");
  /**
   * Read only once, during class initialization, so changing the preference later has no effect
   * until the class is loaded again. Defaults to true, which puts the native source ahead of Java
   * Sound.
   */
  private static final boolean coreAudioFirst = PreferenceUtil.getBoolean(audioInputNativeKey, true);

  /**
   * Returns a new array on each call, and every entry is a fresh instance. Java Sound is included
   * on every platform, so the array always has at least one element.
   */
  public static DeviceSource[] getPlugins() {
    DeviceSource[] plugins;
    if (Application.isWindows()) {
      if (coreAudioFirst) {
        plugins = new DeviceSource[]{new WindowsInputDeviceType(), new JavaSoundInputDeviceType()};
      } else {
        plugins = new DeviceSource[]{new JavaSoundInputDeviceType(), new WindowsInputDeviceType()};
      }
    } else if (Application.isMacOs()) {
      CoreAudioInputDeviceType tmpCoreAudioDevice = null;
      // Construction can fail when the native classes or library cannot be loaded. Both errors are
      // caught and printed, which leaves tmpCoreAudioDevice null so that the code below falls back
      // to Java Sound alone.
      try {
        tmpCoreAudioDevice = new CoreAudioInputDeviceType();
      } catch (NoClassDefFoundError e) {
        System.out.println("Raven cannot load all classes to support CoreAudio devices so they will not be supported.  " + e.getMessage());
        e.printStackTrace();
      } catch (UnsatisfiedLinkError e) {
        System.out.println(e.getMessage());
        e.printStackTrace();
      }
      if (tmpCoreAudioDevice != null) {
        if (coreAudioFirst) {
          plugins = new DeviceSource[]{tmpCoreAudioDevice, new JavaSoundInputDeviceType()};
        } else {
          plugins = new DeviceSource[]{new JavaSoundInputDeviceType(), tmpCoreAudioDevice};
        }
      } else {
        plugins = new DeviceSource[]{new JavaSoundInputDeviceType()};
      }
    } else {
      plugins = new DeviceSource[]{new JavaSoundInputDeviceType()};
    }
    return plugins;
  }
}
