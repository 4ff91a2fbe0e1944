/*
 * Joins several signals end to end into one signal whose frames run through each input in turn.
 * Construction checks that every input matches the first in channel count, sample array dimensions
 * and frame rate, then records where each input starts and rebuilds the frame axis, length and
 * file segments of the combined signal. Two inner readers serve callers: one can be placed at any
 * combined frame and zero-fills the out-of-range part of a partly overlapping request, and one
 * only moves forward through the inputs. Each reader keeps a reader on one input at a time and
 * maps combined frames to local ones through signalIndexAt and startIndices.
 */
package app.signal;

import app.util.Extent;
import app.util.TextFormat;

import java.util.Arrays;

public class Concatenation extends AbstractSignal{
  /**
   * Accessor types supported by this class.
   */
  protected static final Class[] accessorClasses = {
    Concatenation.sequentialAccessorClass == null ? (Concatenation.sequentialAccessorClass = loadClass("app.signal.SignalReader3")) : Concatenation.sequentialAccessorClass,
    Concatenation.randomAccessorClass == null ? (Concatenation.randomAccessorClass = loadClass("app.signal.SequentialSignalReader")) : Concatenation.randomAccessorClass
  };
  
  /**
   * Inputs in concatenation order, held in a copy of the caller's array so that later writes to
   * that array's slots do not reach this object.
   */
  protected Signal[] signals;
  /**
   * Combined frame index at which each input begins, parallel to signals; for inputs of lengths
   * 100, 50 and 200 it holds 0, 100 and 150.
   */
  protected long[] startIndices;
  
  public Concatenation(String name, Signal[] signals) throws CloneNotSupportedException{
    // The first input serves as the template descriptor for the superclass; firstSignal runs as an
    // argument before super, so an empty array is rejected before any state is built.
    super(firstSignal(signals), accessorClasses);
    
    setName(name);
    
    initialize(signals);
  }
  
  protected static SignalDescriptor2 firstSignal(Signal[] signals){
	    // Rejecting an empty array here gives a clear message instead of an index error on
	    // signals[0].
	    if(signals.length == 0)
	      throw new IllegalArgumentException("Can't construct the concatenation of zero signals.");
	    
	    return signals[0];
  }
  
  protected void initialize(Signal[] signals) throws CloneNotSupportedException{
    this.signals = (Signal[])signals.clone();
    
    checkCompatibility(this.signals);
    
    // computeStartIndices must run before mergeFileInfo, which shifts each input's file segments
    // by the start indices it fills in.
    long signalLength = computeStartIndices(this.signals);
    // makeFrameAxis copies the frame axis still inherited from the first input, so scale and units
    // carry over and only the sample count and offset change.
    setFrameAxis(makeFrameAxis(signalLength));
    setSignalLength(signalLength);
    
    mergeFileInfo(this.signals);
  }
  
  protected void checkCompatibility(Signal[] signals){
    // Every later input is compared with the first only; with a single input the loop does
    // nothing.
    for(int i = 1; i != signals.length; i++)
      checkCompatible(signals[0], signals[i]);
  }
  
  protected void checkCompatible(Signal s0, Signal s1){
    if(s0.getNumChannels() != s1.getNumChannels())
      throw
        new IllegalArgumentException(
          "Signal " + TextFormat.quote(s0.getName()) + " has " + s0.getNumChannels() +
          " channels, while signal " + TextFormat.quote(s1.getName()) + " has " +
          s1.getNumChannels() + "."
        );
    
    if(!sameDimensions(s0.getSampleArrayDimensions(), s1.getSampleArrayDimensions()))
      throw
        new IllegalArgumentException(
          "Sample array dimensions of signals " + TextFormat.quote(s0.getName()) + " and " +
          TextFormat.quote(s1.getName()) + " do not match."
        );
    
    // Frame rates must be exactly equal as doubles, so two rates that differ only by rounding are
    // rejected.
    if(s0.getFrameRate() != s1.getFrameRate())
      throw
        new IllegalArgumentException(
          "Signal " + TextFormat.quote(s0.getName()) + " has frame rate " + s0.getFrameRate() + " channels, while that of signal " +
          TextFormat.quote(s1.getName()) + " is " + s1.getFrameRate() + "."
        );
  }
  
  protected boolean sameDimensions(int[] dims0, int[] dims1){
    if(dims0.length != dims1.length)
      return false;
    
    for(int i = 0; i != dims0.length; i++)
      if(dims0[i] != dims1[i])
        return false;
    
    return true;
  }
  
