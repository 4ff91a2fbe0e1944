package app.signal;

import app.thread.Checkpoint;
import app.util.TextFormat;

import java.util.Arrays;

/**
 * An abstract block signal processor is a superclass for signal processors that handle
 * signal input in blocks. A processor object is a signal that applies a modification to
 * an input signal; it is also a Signal object---it can be queried for its own description,
 * and can be configured with an accessor to read out samples of its modified forms of data.
 */
public abstract class AbstractBlockProcessor extends ThreadedSignal {

	protected String m_prefix;
	protected int m_blockSize;
	protected int m_latency;
	protected int[] m_newDims;
	protected int m_iSize;
	protected int m_iFolds;
	protected boolean m_isRealTime;

	protected ProcessorInput m_input;
	protected ProcessorHandle m_output;
	protected SignalDescriptor2 m_s1;
	protected BlockSignal m_s2;

	protected SignalReader3 m_s1Accessor;
	protected SampleReader m_s2Accessor;
	
	protected boolean m_isActive;

	public AbstractBlockProcessor (String name, String inName, String outName,
		String desc, int bs, int w, int[] newDims) {
		// A processor built without a group runs in the calling thread's group.
		this(name,inName,outName,desc,bs,w,newDims,
			Thread.currentThread().getThreadGroup());
	}
		
	public AbstractBlockProcessor (String name, String inName, String outName,
		String desc, int bs, int w, int[] newDims, ThreadGroup group) {
			
		super(name,new String[]{inName},new String[]{outName},group);
		
		m_isActive = true;
		m_prefix = desc;
		m_blockSize = bs;
		m_latency = w;
		// The dimensions are copied, so later changes to the caller's array do not change the
		// output shape.
		m_newDims = new int[newDims.length];
		System.arraycopy(newDims,0,m_newDims,0,newDims.length);
		m_isRealTime = true;
			
		m_input = (ProcessorInput) findFilter(inName);
		m_output = (ProcessorHandle) lookupTable(outName);
	}
	

	public int getBlockSize() {
		return( m_blockSize );
	}

	public int getLatency() {
		return( m_latency );
	}

	public void setDecimation(int n) {
		m_iFolds = n;
	}

	public boolean isRealtime() {
		return( m_isRealTime );
	}


/**
 * Initialize the processor.
 *
 *@see ThreadedSignal#onInitialize()
 */
	public void onInitialize() {
		m_s1 = m_input.getSignal();

		int nChannels = m_s1.getNumChannels();
		int nChannelArrayElms = m_s1.getSampleArraySize();

// m_s2          - signal description of the block signal
// blocksPerBuf  - how many blocks fit in output buffer

		m_s2 = createInfo( );
		int blocksPerBuf = BlockSizes.getLongFrameCount( m_s2 );
		m_output.setOutput( m_s2, blocksPerBuf );
	}


	/**
	 * This reads m_s1, so it may only run after onInitialize has set it. Subclasses shape the
	 * result by overriding the axis and dimension methods.
	 */
	protected BlockSignal createInfo(){
		return new BlockSignal( m_prefix + m_s1.getName(), m_s1, getBlockSize(),
			getLatency(), 1L, getOutputDimensions(), createSampleArrayAxes(),
			createAmplitudeAxis() );
	}


	/**
	 * Input dimensions come first and the processor's new ones last; for example {2} plus {257}
	 * gives {2, 257}.
	 */
	protected int[] getOutputDimensions() {
// get an array of integers, length equals number of input dimensions + new dims

		int[] s1Dims = m_s1.getSampleArrayDimensions();
		int newLength = s1Dims.length + m_newDims.length;
		int[] newDims = new int[newLength];

// copy existing dims into beginning of new-dims array, sub-class-specific dims at end

		System.arraycopy( s1Dims, 0, newDims, 0, s1Dims.length );
		System.arraycopy( m_newDims, 0, newDims, s1Dims.length, m_newDims.length );

		return ( newDims );
	}


