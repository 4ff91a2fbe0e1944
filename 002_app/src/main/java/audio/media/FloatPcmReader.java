package audio.media;

/**
 * FloatPcmReader converts floating point PCM (pulse-code modulation)
 * values to float audio samples.
 *
 */
public class FloatPcmReader extends PcmReader
   {
   private int sampleBits;

   public FloatPcmReader()
      { this (0, 1, 32, true); }

   /**
    * Initialize a PCM (pulse-code modulation) reader with a given
    * configuration:
    * <dl>
    * <dt>channel
    * <dd>Not applied here; the read channel starts at 0 and is set with
    * setReadChannel.
    * <dt>channelCount
    * <dd>The number of channels per source frame.
    * <dt>sampleBits
    * <dd>The size of each floating point sample in bits (32 or 64).
    * <dt>bigEndian
    * <dd>true if the encoded PCM data should be pulled from bytes in
    * big endian order, false if it should be little endian.
    * </dl>
    *
    */
   public FloatPcmReader (int channel, int channelCount, int sampleBits, boolean bigEndian)
      {
      // define all configuration
      super (channel, channelCount, bitsToBytes (sampleBits), bigEndian);
      setSampleBits (sampleBits);
      }

   private static int bitsToBytes (int sampleBits)
      {
      validateSampleBits (sampleBits);
      return sampleBits / 8;
      }

   private static void validateSampleBits (int sampleBits)
      {
      if (sampleBits == 32 || sampleBits == 64)
         return;

      throw new IllegalArgumentException ("Illegal floating point sample " +
       "size of " + sampleBits + " bits: must be either 32 or 64.");
      }

   /**
    * Set the number of bits used to encode each sample.
    * @param sampleBits
    */
   public void setSampleBits (int sampleBits)
      {
      validateSampleBits (sampleBits);
      this.sampleBits = sampleBits;
      }

   /**
    * Convert floating point PCM data to float samples. The PCM float bytes are
    * pulled from the buffer <tt>data</tt> starting at the provided
    * <tt>offset</tt> and decoded into the float samples array starting at the
    * specified <tt>outOffset</tt>.
    * @param data      The buffer to pull the PCM samples from.
    * @param offset    The offset in array <tt>data</tt> to start pulling
    * samples from.
    * @param frameCount   The number of frames of data to write samples for.
    * @param samples   An array of arrays to place the decoded float samples
    * into. Note that this is a 2D float array to support multiple channels:
    * the decoded samples are placed into the first array
    * <tt>samples[0]</tt>.
    * @param outOffset The offset inside the first float array to start
    * placing the decoded samples into.
    */
   public void decode (byte[] data, int offset, int frameCount, float[][] samples, int outOffset)
      {
      int decodeOffset = offset;
      int encodedOffset = outOffset;
      int frameIndex = 0;

      // mode bit 0 marks big endian data, bit 1 marks 64-bit doubles
      int mode = bigEndian ? 1 : 0;
      if (sampleBits == 64) mode += 2;

      // start at the read channel in the first frame
      switch (mode)
         {
         case 0:
         case 1:
            decodeOffset += 4 * channel;
            break;
         case 2:
         case 3:
            decodeOffset += 8 * channel;
            break;
         default: throw new RuntimeException ("Unrecognized data format.");
         }

      while (frameIndex != frameCount)
         {
         switch (mode)
            {
            // Little-endian floats.
            case 0: {
               int intBits = data[decodeOffset++] & 0xFF |
                            (data[decodeOffset++] & 0xFF) << 8 |
                            (data[decodeOffset++] & 0xFF) << 16 |
                            (                    data[decodeOffset++]) << 24;
               samples[0][encodedOffset] = Float.intBitsToFloat (intBits);

               // advance to the next frame
               decodeOffset += 4 * (channelCount - 1);
               break;
               }

            // Big-endian floats.
            case 1: {
               int intBits = (      data[decodeOffset++]) << 24 |
                             (data[decodeOffset++] & 0xFF) << 16 |
                             (data[decodeOffset++] & 0xFF) << 8 |
                             (data[decodeOffset++] & 0xFF);
               samples[0][encodedOffset] = Float.intBitsToFloat (intBits);

               // advance to the next frame
               decodeOffset += 4 * (channelCount - 1);
               break;
               }

            // Little-endian doubles.
            case 2: {
               long longBits = data[decodeOffset++] & 0xFF |
                     (long)(data[decodeOffset++] & 0xFF) << 8 |
                     (long)(data[decodeOffset++] & 0xFF) << 16 |
                     (long)(data[decodeOffset++] & 0xFF) << 24 |
                     (long)(data[decodeOffset++] & 0xFF) << 32 |
                     (long)(data[decodeOffset++] & 0xFF) << 40 |
                     (long)(data[decodeOffset++] & 0xFF) << 48 |
                     (long)(              data[decodeOffset++]) << 56;
               samples[0][encodedOffset] = (float)Double.longBitsToDouble (longBits);

               // advance to the next frame
               decodeOffset += 8 * (channelCount - 1);
               break;
               }

            // Big-endian doubles.
            case 3: {
               long longBits = (long)(data[decodeOffset++]) << 56 |
                     (long)(data[decodeOffset++] & 0xFF) << 48 |
                     (long)(data[decodeOffset++] & 0xFF) << 40 |
                     (long)(data[decodeOffset++] & 0xFF) << 32 |
                     (long)(data[decodeOffset++] & 0xFF) << 24 |
                     (long)(data[decodeOffset++] & 0xFF) << 16 |
                     (long)(data[decodeOffset++] & 0xFF) << 8 |
                     (data[decodeOffset++] & 0xFF);
               samples[0][encodedOffset] = (float)Double.longBitsToDouble (longBits);

               // advance to the next frame
               decodeOffset += 8 * (channelCount - 1);
               break;
               }
            default: throw new RuntimeException ("Unrecognized data format.");
            }
         frameIndex++;
         encodedOffset++;
         }
      }
   }
