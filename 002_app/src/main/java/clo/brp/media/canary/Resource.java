package clo.brp.media.canary;

/**
 * Resource represents a single Macintosh resource fork resource. It
 * is used by ResourceFork to describe opened resources and to provide
 * storage for their contents.
 *
 */
public class Resource
   {
   public String type;
   public short id;
   public String name;
   public byte attributes;
   public byte[] data;

   public static void validateType (String type)
      {
      if (type.length() != 4)
         throw new IllegalArgumentException ("Invalid resource type \"" +
          type + "\": length must be four.");
      }

   public Resource (String type, short id, String name, byte attributes, byte[] data)
      {
      validateType (type);
      this.type = type;
      this.id = id;
      this.name = name;
      this.attributes = attributes;
      this.data = data;
      }
   }
