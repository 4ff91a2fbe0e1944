package app.signal;

import app.thread.Checkpoint;
import app.util.TextFormat;

/**
 * Input samples are passed through unchanged; only the output descriptor's frame rate is scaled by
 * rateRatio.
 */
public class FrameRateCorrector extends ThreadedSignal{

	/**
	 * double describing rate change applied to input to get output
	 */
	private double rateRatio;

	/**
	 * integer describing the number of frames per block
	 */
	private int framesPerBlock;

	/**
	 * integer number of channels
	 */
	private int channelCount;

	/**
	 * sample array size of input signal
	 */
	private int sampleArraySize;

	/**
	 * buffer used to store samples across input output accesses
	 */
	private float[][] buffer;

	/**
	 * input to this processor
	 */
	private ProcessorInput input;

	/**
	 * part of ProcessorHandle which has signal written to it
	 */
	private ProcessorHandle output;

	/**
	 * signal reader used to read from source
	 */
	private SignalReader3 readAccessor;

	/**
	 * signal accessor used to write to output
	 */
	private SampleReader writeAccessor;

	static Class readAccessorClass;
	static Class writeAccessorClass;

	/**
	 * constructor
	 * @param name name of signal
	 * @param rateRatio factor applied to the input frame rate
	 */
	public FrameRateCorrector(String name, double rateRatio){
		super(
				name,		//name
				new String[]{"Input"}, //input named "Input"
				new String[]{"Output"} //single output named "Output"
			 );

		// Example: a ratio of 1.001 applied to a 48000 Hz input declares a 48048 Hz output.
		this.rateRatio = rateRatio;

		input = (ProcessorInput)findFilter("Input");
		output = (ProcessorHandle)lookupTable("Output");
	}

	@Override
	public void onInitialize() {
		SignalDescriptor2 rateInput = input.getSignal();

		//get signal data
		channelCount = rateInput.getNumChannels();
		sampleArraySize = rateInput.getSampleArraySize();
		framesPerBlock = BlockSizes.getShortFrameCount(rateInput);

		// Each channel row holds one whole block of sample arrays; for example, 1024 frames of
		// 3-sample arrays need 3072 floats.
		buffer = new float[channelCount][framesPerBlock * sampleArraySize];

		SignalDescriptor block = new SignalDescriptor(rateInput);

		//set the name properly
		block.setName("frame-rate-corrected " + rateInput.getName());

		//set sample rate
		block.setFrameRate(rateInput.getFrameRate() * rateRatio);

		//pass the block to the processor handle
		int blockSize = BlockSizes.getLongFrameCount(block);
		output.setOutput(block, blockSize);
	}

	@Override
	public void onStart() {
		// Accessors are fetched on every start, after onInitialize has given the output its
		// descriptor; the output is reset before its write accessor is requested.
		readAccessor = (SignalReader3)(input.getSignal().getAccessor(readAccessorClass == null ? (readAccessorClass = loadClass("app.signal.SignalReader3")) : readAccessorClass));
		output.reset();

		writeAccessor = (SampleReader)output.getOutput().getAccessor(writeAccessorClass == null ? (writeAccessorClass = loadClass("app.signal.SampleReader")) : writeAccessorClass);
	}

	@Override
	public void schedule(Checkpoint cp) {
		int frameRead = 0;

		try{
			readAccessor.getReadIndex();

			while(true){
				//Pause signal if an attempt to suspend its target thread is detected.
				cp.check();

				// A read of zero frames marks the end of the input and ends the loop; shorter
				// reads are forwarded using their actual count.
				frameRead = readAccessor.readSamples(framesPerBlock, buffer, 0);
				if (frameRead != 0){
					writeAccessor.readSamples2(frameRead, buffer, 0);
				}
				else{
					break;
				}
			}
		}
		catch(InterruptedException ie){
		}
		finally{
			// Both accessors are deactivated whether the loop ended normally or through an
			// interrupt. If deactivating the read accessor is interrupted, the write accessor is
			// still deactivated, and the interrupt is only logged.
			try{
				try{
					readAccessor.deactivate();
				}
				finally{
					writeAccessor.deactivate();
				}
			}
			catch(InterruptedException ie){
				System.err.println("FrameRateCorrector " + TextFormat.quote(getName()) +
						" interrupted while deactivating its signal accessors.");
				ie.printStackTrace();
			}
		}
	}

	/**
	 * does nothing when stopped
	 */
	@Override
	public void onStop(){
	}

	/**
	 * Loads class of given name, throwing an error if not found.
	 * @param className name of class to load
	 * @return Class of passed in String name
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}
		catch(ClassNotFoundException cfne){
			throw new NoClassDefFoundError(cfne.getMessage());
		}
	}
}