	protected SignalAxis[] createSampleArrayAxes() {
// one generic axis per output dimension; sub-classes override this to build the
// appropriate axes.

		int nDims = m_s1.getSampleArrayDimensions().length + m_newDims.length;

		SignalAxis[] axes = new SignalAxis[ nDims ];
		for ( int i=0; i != nDims; i++ )
			axes[i] = new LinearScale( "Sample Array Dimension " + i );

		return ( axes );
	}


	protected SignalAxis createAmplitudeAxis() {
		return new LinearScale( "Amplitude" );
	}


	/**
	 * Holds the loaded class after its first use.
	 */
	static Class s1Class;

/**
 * Start the processor.
 *
 *@see ThreadedSignal#onStart()
 */
	public void onStart() {

// inFrId  - current position in input signal (points at next frame)

		m_s1Accessor = (SignalReader3) m_input.getSignal().getAccessor(
			s1Class == null ? ( s1Class = loadClass( "app.signal.SignalReader3" ) ) : s1Class );

		// A nonzero m_iSize wraps the reader in a buffer of that size.
		if (m_iSize != 0) m_s1Accessor =
			new BufferedSequentialReader(m_s1Accessor,m_iSize);

		long inFrId = m_s1Accessor.getReadIndex();
		long inTStart = 0L, tStart;

		// When not real time, the frames already available are skipped. The read index moves past
		// them plus the block padding.
		if ( ! isRealtime() )
		   {
			inTStart += m_s1Accessor.getNumFramesAvailable();
			inFrId += inTStart;
		   }
		tStart = inTStart + m_s2.padding(inFrId);
		m_s1Accessor.incrementReadIndex( tStart );

// outBlId - current position in output signal (points at next output block)

		long outBlId = m_s2.ceilBlocks(inFrId);
		// Output starts at the first block that covers the input position.
		m_output.seek(outBlId);
		m_s2Accessor = (SampleReader) m_output.getOutput()
			.getAccessor( s2Class == null ? ( s2Class = loadClass("app.signal.SampleReader") ) : s2Class );
			
		if (m_iFolds != 0) m_s2Accessor =
			new BlockBufferedWriter( m_s2Accessor, m_iFolds );
	}


