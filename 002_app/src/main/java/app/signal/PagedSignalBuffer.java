package app.signal;

import app.error.ErrorReporter;
import app.util.Extent;

/** Paged signal buffer.
    Holds one page of a source signal of known length. The page can be moved
    along the source signal; it is never circular. */
public class PagedSignalBuffer extends SignalBuffer {

  // *** Static methods.

  private static int computePageLength(
      Signal source, int pageLength) {

    // A length of -1 means the length is unknown, and paging needs a known end.
    long sourceSignalLength = source.getSignalLength();
    if (sourceSignalLength == -1)
      throw new IllegalArgumentException(
          "Signal must have known length.");

    // A page never exceeds the source. For example, a 500-frame source with pageLength 1000 gives
    // a page of 500.
    return sourceSignalLength < pageLength
        ? (int) sourceSignalLength : pageLength;
  }


  // *** Member data.

  /** Paged source signal. */
  private Signal signal;

  // *** Setup.

  /** Create a paged signal buffer.
      @param name signal name
      @param source source signal
      @param pageLength page length in samples
      @throws NullPointerException <CODE>source</CODE> is <CODE>null</CODE>
      @throws IllegalArgumentException the source signal length is unknown */
  public PagedSignalBuffer(
      String name, Signal source, int pageLength) {

    // The page length is computed in a static method because it has to be known before super runs.
    super(name, source, computePageLength(source, pageLength));
    this.signal = source;

    // The first load always reads the whole page, since there is no earlier data to reuse.
    loadPageAt(0, false);
  }


  // *** Page access.

  public Signal getSignal() {
    return signal;
  }

  /** Create a signal for the currently loaded page of this buffer. */
  public Signal createPage() {
    return new TrimmedSignal(
        signal.getName() + " page", this,
        new Extent(getPageStart(), getLoadedLength()));
  }


  // *** PagedSignalBuffer methods.

  /** Seek to specified paged signal frame.
      Data of the current page that overlaps the new page is reused.
      @param pageStart start of new page */
  public void seekTo(long pageStart) {
    loadPageAt(pageStart, true);
  }

  /** Load the page starting at <CODE>pageStart</CODE>.
      This method clamps the requested <CODE>pageStart</CODE> to be
      nonnegative and such that the page doesn't extend past the end of the
      source signal.
      @param pageStart start of page to load
      @param shiftPage reuse previously-cached data */
  private void loadPageAt(long pageStart, boolean shiftPage) {

    // Clamp requested page start so last frame of page isn't past end of
    // the source signal.
    pageStart = clampStart(pageStart);

    // If the new extent is the same as the existing one, can avoid a reload.
    if (shiftPage && pageStart == this.pageStart)
      return;

    Extent newStacked = getAvailableExtent();
    Extent newRegion = new Extent(pageStart, pageLength);
    Extent overlap = newStacked.intersect(newRegion);

    // Reuse data of the current page where the pages overlap.
    if (shiftPage && !overlap.isEmpty()) {
      // Shift, read in missing data.

      // Copy data at intersection to new page.
      int from = (int) (overlap.getStart()-newStacked.getStart());
      // For example, moving from old page 100 to 199 to new start 150 gives from 50, to 0 and a
      // length of 50; the missing frames 200 to 249 are read at buffer index 50.
      int to = (int) (overlap.getStart()-newRegion.getStart());
      int overlapLen = (int) overlap.getLength();
      int arraySize = getSampleArraySize();
      int f = from*arraySize;
      int t = to*arraySize;
      int l = overlapLen*arraySize;
      // System.arraycopy copies correctly even when source and target ranges overlap within the
      // same array.
      for (int i = 0; i != getNumChannels(); i++)
        System.arraycopy(samples[i], f, samples[i], t, l);


      // Read the part of the new page not covered by the old one.
      Extent source = computeNewRegion(newStacked, newRegion);
      readPage((int) source.getLength(), source.getStart(),
          (int) (source.getStart()-newRegion.getStart()));


    } else {

      // Read entire page.
      readPage(pageLength, pageStart, 0);
    }


    // Update member data.
    this.pageStart = pageStart;
    // After every load the buffer holds a full page.
    loadedLength = pageLength;

    // Notify listeners of the change.
    events.fireSignalChanged();
  }

  /** Clamp a page start to the source signal.
      @return the clamped page start. */
  private long clampStart(long newStart) {

    long sourceSignalLength = signal.getSignalLength();

    // For example, a length of 1000 with page 200 and request 900 clamps to 800. The result cannot
    // go negative because the page is never longer than the source.
    if (newStart < 0)
      newStart = 0;
    else if (newStart + pageLength > sourceSignalLength)
      newStart = sourceSignalLength - pageLength;

    return newStart;
  }

  /** Compute the part of the new region that must be read from the source.
      @param newStacked currently loaded region
      @param newRegion new region
      @return the portion of <CODE>newRegion</CODE> to read from the
        source */
  private Extent computeNewRegion(
      Extent newStacked, Extent newRegion) {

    if (!newRegion.overlaps(newStacked)) {
      // No overlap: the whole new region must be read.
      return newRegion;
    }

    // Check if the new region is at the head or tail of the read buffer.
    long padding = newRegion.getStart()-newStacked.getStart();

    // A positive padding means the page moved forward: the missing frames follow the old last
    // frame, and their count equals the shift.
    if (padding > 0) {

      // New overlaps old at tail.
      return new Extent(newStacked.getEnd()+1, (int) padding);

    } else {

      // New overlaps old at head.
      return new Extent(newRegion.getStart(), (int) -padding);
    }
  }

  /** Read the specified region of data in to the target output buffer.
      @param readLen length of data to read from source
      @param readIndex read index in source
      @param writeIndex write index in buffer (which may be different than
                        <CODE>readIndex</CODE>) */
  private void readPage(
      int readLen, long readIndex, int writeIndex) {

    // Each load uses a new sequential reader, which is deactivated after the read.
    SignalReader3 reader =
        (SignalReader3)
        signal.getAccessor(SignalReader3.class);
    reader.setReadIndex(readIndex);
    try {
      reader.readSamples(readLen, samples, writeIndex);
      reader.deactivate();
    } catch (InterruptedException e) {
      ErrorReporter.throwInternalError("Unexpected interrupt.");
    }
  }

  public long getPageStart() {
    return pageStart;
  }

  public void setCircular(
      boolean isCircular) {

    // Only false is accepted, and it changes nothing.
    if (isCircular)
      throw new IllegalArgumentException(
          "A paged signal buffer cannot be circular.");
  }

  protected boolean isCircular() {
    return false;
  }

}
