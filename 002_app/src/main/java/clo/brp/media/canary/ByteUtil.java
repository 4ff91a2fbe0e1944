/*
 * Static helpers decode big-endian integers and length-prefixed strings from a byte array at a
 * given index, for the chunk parsers and resource fork reader.
 */
package clo.brp.media.canary;

/**
 * Byte conversion utility methods.
 */
public class ByteUtil
   {
   public static int readInt (byte[] r, int loc)
      { return readSignedInt (r, loc, 4); }

   private static int readSignedInt (byte[] r, int loc, int bytes)
      {
      // The first byte is left unmasked so its sign carries through; two bytes FF 00 start eB at
      // -1 and end at -256.
      int eB = r[loc];
      for (int i = 1; i != bytes; i++)
         eB = (eB << 8) | (r[loc + i] & 0xff);
      return eB;
      }

   public static short readShort (byte[] r, int loc)
      { return (short)readSignedInt (r, loc, 2); }

   public static int readUInt24 (byte[] r, int loc)
      { return readUnsigned (r, loc, 3); }

   private static int readUnsigned (byte[] r, int loc, int bytes)
      {
      int eB = 0;
      // Every byte is masked, so FF FF over two bytes gives 65535 rather than -1.
      for (int i = 0; i != bytes; i++)
         eB = (eB << 8) | (r[loc + i] & 0xff);
      return eB;
      }

   public static int readUInt16 (byte[] r, int loc)
      { return readUnsigned (r, loc, 2); }

   public static String readPascalString (byte[] r, int loc)
      {
      // The first byte is an unsigned length from 0 to 255, and the string is the bytes after it,
      // decoded with the platform default charset.
      int len = r[loc] & 0xff;
      String str = new String (r, loc + 1, len);
      return str;
      }
   }
