package clo.brp.media.canary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MacBinary is a encoding standard for resource forks. This class
 * provides an interface for accessing resource forks in MacBinary files.
 * Note that the file may also have a data fork.
 */
public class MacBinaryFile
   {
   public static boolean isMacBinary (File f)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException
      {
      byte[] r = null;
      try { r = readHeader (f); }
      catch (clo.brp.exception.FileFormatException e)
          { return false; }

      // the MacBinary header bytes 0 and 74 must be zero
      if (r[0] != 0 || r[74] != 0) return false;

      // validate the data fork length
      int dataLength = readDataLength (r);
      if (dataLength < 0) return false;
      dataLength = alignTo128 (dataLength);

      // validate the resource fork length
      int rsrcLength = readResourceLength (r);
      if (rsrcLength < 0) return false;
      rsrcLength = alignTo128 (rsrcLength);

      int expectedLength = 128 + dataLength + rsrcLength;
      return expectedLength == f.length();
      }

   private static int readDataLength (byte[] r)
      {
      return ByteUtil.readInt (r, 83);
      }

   private static int readResourceLength (byte[] r)
      {
      return ByteUtil.readInt (r, 87);
      }

   private static int alignTo128 (int value)
      {
      int mod = value % 128;
      return mod == 0 ? value : value + 128 - mod;
      }

   private static byte[] readHeader (File f)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException, clo.brp.exception.FileFormatException
      {
      if (!f.exists())
         throw new clo.brp.exception.FileNotFoundException ("File not found.", f);
      if (!f.isFile())
         throw new IllegalArgumentException ("File \"" + f.getPath() + "\" is not a regular file.");
      if ((int)f.length() < 128)
         throw new clo.brp.exception.FileFormatException ("File is too small to be in MacBinary format.", f);
      return readRange (f, 0, 128);
      }

   private static byte[] readRange (File f, int offset, int bytesToRead)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException
      {
      try
         {
         // read the requested range from the file
         byte[] r = new byte [bytesToRead];
         FileInputStream stream = new FileInputStream (f);
         try
            {
            skipFully (stream, f, offset);
            readFully (stream, f, bytesToRead, r);
            }
         finally
            { stream.close(); }
         return r;
         }

      // file not found is an exception
      catch (java.io.FileNotFoundException e)
         { throw new clo.brp.exception.FileNotFoundException ("File not found.", f); }

      // other system I/O exceptions wrapped into our own
      catch (IOException e)
         { throw new clo.brp.exception.FileIoException (e.getMessage(), f); }
      }

   private static void skipFully (InputStream stream, File f, int n)
    throws IOException, clo.brp.exception.FileIoException
      {
      long remaining = n;
      while (remaining != 0)
         {
         long bytesRead = stream.skip (remaining);
         if (bytesRead == 0)
            throw new clo.brp.exception.FileIoException ("Skip operation failed.", f);
         remaining -= bytesRead;
         }
      }

   private static void readFully (InputStream stream, File f, int n, byte[] r)
    throws IOException, clo.brp.exception.FileIoException
      {
      int remaining = n;
      while (remaining != 0)
         {
         int bytesRead = stream.read (r, n - remaining, remaining);
         if (bytesRead == 0)
            throw new clo.brp.exception.FileIoException ("Read operation failed.", f);
         remaining -= bytesRead;
         }
      }

   private File file;
   private String type;
   private String creator;
   private int headerSize;
   private int dataLength;
   private int resourceOffset;
   private int resourceLength;

   public MacBinaryFile (File f)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException,
    clo.brp.exception.FileFormatException
      {
      // determine whether this is a MacBinary file
      if (!isMacBinary (f))
         throw new clo.brp.exception.FileFormatException ("File is not in MacBinary format.", f);

      // we'll need the file again when reading the fork
      this.file = f;

      byte[] r = readHeader (file);
      parseHeader (r);
      }

   private void parseHeader (byte[] r)
      {
      // fetch the filetype and creator from the file header
      type = new String (r, 65, 4);
      creator = new String (r, 69, 4);
      headerSize = 128;
      dataLength = readDataLength (r);
      resourceOffset = headerSize + alignTo128 (dataLength);
      resourceLength = readResourceLength (r);
      }

   public int getHeaderSize()
      {
      return headerSize;
      }

   public byte[] readResourceFork()
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileIoException
      {
      // read the resource fork into a byte array that we return
      return readRange (file, resourceOffset, resourceLength);
      }
   }
