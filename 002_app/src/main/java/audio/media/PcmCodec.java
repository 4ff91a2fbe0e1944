package audio.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface defines two operations.  The first operation reads
 * encoded sample data from an input stream and decodes it.  The second
 * operation decodes encoded sample data held in a byte array into
 * float representation.
 */

public interface PcmCodec {
	
	/**
	 * Returns the number of channels per frame.
	 */
	int getChannels();
	
	/**
	 * Attempts to read up to <code>frameCount</code>  frames from the
	 * specified input stream, decodes the data into floating point
	 * representation, and stores the data at an offset of
	 * <code>sampleOffset</code> within each channel of
	 * <code>samples</code>, and returns the number of frames
	 * actually read.
	 */
	int readSamples(InputStream in, int frameCount, float[][] samples,
	    int sampleOffset) throws IOException;
	
	/**
	 * Decodes <code>frameCount</code> frames from the specified encoded
	 * data array, starting at <code>dataOffset</code>, and stores them at
	 * an offset of <code>sampleOffset</code> within <code>samples</code>.
	 */
	void decode(byte[] data, int dataOffset, int frameCount,
		    float[][] samples, int sampleOffset);
}
