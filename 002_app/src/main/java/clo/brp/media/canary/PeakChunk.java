/*
 * Reads the peak chunk's fields in order and derives its data size.
 */
package clo.brp.media.canary;

public class PeakChunk extends Chunk
   {
   public short channels;
   public int timestamp;
   public double peak;
   public int peakFrame;
   public int frames;
   public int sampleBytes;

   public PeakChunk (byte[] data)
      {
      super ("peak", data);

      channels = readShort();
      timestamp = readInt();
      peak = readDouble();
      peakFrame = readInt();
      frames = readInt();
      sampleBytes = readInt();
      // Unlike Csnd, sampleBytes also scales the size: 1 channel, 10 frames and 4 sampleBytes give
      // 160.
      dataSize = channels*frames*sampleBytes*4;
      }
   }
