/*
 * Value pairing a sample bit depth with signedness, used as a sorted-set element and as combo-box
 * text. Ordering is by bits ascending, then signed before unsigned, so a TreeSet lists e.g. 8-bit
 * signed, 8-bit unsigned, 16-bit signed.
 */
package app.raven.config.plugin;

import audio.media.PcmFormat;

class SampleFormat implements Comparable {
    public int bits;
    public boolean signed;

    public SampleFormat(int bits, boolean signed)
    {
        this.bits = bits;
        this.signed = signed;
    }

    public SampleFormat(PcmFormat format)
    {
        this(format.getSampleSize(), format.isSigned());
    }

    public boolean equals(Object obj)
    {
        // Any object that is not a SampleFormat fails the cast and yields false.
        SampleFormat sf = null;
        try
        {
            sf = (SampleFormat)obj;
        }
        catch (ClassCastException cce)
        {
            return false;
        }
        return bits == sf.bits && signed == sf.signed;
    }

    public int compareTo(Object obj)
    {
        // Returns 0 exactly when bits and signed both match, so it agrees with equals.
        SampleFormat sf = (SampleFormat)obj;
        if (bits < sf.bits)
        {
            return -1;
        }
        else if (bits > sf.bits)
        {
            return 1;
        }
        else if (signed && !sf.signed)
        {
            return -1;
        }
        else if (!signed && sf.signed)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Return a human-readable representation of this {@code SampleFormat}.
     */
    public String toString()
    {
        // Yields e.g. "16-bit signed PCM", and the UI selects combo items by this exact text.
        StringBuffer buf = new StringBuffer();
        buf.append(bits).append("-bit ");
        buf.append(signed ? "signed" : "unsigned");
        buf.append(" PCM");
        return buf.toString();
    }
} // class SampleFormat
