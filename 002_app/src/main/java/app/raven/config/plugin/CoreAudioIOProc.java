package app.raven.config.plugin;

import app.error.ErrorReporter;

import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioDeviceIOProc;
import com.apple.audio.util.AudioBufferList;
import com.apple.audio.util.AudioTimeStamp;
import com.apple.audio.util.CAMemoryObject;

/**
 * Client that acts as a callback handler for {@code
 * com.apple.audio.hardware.AudioDevice} as an
 * {@code com.apple.audio.hardware.AudioDeviceIOProc}.
 */
class CoreAudioIOProc implements AudioDeviceIOProc
{
    private final CoreAudioInputProcessor processor;

    /**
     * Return a new {@code CoreAudioIOProc} that acts as a client of the
     * supplied {@code CoreAudioInputProcessor}.
     */
    CoreAudioIOProc(CoreAudioInputProcessor processor)
    {
        this.processor = processor;
    }

    /**
     * Executed by the CoreAudio API when audio samples have been captured by
     * the device.
     *
     * @param device
     *      the audio device
     *
     * @param currentTime
     *      current time
     *
     * @param inputData
     *      input device data
     *
     * @param inputTime
     *      time associated with input data
     *
     * @param outputData
     *      audio data to be sent to the device
     *
     * @param outputTime
     *      time associated with output data
     */
    public int execute(AudioDevice device, AudioTimeStamp currentTime,
            AudioBufferList inputData, AudioTimeStamp inputTime,
            AudioBufferList outputData, AudioTimeStamp outputTime)
    {
        // This 'gain' is used to scale the 1.0/-1.0 samples into the full
        // dynamic range.
        final float gain = (float)processor.getMaxAmplitude();

        // Frames per channel in this block; everything below writes exactly this many samples per
        // channel.
        int length;
        // isInput selects the buffer layout: one interleaved buffer, or one buffer per device
        // channel.
        if (processor.deviceSession.isInput())
        {
            // Interleaved samples in a single buffer.

            CAMemoryObject buffer = inputData.getBuffer(0).getData();
            // Each float sample is four bytes; e.g. 4096 bytes with channelCount 2 gives 512
            // frames.
            length = buffer.getSize() / (processor.channelCount * 4);

            // If the buffers are too small, replace them with new ones that
            // are large enough.
            if (length > processor.channelBuffers[0].length)
            {
                // Buffers only grow. A smaller later block reuses them, and only its first length
                // entries are written.
                processor.interleavedSamples =
                        new float[length * processor.channelCount];
                processor.channelBuffers =
                        new float[processor.selectedChannelCount][length];
            }

            // Unpackage the samples from the CoreAudio buffer and into the
            // appropriate channel buffers.
            buffer.copyToArray(0, processor.interleavedSamples, 0,
                    length * processor.channelCount);
            for (int channel = 0; channel != processor.selectedChannelCount;
                    ++channel)
            {
                float[] channelBuffer = processor.channelBuffers[channel];
                // Sample s of device channel c sits at s * channelCount + c in the interleaved
                // data.
                int inputSampleIndex = processor.channels[channel];
                for (int sample = 0; sample != length; ++sample)
                {
                    // If getMaxAmplitude returns 32767, a captured 0.5 becomes 16383.5.
                    channelBuffer[sample] = gain *
                            processor.interleavedSamples[inputSampleIndex];
                    inputSampleIndex += processor.channelCount;
                }
            }
        }
        else
        {
            // One buffer per channel.
            length = inputData.getBuffer(0).getData().getSize() / 4;
            // Only channelBuffers grow in this layout; interleavedSamples is not used.
            if (length > processor.channelBuffers[0].length)
            {
                processor.channelBuffers =
                        new float[processor.selectedChannelCount][length];
            }
            for (int channel = 0; channel != processor.selectedChannelCount;
                    ++channel)
            {
                int inputChannel = processor.channels[channel];
                float[] channelBuffer = processor.channelBuffers[channel];
                // Buffers are indexed by device channel, and each copy takes length floats,
                // measured on buffer 0.
                inputData.getBuffer(inputChannel).getData().copyToArray(0,
                        channelBuffer, 0, length);
                for (int sample = 0; sample != length; ++sample)
                {
                    channelBuffer[sample] *= gain;
                }
            }
        }


        // Transmit the samples on the connected Channel.
        try
        {
            // Writes the first length samples of each row; rows may be longer from an earlier,
            // larger block.
            processor.outputProcessor.readSamples2(length,
                    processor.channelBuffers, 0);
        }
        catch (InterruptedException e)
        {
            // The callback cannot pass InterruptedException back to CoreAudio, so an interrupt
            // here is reported as an internal error.
            ErrorReporter.throwInternalError("Unexpected thread " +
                    "interrupt.");
        }


        // Increase the output sample count.
        processor.samplesWritten += length;

        // Returns 0 to CoreAudio for every block.
        return 0;
    }
} // class CoreAudioIOProc
