package app.signal;

import app.config.Configuration;

/**
   The <code>SpectrogramParameters</code> class provides public
   fields describing the properties of a spectrogram. Instances
   of <code>SpectrogramParameters</code> hold a set of properties.
 */
public class SpectrogramParameters implements Configuration
{
    /** Serialization number. */
    static final long serialVersionUID = 5260237947408094417L;

    /** The window function. */
    public String windowType;
    /** The window length. */
    public int windowSize;
    /** The window configuration. */
    public Configuration windowConfiguration;
    /** The window hop size. */
    public int hopSize;
    /** The Discrete Fourier Transform length. */
    public int dftSize;
    /** The number of windows to average. */
    public int averaging;
    /** The reference power. */
    public float referencePower;

    /**
       Default constructor. Initializes all properties to default values.
     */
    public SpectrogramParameters()
    {
        windowType = "Hann";
        windowSize = 256;
        windowConfiguration = null;
        hopSize = 128;
        dftSize = 256;
        averaging = 1;
        referencePower = 1.0f;
    }

    /**
       Initializes a <code>SpectrogramParameters</code> instance
       from an existing <code>SpectrogramParameters</code> instance.
     */
    public SpectrogramParameters( SpectrogramParameters parameters )
    {
        this.windowType = parameters.windowType;
        this.windowSize = parameters.windowSize;
        this.windowConfiguration = parameters.windowConfiguration;
        this.hopSize = parameters.hopSize;
        this.dftSize = parameters.dftSize;
        this.averaging = parameters.averaging;
        this.referencePower = parameters.referencePower;
    }

    @Override
    public boolean equals( Object thatObject )
    {
        if ( thatObject == null ) {
            return false;
        }
        if ( !( thatObject instanceof SpectrogramParameters ) ) {
            return false;
        }
        SpectrogramParameters that = (SpectrogramParameters) thatObject;

        return this.windowType.equals( that.windowType ) &&
            this.windowSize == that.windowSize &&
            objectsEqual( this.windowConfiguration,
                          that.windowConfiguration ) &&
            this.hopSize == that.hopSize &&
            this.dftSize == that.dftSize &&
            this.averaging == that.averaging &&
            this.referencePower == that.referencePower;
    }

    private boolean objectsEqual( Object thisObject, Object thatObject )
    {
        if ( thisObject == null && thatObject == null ) {
            return true;
        }

        if ( thisObject == null || thatObject == null ) {
            return false;
        }

        return thisObject.equals( thatObject );
    }
}
