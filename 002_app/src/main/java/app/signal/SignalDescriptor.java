package app.signal;

/**
 * SignalDescriptor is used to exchange descriptions of a signal between a
 * signal and a client of that signal.
 */
public class SignalDescriptor implements SignalDescriptor2 {
    /**
     * Descriptive (short) name of this signal.
     */
    protected String mName;

    /**
     * Number of channels of data in the descriptor signal.
     */
    protected int mNumChannels;

    /**
     * Sample array's dimensions, from most-rapidly varying to
     * least-rapidly varying.
     */
    protected int[] mSampleArrayDimensions;

    /**
     * Product of dimensions in mSampleArrayDimensions. In other words, the number of single samples in one sample array.
     */
    protected int mSampleArraySize;

    /**
     * Number of frames of data in the descriptor signal.
     */
    protected long mSignalLength;

    // Axis specifications:

    /**
     * The temporal spacing of sample arrays.
     */
    protected LinearScale mFrameAxis;

    /**
     * The spacing of samples across the array for a single frame.
     */
    protected SignalAxis[] mSampleArrayAxes;

    /**
     * The meanings of the actual sample values.
     */
    protected SignalAxis mSampleAxis;

    // Other auxiliary source data:

    /**
     * Information about the disk files in which the descriptor signal is
     * stored.
     */
    protected FileSegment[] mFileInfos;

    /**
     * Copy constructor.
     *
     * @param descriptor Descriptor to be copied.
     */
    public SignalDescriptor (SignalDescriptor2 descriptor)
    {
        // Every field goes through the full constructor, so the dimensions and axes are copied
        // again and the file segment array is cloned.
        this (
            descriptor.getName (),
            descriptor.getNumChannels (),
            descriptor.getSampleArrayDimensions (),
            descriptor.getSignalLength (),
            descriptor.getFrameAxis (),
            descriptor.getSampleArrayAxes (),
            descriptor.getSampleAxis (),
            descriptor.getFileInfo ()
        );
    }

    /**
     * Constructor.
     *
     * @param name Descriptive (short) name of this signal.
     * @param numChannels Number of channels of data in the described signal.
     * @param sampleArrayDimensions Sample array's dimensions from
     * most-rapidly varying to least-rapidly varying.
     * @param signalLength Number of frames of data in the described signal.
     */
    public SignalDescriptor (
        String name,
        int numChannels,
        int[] sampleArrayDimensions,
        long signalLength
    )
    {
        // Defaults are unnamed linear scales and no file segments. One placeholder axis per
        // dimension keeps the axis count equal to the dimension count.
        this (
            name,
            numChannels,
            sampleArrayDimensions,
            signalLength,
            new LinearScale (""),
            createDummySignalAxisArray (sampleArrayDimensions.length),
            new LinearScale (""),
            new FileSegment[0]
        );
    }

    /**
     * An input of 0 gives an empty array. A negative number throws NegativeArraySizeException when
     * the array is allocated.
     */
    private static SignalAxis[] createDummySignalAxisArray (int number)
    {
        SignalAxis[] ary = new SignalAxis[number];
        for ( int i = 0 ; i != number ; ++i )
        {
            ary[i] = new LinearScale ("");
        }
        return ary;
    }

    /**
     * Constructor.
     *
     * @param name Descriptive (short) name of this signal.
     * @param numChannels Number of channels of data in the described signal.
     * @param sampleArrayDimensions Sample array's dimensions from
     * most-rapidly varying to least-rapidly varying.
     * @param signalLength Number of frames of data in the described signal.
     * @param frameAxis Temporal spacing of sample arrays.
     * @param sampleArrayAxes Spacing of samples across the array for a single
     * frame.
     * @param sampleAxis Meanings of the actual sample values.
     */
    public SignalDescriptor (
        String name,
        int numChannels,
        int[] sampleArrayDimensions,
        long signalLength,
        LinearScale frameAxis,
        SignalAxis[] sampleArrayAxes,
        SignalAxis sampleAxis
    )
    {
        // No file segments are supplied, so an empty array is stored.
        this (
            name,
            numChannels,
            sampleArrayDimensions,
            signalLength,
            frameAxis,
            sampleArrayAxes,
            sampleAxis,
            new FileSegment[0]
        );
    }

