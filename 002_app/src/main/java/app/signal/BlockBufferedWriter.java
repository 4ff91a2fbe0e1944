/*
 * Regroups sample spans into whole blocks of blockSize samples before handing them to a target
 * reader. Whole aligned blocks pass straight through, and other spans are copied into blockBuffer
 * and sent once a block fills. deactivate flushes the remaining partial block before deactivating
 * the target.
 */
package app.signal;

public class BlockBufferedWriter extends SignalDescriptor
implements SampleReader
{
	public BlockBufferedWriter(SampleReader target, int blockSize)
	{
		super(target);

		this.target = target;

		// Each row holds blockSize samples, each taking the inherited sample array size in floats.
		blockBuffer = new float [getNumChannels()][blockSize*getSampleArraySize()];
		this.blockSize = blockSize;

		int numChannels = getNumChannels();
		channelMap = new int [numChannels];
		// Identity map used by readSamples2.
		for (int i=0; i != numChannels; ++i)
			channelMap[i] = i;
	}

	public Signal getSignal()
	{
		return target.getSignal();
	}

	public boolean isActive()
	{
		return target.isActive();
	}

	public void deactivate() throws InterruptedException
	{
		flush();

		target.deactivate();
	}

	public void flush() throws InterruptedException
	{
		// Sends the fillCount buffered samples, possibly zero.
		this.target.readSamples2(fillCount, blockBuffer, 0);
		fillCount = 0;
	}

	public int readSamples2(int numSamples, float[][] dest, int dstOffset)
		throws InterruptedException
	{
		return readSamplesIndexed(numSamples, channelMap, dest, dstOffset);
	}

	public int readSamplesIndexed(int numSamplesTtl,
		int[] channelMap, float[][] dest, int dstOffset)
		throws InterruptedException
	{
		int dstOffset2 = dstOffset;
		int numSamplesRemaining = numSamplesTtl;
		while (numSamplesRemaining != 0)
		{
			int numSamplesAvail = blockSize - fillCount;
			int numSamplesToRead = Math.min(numSamplesRemaining, numSamplesAvail);

			// Direct only when fillCount is zero and a whole block remains. With blockSize 4 and
			// 10 samples, two blocks pass through and 2 are buffered; a following call with 3
			// buffers 2, sends the full block, then buffers 1.
			if (numSamplesToRead == blockSize)
			{
				target.readSamplesIndexed(numSamplesToRead, channelMap, dest, dstOffset2);
			}
			else
			{
				// partial block: collect in the block buffer
	
				int srcOffset = dstOffset2 * mSampleArraySize;
				// Sample offsets are scaled to float positions within each row.
				int dstOffset3 = fillCount  * mSampleArraySize;
				int len = numSamplesToRead * mSampleArraySize;
				for (int chann=0; chann != mNumChannels; ++chann)
					System.arraycopy(dest[channelMap[chann]], srcOffset, blockBuffer[chann], dstOffset3, len);

				fillCount += numSamplesToRead;
				if (fillCount == blockSize)
				{
					target.readSamples2(blockSize, blockBuffer, 0);
				
					fillCount = 0;
				}
			}

			dstOffset2 += numSamplesToRead;
			numSamplesRemaining -= numSamplesToRead;
		}

		return numSamplesTtl;
	}

	protected SampleReader target;

	protected float[][] blockBuffer;
	protected int blockSize;
	protected int fillCount;

	protected int[] channelMap;
}
