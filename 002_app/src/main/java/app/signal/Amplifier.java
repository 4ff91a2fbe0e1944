/*
 * Multiplies every sample of its input signal by a fixed gain and writes the result to its output.
 * onInitialize sizes the buffers and declares the output from the input descriptor, and onStart
 * takes fresh reader and writer accessors. schedule then loops reading a block, scaling it in
 * place and writing it, until the input returns no frames or an interrupt arrives. Both accessors
 * are deactivated in every case.
 */
package app.signal;

import app.thread.Checkpoint;
import app.util.TextFormat;

public class Amplifier extends ThreadedSignal
{
    private ProcessorInput input;
    private ProcessorHandle output;
    private SignalReader3 inputAccessor;
    private SampleReader outputAccessor;

    private int numChannels;

    private int sampleArraySize;

    // Allocated by onInitialize().

    private float[][] buffers;


    private int readSize;

    private float gain;

    public Amplifier(String name, float gain)
    {
        super( name,
               new String[] { "Input" },
               new String[] { "Output" } );

        this.gain = gain;

        input = (ProcessorInput) findFilter( "Input" );

        output = (ProcessorHandle) lookupTable( "Output" );
    }

    public void onInitialize()
    {
        SignalDescriptor2 input0Desc = input.getSignal();

        numChannels = input0Desc.getNumChannels();

        sampleArraySize = input0Desc.getSampleArraySize();

        readSize = BlockSizes.getShortFrameCount( input0Desc );

        // One buffer per channel, each holding readSize frames of sampleArraySize values; for
        // example, 2 channels, a 4-value sample array and 256 frames give two arrays of 1024
        // floats.
        buffers = new float[numChannels][readSize * sampleArraySize];

        SignalDescriptor outputDesc = new SignalDescriptor( input0Desc );

        outputDesc.setName( "amplified " + input0Desc.getName() );

        output.setOutput( outputDesc,
                          BlockSizes.getLongFrameCount( outputDesc ) );
    }

    public void onStart()
    {
        // Accessors are taken anew on each start, after the output is reset, and they rely on
        // onInitialize having already declared the output.
        inputAccessor = (SignalReader3) input.getSignal().getAccessor( SignalReader3.class );

        output.reset();

        outputAccessor = (SampleReader) output.getOutput().getAccessor( SampleReader.class );
    }

    public void onStop()
    {
    }

    public void schedule( Checkpoint checkpoint )
    {
        try {

            inputAccessor.getReadIndex();

            for (;;) {

                // An InterruptedException thrown here or by the read below ends the loop and is
                // treated as normal termination.
                checkpoint.check();

                int c = inputAccessor.readSamples( readSize, buffers, 0 );

                if ( c == 0 ) {
                    break;
                }

                // c counts frames, so each channel has c times the sample array size values to
                // scale; for example, 100 frames of 4 values give 400.
                int total = c * sampleArraySize;

                for ( int i = 0; i != numChannels; i++ ) {
                    float[] data = buffers[i];
                    for ( int j = 0; j != total; j++ ) {
                        data[j] *= gain;
                    }
                }

                // Only the first c frames of each scaled buffer are written to the output.
                outputAccessor.readSamples2( c, buffers, 0 );
            }

        }
        catch ( InterruptedException e ) {
            // normal termination
        } finally {

            try {
                inputAccessor.deactivate();
                outputAccessor.deactivate();
            } catch (InterruptedException e) {
                System.err.println( "Amplifier " + TextFormat.quote( getName() ) + " interrupted while deactivating its signal accessors." );
                e.printStackTrace();
            }
        }
    }
}
