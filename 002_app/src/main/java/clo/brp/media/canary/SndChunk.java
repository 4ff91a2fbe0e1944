/*
 * Reads the Csnd chunk; CanaryFile copies its channels, frames, sampleRate and sampleBits as the
 * format of the sample data.
 */
package clo.brp.media.canary;

public class SndChunk extends Chunk
   {
   public short channels;
   public int frames;
   public int offset;
   public double duration;
   public double sampleRate;
   public short sampleBits;
   public double startTime;
   public double endTime;
   public int markerCount;

   public SndChunk (byte[] data)
      {
      super ("Csnd", data);

      channels = readShort();
      frames = readInt();
      offset = readInt();
      duration = readDouble();
      sampleRate = readDouble();
      sampleBits = readShort();
      startTime = readDouble();
      endTime = readDouble();
      markerCount = readInt();
      // Four bytes per sample per channel, matching the 32-bit samples CanaryFile reads and
      // interleaves.
      dataSize = channels*frames*4;
      }
   }
