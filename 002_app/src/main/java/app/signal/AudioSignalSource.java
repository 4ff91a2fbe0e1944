package app.signal;

import app.thread.Checkpoint;
import app.util.UnitType;

import audio.media.DecoderFactory;
import audio.media.PcmCodec;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;

/**
 * Threaded source that decodes an AudioInputStream block by block and writes each block to its
 * single "Output" handle.
 */
public class AudioSignalSource extends ThreadedSignal{
	
	/**
	 * signal descriptor of source audio signal
	 */
	private SignalDescriptor block;
	
	/**
	 * signal handle for output, containing signal to write
	 */
	private ProcessorHandle output;
	
	/**
	 * amount of frames in audio signal
	 */
	private long frameCount;
	
	/**
	 * audio input stream of video file audio
	 */
	private AudioInputStream audioStream;
	
	/**
	 * number of frames written during a read
     */
	private long framesWritten;
	
	/**
	 * sample size passed to the decoder factory
     */
	private int sampleSize;
	
	static Class accessorClass;
	
	/**
	 * constructor
	 * @param name name of signal
	 * @param audioStream stream to read audio from
	 * @param sampleSize sample size (not stored)
	 */
	public AudioSignalSource(String name, AudioInputStream audioStream, int sampleSize) {
		super(
			name,		//name
			new String[0], //no inputs
			new String[]{"Output"} //single output named "Output"
		);
		this.audioStream = audioStream;
		// javax.sound reports AudioSystem.NOT_SPECIFIED (-1) here for streams of unknown length,
		// and this value becomes both the descriptor's frame count and the time axis sample count.
		this.frameCount = audioStream.getFrameLength();
				
		//create frame axis
		LinearScale axis = createTimeAxis();
				
		//create amp axis
		LinearScale amplitude = createAmplitudeAxis();
		
		block = new SignalDescriptor(
			"", //descriptor doesn't have its own name
			1,			//1 audio channel
			new int[0],		//no sample array dimensions
			this.frameCount,	//number of frames depends on file contents
			axis,			//all audio signals have a frame axis, this is it
			new SignalAxis[0],	//audio signals have no other axes
			amplitude			//all audio signals have an amplitude axis, this is it
		);
		
		block.setName("Video Audio Signal");
		

		output = (ProcessorHandle)lookupTable("Output");
	}
	
	/**
	 * action to perform when generating an audio signal
	 * @param cp checkpoint used to control the scheduling of this signal source's threaded operations
     */
	@Override
    public void schedule(Checkpoint cp){

        // The accessor class is looked up by name once and cached in the static field; if it
        // cannot be found, loadClass throws NoClassDefFoundError.
        SampleReader accessor = (SampleReader) output.getOutput().getAccessor(accessorClass == null ? (accessorClass = loadClass("app.signal.SampleReader")) : accessorClass);
        
        float[][] block_internal; //block for reading audio to
        int blockFrames; //number of frames per audio block
        
        // a tenth of a second of frames per block, at least 100
        blockFrames = (int) Math.round(audioStream.getFormat().getFrameRate() * .1);
        if (blockFrames < 100)
        	blockFrames = 100;
        
		PcmCodec decoder; //converts the source encoding into float samples
		decoder = DecoderFactory.create(audioStream.getFormat(), sampleSize);
        
        // There is one row per decoder channel, so the buffer follows the decoder's channel count
        // rather than the single channel declared in the descriptor.
        block_internal = new float[decoder.getChannels()][blockFrames];
        
    	long remaining;
    	int toRead;
    	
        try{
        	remaining = audioStream.getFrameLength();
        	// The last pass reads only the remainder; for example, 10000 frames at 4410 per block
        	// are read as 4410, 4410 and 1180.
        	while(remaining != 0){
        		//pause signal if an attempt to suspend its target thread is detected
        		cp.check();

                //compute the # of frames to read in this block
        		toRead = (int)Math.min(remaining, blockFrames);
            	
            	//readin the data
        		decoder.readSamples(audioStream, toRead, block_internal, 0);
            	accessor.readSamples2(toRead, block_internal, 0);
            	framesWritten += toRead;

            	//update the number of remaining frames
            	remaining -= toRead;
            }
        	
        	// The stream is closed in the finally block below, on every path.
        }
        catch(InterruptedException ie){
        	Thread.currentThread().interrupt();
        }
        catch(IOException ioe){
        	throw new RuntimeException(ioe);
        }
        finally{
        	try{
        		audioStream.close();
        	}
        	catch(IOException ioe){}
        }
    }

	/**
	 * sets up the output signal
	 */
	@Override
    public void onInitialize() {
		// The output descriptor must be set here, before onStart resets the output and schedule
		// asks it for an accessor.
		int blockSize = BlockSizes.getLongFrameCount(block);
		output.setOutput(block, blockSize);
    }


	/**
	 * resets the output and the count of frames written
	 */
	@Override
	public void onStart() {        
        //update the output signal data
        output.reset();
        
        // The counter restarts on every start; schedule adds each block's frame count to it.
        framesWritten = 0;
    }

	@Override
	public void onStop() {
    }

    /**
     * create frame axis for audioStream
     * @return LinearScale
     */
    private LinearScale createTimeAxis(){
    	//create frame axis
		LinearScale axis = new LinearScale("Time");
		axis.setUnits(UnitType.SECOND);
		axis.setSampleCount(frameCount);
		// The scale is seconds per frame; at 44100 Hz that is 1/44100, about 22.7 microseconds.
		axis.setScale(1.0/audioStream.getFormat().getFrameRate());
		axis.setOffset(0.0);
		
		return axis;
    }

    /**
     * create amplitude axis for audioStream
     * @return LinearScale
     */
    private LinearScale createAmplitudeAxis(){
    	//create amplitude axis
		LinearScale amplitude = new LinearScale("Amplitude");
		// The bounds come from the stream's own format, so the axis covers that encoding's raw
		// sample range.
		amplitude.setLowerBound(AudioFiles.getMinSampleValue(audioStream.getFormat()));
		amplitude.setUpperBound(AudioFiles.getMaxSampleValue(audioStream.getFormat()));

		return amplitude;
    }
    
    /**
     * Loads class of given name, throwing an error if not found.
     * @param className name of class to load
     * @return class with that name
     * @throws NoClassDefFoundError class of given name not found
     */
    static Class loadClass(String className){
	try{
	    return Class.forName(className);
	}catch(ClassNotFoundException cfne){
	    // The checked exception is turned into an Error so that callers, including the inline
	    // lookups in field expressions, need no throws clause.
	    throw new NoClassDefFoundError(cfne.getMessage());
	}
    }
}
