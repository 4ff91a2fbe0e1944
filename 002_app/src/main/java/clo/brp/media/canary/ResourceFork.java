package clo.brp.media.canary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ResourceFork is an interface for reading from the Macintosh resource
 * fork containers in Canary files.
 */
public class ResourceFork
   {
   private Map /* [String, [Integer, Resource]] */ resources;
   private boolean debug = false;

   public ResourceFork (File file)
    throws clo.brp.exception.FileNotFoundException, clo.brp.exception.FileResourceForkNotFoundException,
    clo.brp.exception.FileIoException
      {
      if (!file.exists())
         throw new clo.brp.exception.FileNotFoundException ("File not found.", file);
      if (!file.isFile())
         throw new IllegalArgumentException ("File \"" + file.getPath() +
          "\" is not a regular file.");

      // attempt to read the file, as though it were in "namedfork" format
      try
         {
         String strRsrcFork = file.getPath() + "/..namedfork/rsrc";
         File fileRsrc = new File (strRsrcFork);
         FileInputStream fI = new FileInputStream (fileRsrc);
         byte[] readBytes;
         try
            {
            int bytes = (int)fileRsrc.length();
            readBytes = new byte[bytes];
            fI.read (readBytes, 0, readBytes.length);
            }
         finally
            {
            fI.close();
            }

         // try to parse and validate the resource fork
         parse (readBytes);
         }
      // a missing resource fork gets its own exception
      catch (java.io.FileNotFoundException e)
         { throw new clo.brp.exception.FileResourceForkNotFoundException ("File resource fork not found.", file); }

      // other system I/O exceptions wrapped into our own
      catch (IOException e)
         { throw new clo.brp.exception.FileIoException (e.getMessage(), file); }
      }

   public ResourceFork (byte[] resourceData)
      {
      this.parse (resourceData);
      }

   private void parse (byte[] readBytes)
      {
      resources = new HashMap();
      byte[] rF = readBytes;
      log ("resource fork length " + rF.length);
      if (rF.length == 0) return;

      // read data & map offsets
      int dataOffset = readInt (rF, 0);
      int mapOffset = readInt (rF, 4);
      log ("data and map offsets " + dataOffset + " " + mapOffset);

      // read data & map lengths
      int dataLength = readInt (rF, 8);
      int mapLength = readInt (rF, 12);
      log ("data and map lengths " + dataLength + " " + mapLength);

      // read resource map offsets
      int typeListOffset = mapOffset + readUInt16 (rF, mapOffset + 24);
      int nameListOffset = mapOffset + readUInt16 (rF, mapOffset + 26);
      log ("resource map offsets " + typeListOffset + " " + nameListOffset);

      // read number of types (stored in the file as one less)
      int numTypes = (readUInt16 (rF, typeListOffset) + 1) & 0xffff;
      log ("num types " + numTypes);

      // read resource types
      for (int type = 0; type != numTypes; type++)
         {
         int typeOffset = typeListOffset + 2 + type * 8;
         String resType = new String (rF, typeOffset, 4);
         int numResources = readUInt16 (rF, typeOffset + 4) + 1;
         log ("type " + type + " \"" + resType + "\" " + numResources);
         int refOffset = typeListOffset + readUInt16 (rF, typeOffset + 6);

         // map of known resource ids and details on this type
         Map typeResources = new HashMap();

         // read all resources of this type
         for (int res = 0; res != numResources; res++)
            {
            short id = readShort (rF, refOffset);
            short nameOffset = readShort (rF, refOffset + 2);
            String name = null;
            if (nameOffset != (short)0xffff)
               name = readString (rF, nameListOffset + nameOffset);
            byte attr = rF[refOffset + 4];
            int dOffset = dataOffset + readUInt24 (rF, refOffset + 5);
            int dLength = readInt (rF, dOffset);
            if (dLength < 0 || dLength > rF.length - dOffset - 4)
               throw new IllegalArgumentException ("Resource data length " +
                dLength + " exceeds the resource fork.");

            // allocate and set data for this resource
            byte[] data = new byte [dLength];
            System.arraycopy (rF, dOffset + 4, data, 0, dLength);
            Resource resource = new Resource (resType, id, name, attr, data);

            // add this resource to the type resources map
            typeResources.put (new Integer (id), resource);

            // advance to the next resource in the type list
            refOffset += 12;
            }

         // add this type map to the resources map
         resources.put (resType, typeResources);
         }
      }

   private void log (String message)
      {
      if (debug)
         System.out.println (message);
      }

   private int readInt (byte[] b, int location)
      { return ByteUtil.readInt (b, location); }

   private short readShort (byte[] b, int location)
      { return ByteUtil.readShort (b, location); }

   private int readUInt24 (byte[] b, int location)
      { return ByteUtil.readUInt24 (b, location); }

   private int readUInt16 (byte[] b, int location)
      { return ByteUtil.readUInt16 (b, location); }

   private String readString (byte[] b, int location)
      { return ByteUtil.readPascalString (b, location); }

   /**
    * Retrieve a resource from the resource fork by type and resource id.
    * Null is returned if no such resource is found in the fork.
    * @param type  The type of the resource to be fetched: must be
    * four characters.
    * @param id    The id of the resource to be fetched.
    * @return      A {@link Resource} with details about the resource and
    * its data, or null if no such resource exists in the fork.
    */
   public Resource getResource (String type, int id)
      {
      Resource.validateType (type);
      Map typeResources = (Map)resources.get (type);
      if (typeResources == null)
         return null;
      return (Resource)typeResources.get (new Integer (id));
      }
   }
