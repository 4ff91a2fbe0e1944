package audio.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * PcmReader is a generic PCM (pulse-code modulation) format reader.
 * Concrete subclasses handle specific data formats.
 *
 */
public abstract class PcmReader implements PcmCodec
   {
   ///
   /// Protected data.
   ///
   protected int channel;
   protected int channelCount;
   protected int sampleSize;
   protected boolean bigEndian;

   ///
   /// Private data.
   ///
   private byte[] buffer;

   public PcmReader()
      {
      this (0, 1, 2, true);
      }

   /**
    * Initialize a PCM (pulse-code modulation) reader with a given
    * configuration:
    * <dl>
    * <dt>channel
    * <dd>Not applied here; the read channel starts at 0 and is set with
    * setReadChannel.
    * <dt>channelCount
    * <dd>The number of channels per source frame.
    * <dt>sampleSize
    * <dd>The number of bytes per channel per frame.
    * <dt>bigEndian
    * <dd>true if the encoded PCM data should be pulled from bytes in
    * big endian order, false if it should be little endian.
    * </dl>
    *
    */
   public PcmReader (int channel, int channelCount, int sampleSize, boolean bigEndian)
      {
      // set and check the channel count, sample size and endianness
      this.setChannelCount (channelCount);
      this.setSampleSize (sampleSize);
      this.setBigEndian (bigEndian);
      }

   public int getChannels()
      { return channelCount; }

   /**
    * Set the channel to be read from.
    * @param channel
    */
   public void setReadChannel (int channel)
      {
      if (channel < 0 || channel >= channelCount)
         throw new IllegalArgumentException ("The channel to be read must be positive and " +
          "less than or equal to the number of channels - 1.");
      this.channel = channel;
      this.buffer = null;
      }

   /**
    * Set the number of PCM codec channels per source frame.
    * @param channelCount
    */
   public void setChannelCount (int channelCount)
      {
      if (channelCount <= 0)
         throw new IllegalArgumentException ("The number of channels must be " +
          "positive.");
      this.channelCount = channelCount;
      this.buffer = null;
      }

   /**
    * Set the size in bytes that will be used to encode each sample.
    * @param sampleSize
    */
   public void setSampleSize (int sampleSize)
      {
      if (sampleSize <= 0)
         throw new IllegalArgumentException ("The encoded sample size must " +
          "be positive.");
      else if (sampleSize > 32)
         throw new IllegalArgumentException ("The encoded sample size cannot" +
          " exceed 32 bits.");
      this.sampleSize = sampleSize;
      this.buffer = null;
      }

   /**
    * Set the endianness used to read PCM data.
    * @param bigEndian
    */
   public void setBigEndian (boolean bigEndian)
      { this.bigEndian = bigEndian; }

   /**
    * Read and convert interleaved PCM data from the stream to float samples.
    * The decoded samples are placed into the float array at
    * the provided offset. The data are read in blocks of at most 1000
    * frames. The returned number of frames read might be less than the
    * number requested if the end of the stream is reached.
    * @param in     An InputStream to pull the source data from.
    * @param frameCount The number of frames to read (channelCount sample
    * points per frame).
    * @param data   The array to place the decoded float samples into.
    * @param offset The offset inside the output float array to start
    * placing the decoded samples into.
    * @return       The number of frames actually read
    * @throws IOException   Forwarded from the reading InputStream; will be
    * thrown if an I/O error occurs.
    */
   public int readSamples (InputStream in, int frameCount, float[][] data, int offset)
    throws IOException
      {
      // allocate the codec buffer if it's not there yet
      if (buffer == null)
         buffer = new byte [1000*channelCount*sampleSize];

      // read frames from the stream
      int totalFramesRead = 0;
      while (totalFramesRead != frameCount)
         {
         int framesToRead = Math.min (1000, frameCount - totalFramesRead);
         int framesRead = readFrames (in, framesToRead);
         decode (buffer, 0, framesRead, data, offset);
         totalFramesRead += framesRead;
         offset += framesRead;
         if (framesRead != framesToRead) break;
         }
      return totalFramesRead;
      }

   private int readFrames (InputStream in, int frameCount)
    throws IOException
      {
      int frameSize = channelCount * sampleSize;
      int bytesToRead = frameCount * frameSize;
      int bytesRead = 0;
      while (bytesRead != bytesToRead)
         {
         int byteRead = in.read (buffer, bytesRead, bytesToRead - bytesRead);
         if (byteRead == -1) break;
         bytesRead += byteRead;
         }
      return bytesRead / frameSize;
      }
   }