    /**
     * Constructor.
     *
     * @param name Descriptive (short) name of this signal.
     * @param numChannels Number of channels of data in the described signal.
     * @param sampleArrayDimensions Sample array's dimensions from
     * most-rapidly varying to least-rapidly varying.
     * @param signalLength Number of frames of data in the described signal.
     * @param frameAxis Temporal spacing of sample arrays.
     * @param sampleArrayAxes Spacing of samples across the array for a single
     * frame.
     * @param sampleAxis Meanings of the actual sample values.
     * @param fileSegments Information about the disk files in which the described
     * signal's data is stored.
     */
    public SignalDescriptor (
        String name,
        int numChannels,
        int[] sampleArrayDimensions,
        long signalLength,
        LinearScale frameAxis,
        SignalAxis[] sampleArrayAxes,
        SignalAxis sampleAxis,
        FileSegment[] fileSegments
    )
    {
        mName = name;
        mNumChannels = numChannels;
        // ndim sizes both the dimension copy and the axis copy. sampleArrayAxes needs at least
        // ndim entries or the clone loop throws ArrayIndexOutOfBoundsException, and any extra
        // entries are dropped.
        int ndim = sampleArrayDimensions.length;
        mSampleArrayDimensions = new int[ndim];
        // The copy keeps later changes to the caller's array from altering this descriptor.
        System.arraycopy (sampleArrayDimensions, 0, mSampleArrayDimensions, 0, ndim);
        // With no dimensions the product stays 1, so each frame holds one sample per channel. For
        // example, dimensions {4, 3} give 12. The int product has no overflow check.
        mSampleArraySize = 1;
        for ( int i = 0 ; i != mSampleArrayDimensions.length ; ++i )
        {
            mSampleArraySize *= mSampleArrayDimensions[i];
        }
        mSignalLength = signalLength;
        // Axes are cloned so the descriptor owns its own copies. The getters and setters below
        // copy them the same way.
        mFrameAxis = (LinearScale)frameAxis.clone ();
        mSampleArrayAxes = new SignalAxis[ndim];
        for ( int i = 0 ; i != ndim ; ++i )
        {
            mSampleArrayAxes[i] = (SignalAxis)sampleArrayAxes[i].clone ();
        }
        mSampleAxis = (SignalAxis)sampleAxis.clone ();
        this.setFileInfo (fileSegments);
    }

    /**
     * Get descriptive (short) name for this signal.
     *
     * @return Name.
     */
    public String getName ()
    {
        return mName;
    }

    /**
     * Set descriptive (short) name for this signal.
     *
     * @param name New name.
     */
    public void setName (String name)
    {
        mName = name;
    }

    /**
     * Get the number of channels of data in this signal.
     *
     * @return Number of channels.
     */
    public int getNumChannels ()
    {
        return mNumChannels;
    }

    /**
     * Get the number of sample array dimensions in this signal.
     *
     * @return A count of the number of sample array dimensions.
     */
    public int getNumSampleArrayDimensions ()
    {
        return mSampleArrayDimensions.length;
    }

    /**
     * Get sample array's dimensions from most-rapidly varying to
     * least-rapidly varying.
     */
    public int[] getSampleArrayDimensions ()
    {
        // Callers get a copy, so they cannot make the dimensions disagree with mSampleArraySize.
        int[] dimensions = new int[mSampleArrayDimensions.length];
        System.arraycopy (mSampleArrayDimensions, 0, dimensions, 0, dimensions.length);
        return dimensions;
    }

    /**
     * Get a particular sample array dimension.
     *
     * @param d Dimension of interest.
     * @return Length for requested dimension.
     */
    public int getSampleArrayDimension (int d)
    {
        // Only the array's own bounds check applies to d.
        return mSampleArrayDimensions[d];
    }

    /**
     * Get the number of single samples in one of the signal's sample arrays.
     *
     * @return For each sample array, this is the product of the sample array dimensions.
     */
    public int getSampleArraySize ()
    {
        return mSampleArraySize;
    }