	static Class s2Class;

/**
 * Process signals.
 *
 *@see ThreadedSignal#schedule(Checkpoint)
 */
	public void schedule( Checkpoint checkpoint )
	   {
		try
		   {
// inputCh        - number of input channels
// inputChDepth   - number of sample array elements per input frame
// outputChDepth  - number of output values per array element and block

			int inputCh = m_s1.getNumChannels();
			int inputChDepth = m_s1.getSampleArraySize();
			// This is the product of the new dimensions, e.g. {257} gives 257 values per element
			// and block.
			int outputChDepth = 1;

			for ( int i = 0; i != m_newDims.length; i++ )
				outputChDepth *= m_newDims[ i ];

			// Frames are interleaved: element e of frame f sits at f * inputChDepth + e.
			float[][] inFrames = new float[ inputCh ][ m_blockSize * inputChDepth ];
			float[] chSamples = new float[ m_blockSize ];
			int availableSamples = 0;
			boolean inputEOF = false;

			FirFilter.FilterOutput br;
			float[][] outFrames = new float[ inputCh ][ 0 ];
			int blocksPerIter = 0;

			while ( true )
			   {
				checkpoint.check();
				int inableBlocks = m_blockSize;
				int destinationStep = 0;

// keep the frames beyond the hop, shifted to the start of the block buffer

				if ( availableSamples > m_latency )
				   {
					// Frames past the hop m_latency are reused as the next block's start. With
					// block 512, hop 128 and 512 available, 384 move to the front and 128 new
					// frames are read. When the hop exceeds the block, e.g. block 256 and hop 400,
					// the 144 frames between blocks are skipped after each full read.
					int leftoverSamples = availableSamples - m_latency;

					for ( int chIdx = 0; chIdx != inputCh; chIdx++ )
						System.arraycopy( inFrames[chIdx], m_latency * inputChDepth,
							inFrames[chIdx], 0, leftoverSamples * inputChDepth );

					inableBlocks = m_blockSize - leftoverSamples;
					destinationStep = leftoverSamples;
				   }

// fill the rest of the block; a short read marks the end of the input

				int framesRead = 0;

				if ( inputEOF == false )
				   {
					framesRead = m_s1Accessor.readSamples( inableBlocks, inFrames, destinationStep );

					if ( framesRead != inableBlocks )
						inputEOF = true;
					else if ( m_latency > m_blockSize )
						m_s1Accessor.incrementReadIndex( m_latency - m_blockSize );
				   }

				// After end of input, each pass drops one hop of leftover frames. The loop ends
				// once nothing is left, so the tail is processed zero-padded.
				availableSamples = destinationStep + framesRead;

				if ( availableSamples == 0 )
					break;

// for each channel and array element in input, process the block of that element

				int blockCount = 0;

				for ( int chIdx = 0; chIdx != inputCh; chIdx++ )
				   {
					int resultIndex = 0;

					for ( int sampleIdx = 0; sampleIdx != inputChDepth; sampleIdx++ )
					   {
// gather the samples of one array element

						for ( int j = sampleIdx, k = 0; k != availableSamples; j += inputChDepth, k++ )
							chSamples[k] = inFrames[chIdx][j];

// if we didnt read a full blk at end of input, pad w/ zero.

						if ( availableSamples != m_blockSize )
							Arrays.fill( chSamples, availableSamples, m_blockSize, 0.0F );
						br = processBlock( chIdx, sampleIdx, chSamples, availableSamples );

						if ( br.count != 0 )
						   {
// the first element sets the block count and sizes the output buffer

							if ( chIdx == 0 && sampleIdx == 0 )
							   {
								// The first element's count is applied to every channel and
								// element of this pass.
								blockCount = br.count;
								if ( blockCount > blocksPerIter )
									outFrames = new float[ inputCh ][ blockCount * inputChDepth * outputChDepth ];
							   }

							if ( inputChDepth == 1 )
								System.arraycopy( br.samples, 0, outFrames[ chIdx ], resultIndex, blockCount * outputChDepth );
							else
							   {
								int fromIdx = 0;

								for ( int i = 0; i != blockCount; i++ )
								   {
									System.arraycopy( br.samples, fromIdx, outFrames[ chIdx ], ( i * inputChDepth + sampleIdx ) * outputChDepth, outputChDepth );
									fromIdx += outputChDepth;
								   }
							   }

							resultIndex += ( blockCount * outputChDepth );
						   }

					   }
				   }

// write output

				if ( blockCount != 0 )
					m_s2Accessor.readSamples2( blockCount, outFrames, 0 );
			   }
		   }
		catch ( InterruptedException e )
		   {
// interrupted: stop processing
		   }
		finally
		   {
			// Both accessors are deactivated however the loop ends: end of input, interrupt or
			// exception.
			try
			   {
				m_s1Accessor.deactivate();
				m_s2Accessor.deactivate();
			   }
			catch ( InterruptedException e )
			   {
				System.err.println( "AbstractBlockProcessor " +
					TextFormat.quote( getName() ) +
					" interrupted while deactivating its signal accessors." );

				e.printStackTrace();
			   }
		   }
	   }
// END PUBLIC SCHEDULE


/**
 * Stop the processor.
 *
 *@see ThreadedSignal#onStop()
 */
	public void onStop()
	   {
	   }
// END PUBLIC ONSTOP


/**
 * Process a block.
 *
 *@param  chNum  the channel number
 *@param  arrNum  the channel array element number
 *@param  arrElm  the channel array element samples
 *@param  l  the number of samples in the array element samples
 *@return    the result
 */
	protected abstract FirFilter.FilterOutput processBlock( int chNum, int arrNum, float arrElm[], int l );

	/**
	 * A missing class becomes an unchecked error, so callers need no handler.
	 */
	static Class loadClass( String name )
	   {
		try
		   {
			return ( Class.forName( name ) );
		   }
		catch ( ClassNotFoundException e )
		   {
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		   }
	   }

	}
