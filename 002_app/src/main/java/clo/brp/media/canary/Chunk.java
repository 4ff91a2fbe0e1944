/*
 * Holds a chunk's bytes and a cursor; each read helper decodes the value at the cursor and then
 * advances it, so subclasses must read fields in file order.
 */
package clo.brp.media.canary;

public class Chunk
   {
   protected String id;
   /**
    * Stays 0 unless a subclass sets it; CanaryFile adds it to its running sample-data offset.
    */
   protected int dataSize;
   protected byte[] data;
   protected int position;

   public Chunk (String id, byte[] data)
      {
      this.id = id;
      this.data = data;
      this.position = 0;
      }

   public int getDataSize()
      { return dataSize; }

   protected short readShort()
      {
      short s = ByteUtil.readShort (data, position);
      position += 2;
      return s;
      }

   protected int readInt()
      {
      int i = ByteUtil.readInt (data, position);
      position += 4;
      return i;
      }

   protected String readString (int width)
      {
      String s = ByteUtil.readPascalString (data, position);
      // The field takes a length byte plus width bytes whatever the string's actual length.
      position += width + 1;
      return s;
      }

   /**
    * Doubles are stored as text in a 47-byte Pascal string field, so each uses 48 bytes.
    */
   protected double readDouble()
      { return Double.parseDouble (readString (47)); }

   protected boolean readBoolean()
      {
      boolean b = data[position] != 0;
      position++;
      return b;
      }
   }
