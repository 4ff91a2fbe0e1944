/*
 * Reads the Ccor chunk's header fields in file order from its data, then derives the size of its
 * sample data.
 */
package clo.brp.media.canary;

public class CcorChunk extends Chunk
   {
   public short channels;
   public int frames;
   public int startFrame;
   public double startTime;
   public double endTime;
   public boolean looped;
   public boolean reversed;
   public int markerCount;

   public CcorChunk (byte[] data)
      {
      super ("Ccor", data);

      channels = readShort();
      frames = readInt();
      startFrame = readInt();
      startTime = readDouble();
      endTime = readDouble();
      looped = readBoolean();
      reversed = readBoolean();
      markerCount = readInt();
      // Four bytes per sample, so 2 channels of 100 frames give 800 bytes.
      dataSize = channels*frames*4;
      }
   }
