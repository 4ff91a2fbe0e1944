/*
 * Defines an AudioFileFormat.Type named "QuickTime" with extension ".mov", plus a shared instance
 * created when the class loads.
 */
package app.raven.ui;

import javax.sound.sampled.AudioFileFormat;

public class QuickTimeFileType extends AudioFileFormat.Type {
  public static QuickTimeFileType instance;

  static {
    instance = new QuickTimeFileType();
  }
  public QuickTimeFileType() { super("QuickTime", ".mov"); }
  public QuickTimeFileType(String name, String extension) { super(name, extension); }
}
