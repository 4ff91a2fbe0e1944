/*
 * Pairs an audio file with the frames it covers, and finds which segment of an ordered array holds
 * a given frame.
 */
package app.signal;

import app.util.Extent;

import java.io.File;

public class FileSegment {

  public FileSegment(String pathname, Extent extent) {
    file= new File(pathname);
    this.extent= extent;
  }

  public FileSegment(File file, Extent extent) {
    this.file= file;
    this.extent= extent;
  }

  public File getFile() {
    return file;
  }

  public Extent getExtent() {
    return extent;
  }

  public String toString() {
    return file.getName();
  }

  /**
   * Expects the segments sorted by start; the binary search keeps segments[i0] as the last segment
   * whose start is at most the frame. Negative frames, an empty array, frames past the last end
   * and frames in a gap all give null.
   */
  public static FileSegment findSegment(
    FileSegment[] segments,
    long frame) {

    if (frame < 0) {
      return null;
    }

    int n= segments.length;
    if (n == 0) {
      return null;
    }

    Extent lastExtent= segments[n - 1].getExtent();
    if (frame > lastExtent.getEnd()) {
      return null;
    }

    // binary search
    int i0= 0;
    int i1= n;
    while (i1 != i0 + 1) {
      int im= (i0 + i1) / 2;
      long start= segments[im].getExtent().getStart();
      if (frame >= start) {
        i0= im;
      } else {
       i1= im;
      }
    }

    if (frame > segments[i0].getExtent().getEnd()) {
      return null;
    }

    return segments[i0];
  }

  private File file;
  private Extent extent;

}