  /**
   * Builds start indices as running totals and returns the combined length; lengths 100, 50 and
   * 200 give starts 0, 100 and 150 and a total of 350.
   */
  protected long computeStartIndices(Signal[] signals){
    int nSignals = signals.length;
    startIndices = new long[nSignals];
    
    long startIndex = 0;
    for(int i = 0; i != nSignals; i++){
      Signal signal = signals[i];
      startIndices[i] = startIndex;
      
      long length = signal.getSignalLength();
      // A length of -1 means unknown, and no start index can follow it, so construction fails.
      if(length == -1)
        throw new IllegalArgumentException("Length of signal " + TextFormat.quote(signal.getName()) + " unknown.");
      
      // Every frame of each input must be available; this is what lets getAvailableExtent report
      // the whole combined range.
      if(signal.getAvailableExtent().getLength() != length)
        throw new IllegalArgumentException("Some samples of signal " + TextFormat.quote(signal.getName()) + " not available.");
      
      startIndex += length;
    }
    
    return startIndex;
  }
  
  protected LinearScale makeFrameAxis(long signalLength){
    LinearScale axis = new LinearScale(getFrameAxis());
    axis.setSampleCount(signalLength);
    axis.setOffset(0.0);
    
    return axis;
  }
  
  /**
   * Two passes: the first counts the segments of all inputs to size the result, the second copies
   * them in input order.
   */
  protected void mergeFileInfo(Signal[] signals){
    int nSignals = signals.length;
    FileSegment[][] fileInfo = new FileSegment[nSignals][];
    int nSegments = 0;
    
    //gather existing file info
    for(int i = 0; i != nSignals; i++){
      fileInfo[i] = signals[i].getFileInfo();
      nSegments += fileInfo[i].length;
    }
    
    //construct new regions and merge previous files' segments
    FileSegment[] segments = new FileSegment[nSegments];
    int index = 0;
    
    for(int i = 0; i != nSignals; i++){
      for(int j = 0; j != fileInfo[i].length; j++){
        FileSegment segment = fileInfo[i][j];
        
        Extent extent = segment.getExtent();
        // Empty extents are kept as they are; a non-empty one moves by its input's start, so a
        // segment (0, 50) of an input starting at 100 becomes (100, 50).
        if(!extent.isEmpty()){
          //shift extent so it is relative to the concatenation's start
          long extentStart = extent.getStart();
          long extentLength = extent.getLength();
          extent = new Extent(startIndices[i] + extentStart, extentLength);
        }
        
        // A new FileSegment is built for every segment, empty ones included, so the count matches
        // the first pass.
        segments[index++] = new FileSegment(segment.getFile(), extent);
      }
    }
    
    setFileInfo(segments);
  }
  
  //binary search to find the signal containing the given sample index
  public int signalIndexAt(long sampleIndex){
    // Indices outside the combined range give -1; both readers check the range before calling, so
    // they never receive it.
    if(sampleIndex < 0 || sampleIndex >= getSignalLength())
      return -1;
    
    // Invariant: startIndices[min] is at most sampleIndex, and max is either signals.length or an
    // index whose start lies above sampleIndex.
    int min = 0;
    int max = signals.length;
    
    // Example with starts 0, 100, 150 and index 120: mid 1 moves min to 1, mid 2 has start 150
    // above 120 so max becomes 2, and the result is input 1. When zero-length inputs share a
    // start, the search settles on the last of them, the one that holds the frame.
    while(max != min + 1){
      int midIndex = (min + max) / 2;
      if(sampleIndex >= startIndices[midIndex])
        min = midIndex;
      else
        max = midIndex;
    }
    
    return min;
  }
  
  /**
   * The whole range, since computeStartIndices rejected any input with frames missing.
   */
  public Extent getAvailableExtent(){
    return new Extent(0, getSignalLength());
  }
  
  /**
   * Turns a missing class into an error, so the static initializers and getAccessor need no
   * checked exception handling.
   */
  static Class loadClass(String cname){
	    try{
	      return Class.forName(cname);
	    }
	    catch(ClassNotFoundException cfne){
	      throw new NoClassDefFoundError(cfne.getMessage());
	    }
	  }
  