    /**
     * Get the number of sample arrays (frames) in this signal.
     *
     * @return Number of sample arrays.
     */
    public long getSignalLength ()
    {
        return mSignalLength;
    }

    /**
     * Set the number of sample arrays (frames) in this signal.
     *
     * @param length New length.
     */
    public void setSignalLength (long length)
    {
        mSignalLength = length;
    }

    /**
     * Get frame rate in hertz.
     *
     * @return Frame rate.
     */
    public double getFrameRate ()
    {
        // The frame axis scale is the spacing between frames, and the rate is its reciprocal. A
        // scale of 1/44100 gives 44100. A scale of 0 gives infinity.
        return 1.0 / mFrameAxis.getScale ();
    }

    /**
     * Set just the frame rate of the descriptor.
     *
     * @param frameRate New frame rate.
     */
    public void setFrameRate (double frameRate)
    {
        // The rate is stored as its reciprocal, so a frameRate of 0 stores an infinite scale.
        mFrameAxis.setScale (1.0 / frameRate);
    }

    /**
     * Get the frame offset (when the first sample frame in the signal occurred,
     * relative to the start time).
     *
     * @return Frame offset.
     */
    public double getFrameOffset ()
    {
        return mFrameAxis.getOffset ();
    }

    /**
     * Set the frame offset of the descriptor.
     *
     * @param offset New frame offset.
     */
    public void setFrameOffset (double offset)
    {
        mFrameAxis.setOffset (offset);
    }

    /**
     * Get frame rate axis specification.
     *
     * @return Axis object.
     */
    public LinearScale getFrameAxis ()
    {
        return (LinearScale)mFrameAxis.clone ();
    }

    /**
     * Set frame rate axis specification.
     *
     * @param axis Axis object.
     */
    public void setFrameAxis (LinearScale axis)
    {
        mFrameAxis = new LinearScale (axis);
    }

    /**
     * Get sample array axes.
     *
     * @return Axes.
     */
    public SignalAxis[] getSampleArrayAxes ()
    {
        // The returned array and each of its axes are fresh clones.
        return this.copySignalAxes (mSampleArrayAxes);
    }

    protected SignalAxis[] copySignalAxes (SignalAxis[] source)
    {
        SignalAxis[] copy = new SignalAxis[source.length];
        for ( int i = 0 ; i != source.length ; ++i )
        {
            copy[i] = (SignalAxis)source[i].clone ();
        }
        return copy;
    }

    /**
     * Set sample array axes.
     *
     * @param axes New axis specifications.
     */
    public void setSampleArrayAxes (SignalAxis[] axes)
    {
        mSampleArrayAxes = this.copySignalAxes (axes);
    }

    /**
     * Get axis specification for a particular dimension of the sample array.
     *
     * @param dimension Dimension of interest.
     * @return Spacing for that dimension.
     */
    public SignalAxis getSampleArrayAxis (int dimension)
    {
        return (SignalAxis)mSampleArrayAxes[dimension].clone ();
    }

    /**
     * Get sample value axis specification.
     *
     * @return Spacing
     */
    public SignalAxis getSampleAxis ()
    {
        return (SignalAxis)mSampleAxis.clone ();
    }

    /**
     * Set sample value axis specification.
     *
     * @param axis New axis.
     */
    public void setSampleAxis (SignalAxis axis)
    {
        mSampleAxis = (SignalAxis)axis.clone ();
    }

    /**
     * Get signal file's information.
     *
     * @return File info.
     */
    public FileSegment[] getFileInfo ()
    {
        // This returns the stored array itself, unlike the axis getters, which return clones.
        return mFileInfos;
    }

    /**
     * Set array of file info.
     *
     * @param fileSegments Array of new file info.
     */
    protected void setFileInfo (FileSegment[] fileSegments)
    {
        try {
            // The clone is shallow: the array is new, but the FileSegment elements are shared with
            // the caller.
            mFileInfos = (FileSegment[])fileSegments.clone ();
        } catch ( Throwable e ) {
            // The caught throwable is thrown on unchanged, with no wrapping, even though it is
            // undeclared.
            rethrow (e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T { throw (T)t; }
}
