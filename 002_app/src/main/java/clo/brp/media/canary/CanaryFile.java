package clo.brp.media.canary;

import audio.media.javasound.FloatEncoding;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class CanaryFile
   {
   private File file;
   private MacBinaryFile macBinary;
   private ResourceFork resourceFork;
   private int channels;
   private double sampleRate;
   private int sampleBits;
   private int frames;
   private int dataOffset;

   public CanaryFile (File file)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException,
    clo.brp.exception.FileFormatException
      {
      this.file = file;
      this.openContainers();
      this.readChunks();
      }

   private void openContainers()
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException,
    clo.brp.exception.FileFormatException
      {
      // first check whether the file is in MacBinary format
      if (MacBinaryFile.isMacBinary (file))
         {
         // if so, open the MacBinary header and resource fork
         macBinary = new MacBinaryFile (file);
         byte[] data = macBinary.readResourceFork();
         resourceFork = new ResourceFork (data);
         }
      else
         {
         // not MacBinary: attempt to read the resource fork anyway
         macBinary = null;
         try { resourceFork = new ResourceFork (file); }

         // if the resource fork doesn't exist, the file is definitely not Canary
         catch (clo.brp.exception.FileResourceForkNotFoundException e)
            { throw new clo.brp.exception.FileFormatException ("File is not a Canary file.", file); }
         }
      }

   private void readChunks()
    throws clo.brp.exception.FileFormatException
      {
      // read the master Canary resource containing the list of chunks
      Resource resource = getCanaryResource();
      byte[] r = resource.data;

      // iterate over the entries describing all the chunks in the file
      int dataOffset = 0;
      int numChunks = readShort (r, 0);
      int chunkListOffset = 2;
      for (int chunkIndex = 0; chunkIndex != numChunks; chunkIndex++)
         {
         // fetch the chunk type and the id of its resource
         String chunkName = new String (r, chunkListOffset, 4);
         short chunkOffset = readShort (r, chunkListOffset + 4);
         chunkListOffset += 6;	// each entry holds a 4-byte type and a short id

         // get the chunk's data
         Resource chunkResource = resourceFork.getResource (chunkName, chunkOffset);
         if (chunkResource == null)
            throw new clo.brp.exception.FileFormatException ("File contains no " +
             chunkName + " chunk resource.", file);
         byte[] chunkData = chunkResource.data;
         new Chunk (chunkName, chunkData);

         // create an appropriate Chunk subclass for each chunk
         Chunk chunk;
         if (chunkName.equals ("Csnd"))
            {
            chunk = new SndChunk (chunkData);

            // remember this chunk's data offset, if it is actual sample data
            this.channels = ((SndChunk)chunk).channels;
            this.sampleRate = ((SndChunk)chunk).sampleRate;
            this.sampleBits = ((SndChunk)chunk).sampleBits;
            this.frames = ((SndChunk)chunk).frames;
            this.dataOffset = macBinary == null ? dataOffset :
             macBinary.getHeaderSize() + dataOffset;
            }
         else if (chunkName.equals ("Cspg"))
            chunk = new SpgChunk (chunkData);
         else if (chunkName.equals ("Cspk"))
            chunk = new SpkChunk (chunkData);
         else if (chunkName.equals ("Ccor"))
            chunk = new CcorChunk (chunkData);
         else if (chunkName.equals ("peak"))
            chunk = new PeakChunk (chunkData);
         else
            chunk = new Chunk (chunkName, chunkData);

         // advance to the next chunk's offset
         dataOffset += chunk.getDataSize();
         }
      }

   private Resource getCanaryResource()
    throws clo.brp.exception.FileFormatException
      {
      // find the actual Cnry resources in the resource fork
      Resource resource = resourceFork.getResource ("Cnry", 0);

      // the Cnry resource must exist with id 0
      if (resource == null)
         throw new clo.brp.exception.FileFormatException ("File contains no " +
          "Canary resource.", file);

      // no other validation of the Cnry resource necessary
      return resource;
      }

   private short readShort (byte[] b, int location)
      { return ByteUtil.readShort (b, location); }

   /**
    * Get the number of channels in the actual sample data.
    */
   public int getChannels()
      { return channels; }

   /**
    * Get the sample rate, in Hz, for the sample data.
    */
   public double getSampleRate()
      { return sampleRate; }

   /**
    * Get the number of frames in the sample data.
    * @return The number of frames.
    */
   public int getFrames()
      { return frames; }

   /**
    * Get the number of bytes from the beginning of the containing file
    * at which the sample data begins.
    */
   public int getDataOffset()
      {
      return dataOffset;
      }

   public AudioFormat getAudioFormat()
      {
      float sampleRate = (float)getSampleRate();
      int channels = getChannels();
      int bits = 32;
      boolean bigEndian = true;
      return new AudioFormat (FloatEncoding.FLOAT_32, sampleRate, bits, channels,
       channels * bits / 8, sampleRate, bigEndian);
      }

   public AudioInputStream getAudioInputStream()
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException
      {
      // transform the input file's bytes to the desired input stream
      try
         {
         FileInputStream fIS = new FileInputStream (file);
         InputStream dIS = new BufferedInputStream (fIS, 4096);
         boolean ok = false;
         try
            {
            skipBytes (dIS, getDataOffset());
            if (getChannels() != 1)
               {
               InputStream iIS = interleave (dIS);
               dIS.close();
               dIS = iIS;
               }
            ok = true;
            }
         finally
            {
            if (!ok)
               dIS.close();
            }
         return new AudioInputStream (dIS, getAudioFormat(),
          (long)getFrames());
         }

      // file not found is an exception
      catch (java.io.FileNotFoundException e)
         { throw new clo.brp.exception.FileNotFoundException ("File not found.", file); }

      // other system I/O exceptions wrapped into our own
      catch (IOException e)
         { throw new clo.brp.exception.FileIoException (e.getMessage(), file); }
      }

   private void skipBytes (InputStream dIS, int dataOffset)
    throws IOException, clo.brp.exception.FileIoException
      {
      long remaining = dataOffset;
      while (remaining != 0)
         {
         long bytesRead = dIS.skip (remaining);
         if (bytesRead == 0)
            throw new IOException ("Skip operation failed.");
         remaining -= bytesRead;
         }
      }

   private InputStream interleave (InputStream dIS)
    throws IOException
      {
      // get the number of channels and frames in the file
      int channels = getChannels();
      int frames = getFrames();

      // allocate the temporary buffers
      byte[] frameC = null;
      byte[] interleavedSamples = null;
      try
         {
         frameC = new byte [4 * frames];
         interleavedSamples = new byte [4 * channels * frames];
         }
      catch (OutOfMemoryError e)
         { throw new IOException ("Ran out of memory interleaving Canary file samples."); }

      // read each channel of data from Canary and interleave
      for (int channel = 0; channel != channels; channel++)
         {
         // read the samples for this channel
         int bytes = 4 * frames;
         readFully (dIS, bytes, frameC);

         // interleave samples into the output array
         int sampleIndex = 0;
         int interleavedSamplesIndex = 4 * channel;
         int interleavedStride = 4 * (channels - 1);
         for (int frame = 0; frame != frames; frame++)
            {
            interleavedSamples[interleavedSamplesIndex++] = frameC[sampleIndex++];
            interleavedSamples[interleavedSamplesIndex++] = frameC[sampleIndex++];
            interleavedSamples[interleavedSamplesIndex++] = frameC[sampleIndex++];
            interleavedSamples[interleavedSamplesIndex++] = frameC[sampleIndex++];
            interleavedSamplesIndex += interleavedStride;
            }
         }

      // wrap the interleaved samples in a stream
      ByteArrayInputStream bytes = new ByteArrayInputStream (interleavedSamples);
      return bytes;
      }

   private static void readFully (InputStream dIS, int bytes, byte[] frameC)
    throws IOException
      {
      int remaining = bytes;
      while (remaining != 0)
         {
         int bytesRead = dIS.read (frameC, bytes - remaining, remaining);
         if (bytesRead <= 0)
            throw new IOException ("Read operation failed.");
         remaining -= bytesRead;
         }
      }
   }
