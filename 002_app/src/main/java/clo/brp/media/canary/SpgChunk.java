/*
 * Reads the Cspg chunk's fields in the order they are stored, since each read advances the shared
 * cursor, and derives the chunk's data size.
 */
package clo.brp.media.canary;

public class SpgChunk extends Chunk
   {
   public short channels;
   public int startFrame;
   public double startTime;
   public int blockSize;
   public int frames;
   public int sampleBytes;
   public double duration;
   public int loopStart;
   public int loopEnd;
   public int loopCount;
   public short mode;
   public double pitch;
   public double gain;
   public short flags;
   public int markerCount;

   public SpgChunk (byte[] data)
      {
      super ("Cspg", data);

      channels = readShort();
      startFrame = readInt();
      // Each text double consumes 48 bytes, so later fields sit past that field.
      startTime = readDouble();
      blockSize = readInt();
      frames = readInt();
      sampleBytes = readInt();
      duration = readDouble();
      loopStart = readInt();
      loopEnd = readInt();
      loopCount = readInt();
      mode = readShort();
      pitch = readDouble();
      gain = readDouble();
      flags = readShort();
      markerCount = readInt();
      // sampleBytes multiplies the size as well: 2 channels, 100 frames and 4 sampleBytes give
      // 3200 bytes.
      dataSize = channels*frames*sampleBytes*4;
      }
   }