  /**
   * Dispatch is by class identity: SignalReader3 yields the forward-only reader and
   * SequentialSignalReader the positionable one; each call returns a new, independent reader.
   */
  public SignalAccessor getAccessor(Class cthis){
	    if(!supportsAccessType(cthis))
	      throw new UnsupportedSignalAccessTypeException();
	    
	    if(cthis == (sequentialAccessorClass == null ? (sequentialAccessorClass = loadClass("app.signal.SignalReader3")) : sequentialAccessorClass))
	      return new ConcatSequentialReader();
	    else if(cthis == (randomAccessorClass == null ? (randomAccessorClass = loadClass("app.signal.SequentialSignalReader")) : randomAccessorClass))
	      return new ConcatRandomReader();
	    else
	      throw new UnsupportedSignalAccessTypeException("Access type not supported.");
	  }
  
  /**
   * Filled on first use by the ternaries; neither field has an initializer, so the values stored
   * while accessorClasses is built are kept and later calls reuse them.
   */
  static Class sequentialAccessorClass;
  static Class randomAccessorClass;
  
  /**
   * Reader that can be placed at any combined frame, negative or past the end included; reading
   * does not move its readIndex, so each read starts where setReadIndex last put it.
   */
  private class ConcatRandomReader
      extends SignalDescriptor
      implements SequentialSignalReader{
    public ConcatRandomReader(){
      // Copying the concatenation's descriptor gives this reader the combined length and sample
      // array size that readSamples and zeroFill use.
      super(Concatenation.this);
      
      // No input reader is opened until the first read; signalIndex -1 marks that none is held.
      accessor = null;
      signalIndex = -1;
      readIndex = 0;
      active = true;
    }
    
    public Signal getSignal(){
      return outer;
    }

    public long getReadIndex(){
      checkActive();
      
      return readIndex;
    }

    private void checkActive(){
      if(!active)
        throw new IllegalStateException("Attempt to use inactive signal reader.");
    }
    
    /**
     * No range check: any index is accepted, and readSamples sorts out which frames fall inside
     * the signal.
     */
    public void setReadIndex(long readIndex){
      checkActive();
      
      this.readIndex = readIndex;
    }

    public Extent readSamples(int maxSamples, float[][] buffer, int offset)
        throws SignalAccessException{
      return readSamples(maxSamples, null, buffer, offset);
    }

    public Extent readSamples(
      long readIndex,
      int maxSamples,
      float[][] buffer,
      int offset
    )
        throws SignalAccessException{

      setReadIndex(readIndex);

      return readSamples(maxSamples, buffer, offset);
    }

    public Extent readSamples(
      int maxSamples,
      int[] subsamples,
      float[][] buffer,
      int offset
    )
        throws SignalAccessException{
      //figure out which part of the request lies inside the signal
      long start = readIndex;
      long finish = readIndex + maxSamples;
      long signalLength = getSignalLength();
      // A request with no overlap at all returns an empty Extent and leaves the buffer untouched.
      if(finish <= 0 || start >= signalLength)
        return new Extent();
      
      int missing0 = 0;
      int missing1 = 0;
      
      // Example with length 350: readIndex -10 and maxSamples 30 give missing0 10, missing1 0 and
      // buffered 20; readIndex 340 and maxSamples 30 give missing0 0, missing1 20 and buffered 10.
      if(start < 0)
        missing0 = (int)-start;
      
      if(finish >= signalLength)
        missing1 = (int)(finish - signalLength);
      
      int buffered = maxSamples - missing0 - missing1;
      
      //zero-fill the missing data at the start 
      zeroFill(missing0, buffer, offset);
      
      // Reading starts at the first in-range frame and lands missing0 frames into the buffer,
      // right after the leading zeros.
      readAcrossSignals(readIndex + missing0, buffered, subsamples, buffer, offset + missing0);
      
      //zero-fill the missing data at the end
      zeroFill(missing1, buffer, offset + missing0 + buffered);

      // The Extent covers only the frames taken from inputs, not the zero-filled ones.
      return new Extent(readIndex + missing0, buffered);
    }
    
    private void zeroFill(int missing, float[][] buffer, int offset){
      // Offsets and counts are in frames; each frame takes getSampleArraySize floats per channel,
      // so size 4, offset 3 and missing 2 fill indices 12 to 19 of every channel.
      int missingSamples = missing * getSampleArraySize();
      
      for(int ch = 0; ch != buffer.length; ch++)
        Arrays.fill(buffer[ch], offset * getSampleArraySize(), offset * getSampleArraySize() + missingSamples, 0);
    }
    
    private void readAcrossSignals(
      long readIndex,
      int remaining,
      int[] subsamples,
      float[][] buffer,
      int offset
    )
        throws SignalAccessException{ 
      
      // Each pass reads what the current input still holds; the first pass positions through
      // seekTo, and later ones release the used-up input and open the next one in order.
      int done = 0;
      while(done != remaining){
        //move to next signal if finished with the previous one
        if(done == 0)
          seekTo(readIndex);
        else{
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ignore
          }
          
          signalIndex++;
          accessor = (SequentialSignalReader)outer.signals[signalIndex].getAccessor(randomAccessorClass == null ? (randomAccessorClass = Concatenation.loadClass("app.signal.SequentialSignalReader")) : randomAccessorClass);
        }
        
        // Limits the read to the frames left both in the request and in the current input.
        int maxSamples = (int)Math.min(remaining - done, accessor.getSignalLength() - accessor.getReadIndex());
        
      	Extent extent = 
              (subsamples == null) ?
         (accessor.readSamples(
          maxSamples, 
          buffer,
          offset + done)):
         (accessor.readSamples(
            maxSamples,
            subsamples,
            buffer,
            offset + done));
        
        // Inputs were checked as fully available, so any short read counts as a failure: the input
        // reader is released and the state reset before throwing, so the next read starts fresh
        // through seekTo.
        if(extent.getLength() != maxSamples){
          String signalName = accessor.getSignal().getName(); 
          
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ignore
          }
          
          accessor = null;
          signalIndex = -1;
          
          throw new SignalAccessException("Unexpected read size for signal " + TextFormat.quote(signalName) + ".");
        }
        
        done += extent.getLength();
      }
    }
    
    /**
     * Keeps the open input reader when the frame lies in the same input, so consecutive reads
     * within one input reuse it.
     */
    private void seekTo(long readIndex){
      //drop the current reader if readIndex corresponds to a frame outside the signal
      if(readIndex < 0 || readIndex >= getSignalLength()){
        if(accessor != null && accessor.isActive())
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ignore
          }
        
        accessor = null;
        signalIndex = -1;
        
        return;
      }
      
      //store new active signal reader if readIndex corresponds
      //to a different signal
      int newSignalIndex = outer.signalIndexAt(readIndex);
      // Example: frame 120 falls in input 1, which starts at 100, so that input's reader is set to
      // local frame 20.
      if(newSignalIndex != signalIndex){
        if(accessor != null && accessor.isActive())
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ignore
          }
        
        accessor = (SequentialSignalReader)outer.signals[newSignalIndex].getAccessor(randomAccessorClass == null ? (randomAccessorClass = Concatenation.loadClass("app.signal.SequentialSignalReader")) : randomAccessorClass);
        signalIndex = newSignalIndex;
      }
      
      //reposition the signal reader
      accessor.setReadIndex(readIndex - outer.startIndices[signalIndex]);
    }
    
    public Extent readSamples(
      long readIndex,
      int maxSamples,
      int[] subsamples,
      float[][] buffer,
      int offset
    )
      throws SignalAccessException{
      setReadIndex(readIndex);
      return readSamples(maxSamples, subsamples, buffer, offset);
    }
    
    public boolean isActive(){
      return active;
    }

    /**
     * Releases the input reader if one is open; afterwards getReadIndex and setReadIndex throw
     * IllegalStateException.
     */
    public void deactivate()
        throws InterruptedException{
      if(accessor != null && accessor.isActive())
        accessor.deactivate();
      active = false;
    }
    
    /**
     * Reader on the input being read, or null when none is held.
     */
    private SequentialSignalReader accessor;
    /**
     * Position of that input in outer.signals, or -1 together with a null accessor.
     */
    private int signalIndex;
    /**
     * Combined frame where the next read begins; it may lie outside the signal.
     */
    private long readIndex;
    private boolean active;
    private final Concatenation outer = Concatenation.this;
  }
  
  /**
   * Forward-only reader that opens the first input's reader when constructed and the next input's
   * whenever the current one is used up.
   */
  private class ConcatSequentialReader
      extends SignalDescriptor
      implements SignalReader3{
    public ConcatSequentialReader(){
      super(Concatenation.this);
      
      accessor = (SignalReader3)signals[0].getAccessor(sequentialAccessorClass == null ? (sequentialAccessorClass = Concatenation.loadClass("app.signal.SignalReader3")) : sequentialAccessorClass);
      signalIndex = 0;
      readIndex = 0;
      
      active = true;
    }
    
    public Signal getSignal(){
      return outer;
    }

    public long getReadIndex(){
      checkActive();
      
      return readIndex;
    }
    
    private void checkActive(){
      if(!active)
        throw new IllegalStateException("Attempt to use inactive signal reader.");
    }
    
    /**
     * Moving backwards or below zero throws; a target at or past the end pins readIndex to the
     * length and releases the input reader, so later reads return 0.
     */
    public void setReadIndex(long readIndex){
      checkActive();
      
      if(readIndex < 0)
        throw new IllegalArgumentException("Attempt to set read index of sequential signal reader to negative value.");
      
      if(readIndex < this.readIndex)
        throw new IllegalArgumentException("Attempt to decrement read index of sequential signal reader.");
      
      if(readIndex >= getSignalLength()){
        //lock readIndex
        this.readIndex = getSignalLength();
        
        //deactivate reader
        if(accessor.isActive())
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ultimately ignore
          }
      }
      else{
        int newSignalIndex = outer.signalIndexAt(readIndex);
        // A jump across whole inputs closes the current reader and opens the target input
        // directly, without reading the inputs in between.
        if(newSignalIndex != signalIndex){
          //get new signal reader
          try{
            accessor.deactivate();
          }
          catch(InterruptedException ie){
            //ignore
          }
          
          accessor = (SignalReader3)outer.signals[newSignalIndex].getAccessor(sequentialAccessorClass == null ? (sequentialAccessorClass = Concatenation.loadClass("app.signal.SignalReader3")) : sequentialAccessorClass);
          signalIndex = newSignalIndex;
        }
        
        //seek forward to readIndex
        long skip = readIndex - outer.startIndices[signalIndex] - accessor.getReadIndex();
        accessor.incrementReadIndex(skip);
        
        //store new readIndex
        this.readIndex = readIndex;
      }
    }
    
    public void incrementReadIndex(long skip){
      setReadIndex(readIndex + skip);
    }

    /**
     * Frames between readIndex and the end of the whole concatenation, cast to int.
     */
    public int getNumFramesAvailable(){
      return (int)(getSignalLength() - readIndex);
    }

    public int readSamples(int maxSamples, float[][] buffer, int offset)
        throws InterruptedException{
      return readSamples(maxSamples, null, buffer, offset);
    }

    public int readSamples(
      int maxSamples,
      int[] subsamples,
      float[][] buffer,
      int offset
    )
        throws InterruptedException{
      
      checkActive();
    	
      //return 0 immediately if readIndex is past the end of the signal
      if(readIndex == getSignalLength())
        return 0;
      
      int done = 0;
      while(done != maxSamples){
        // owed is taken before any switch, so the pass that opens the next input asks it for zero
        // frames and the following pass computes that input's real count.
        long owed = accessor.getSignalLength() - accessor.getReadIndex();
            
        //try to start reading next signal if finished with the current one
        if(owed == 0){
          accessor.deactivate();
          
          // Running past the last input ends the loop with fewer than maxSamples frames and leaves
          // signalIndex equal to the number of inputs.
          signalIndex++;
          
          //quit if the end of the signal list has been reached
          if(signalIndex == outer.signals.length)
            break;
            
          accessor = (SignalReader3)outer.signals[signalIndex].getAccessor(sequentialAccessorClass == null ? (sequentialAccessorClass = Concatenation.loadClass("app.signal.SignalReader3")) : sequentialAccessorClass);
        }
        
        int maxFinishSamples = (int)Math.min(owed, maxSamples - done);
        int offsetFinishSample = offset + done;
        
        int finishSamples =
          (subsamples == null) ?
            accessor.readSamples(maxFinishSamples, buffer, offsetFinishSample) :
            accessor.readSamples(maxFinishSamples, subsamples, buffer, offsetFinishSample);
        
        done += finishSamples;
        
        // A short read from an input is reported on standard error and ends the loop; the frames
        // already read are still counted and returned.
        if(finishSamples != maxFinishSamples){
          System.err.println("Unexpected read size for signal " + TextFormat.quote(accessor.getSignal().getName()) + ".");
          
          break;
        }
      }
      
      // readIndex advances by the frames actually delivered, a short read included.
      readIndex += done;
      
      return done;
    }
    
    public boolean isActive(){
      return active;
    }

    public void deactivate()
        throws InterruptedException{
      // The input reader may already be inactive after the end was reached, hence the check.
      if(accessor.isActive())
        accessor.deactivate();
      
      active = false;
    }
    
    /**
     * Reader on the current input; it is never null, though it may be inactive once the end is
     * reached.
     */
    private SignalReader3 accessor;
    /**
     * Position of the current input in outer.signals.
     */
    private int signalIndex;
    private long readIndex;
    private boolean active;
    private final Concatenation outer = Concatenation.this; 
  }
}
