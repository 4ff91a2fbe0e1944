/*
 * Reads the Cspk chunk's fields in stored order, since each read advances the shared cursor, and
 * derives its data size from channels and frames.
 */
package clo.brp.media.canary;

public class SpkChunk extends Chunk
   {
   public short channels;
   public int frames;
   public int startFrame;
   public double startTime;
   public double endTime;
   public int loopStart;
   public int loopEnd;
   public int loopCount;
   public short mode;
   public double pitch;
   public double gain;
   public short flags;
   public int markerCount;

   public SpkChunk (byte[] data)
      {
      super ("Cspk", data);

      channels = readShort();
      frames = readInt();
      startFrame = readInt();
      startTime = readDouble();
      endTime = readDouble();
      loopStart = readInt();
      loopEnd = readInt();
      loopCount = readInt();
      // Shorts take 2 bytes and are sign-extended, so mode can be negative.
      mode = readShort();
      pitch = readDouble();
      gain = readDouble();
      flags = readShort();
      markerCount = readInt();
      // Four bytes per sample: 1 channel of 50 frames gives 200 bytes.
      dataSize = channels*frames*4;
      }
   }
