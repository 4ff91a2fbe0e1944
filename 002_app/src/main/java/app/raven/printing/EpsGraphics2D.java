package app.raven.printing;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A Graphics2D implementation that writes its drawing operations to an
 * EPS file instead of a screen or printer.
 */

public class EpsGraphics2D extends Graphics2D{

  final private static String DELEGATE =
    "EPSGraphics2D does not support getDeviceConfiguration" ;

  /**
   * The named File to output to.
   */
  protected File outputFile;
  /**
   * The PrintStream for output.
   */
  protected PrintStream out;

  /**
   * Offsets in PostScript
   */
  protected int originX = 0;
  protected int originY = 0;

  /**
   * Width, height of the EPS file
   */
  protected double width = 0;
  protected double height = 0;

  /**
   * Clipping represent the current clipping state
   */
  protected Rectangle clip;
  /**
   * AppliedClip represents the current clipping state in PostScript. It is used to avoid
   * performing the clip operation unnecessarily.
   *
   * Applied clip is never public in any way. It is simply a flag to note
   * whether the Postscript clip operator needs to be applied to the state.
   */
  protected Rectangle appliedClip;

  /**
   * Delegate, for font metrics and other support
   */
  protected Graphics delegate;

	/**
   * Create a new EPSGraphics2D. Output will be written to the file. The dimensions
   * must be nonnegative integers.
   *
   * @param file the file to be output to.
   * @param width the width (in points).
   * @param height the height (in points).
   */
  public EpsGraphics2D(File file, double width, double height) throws IOException {

    this.outputFile = file;
    this.width = width;
    this.height = height;
    // The BoundingBox needs integers, so it is rounded up to cover the whole area: 100.2 points
    // becomes 101.
    int w = (int) Math.ceil(this.width);
    int h = (int) Math.ceil(this.height);

    // FileOutputStream truncates an existing file of this name.
    out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile)));

    // Need an EPS header. %!PS-Adobe-3.0 EPSF-3.0
    out.println("%!PS-Adobe-3.0 EPSF-3.0");

    out.println("%%BoundingBox: 0 0 " + w + " " + h);
    out.println("%%Title:  EPSGraphics2D Output");
    DateFormat df = DateFormat.getDateInstance();
    out.println("%%CreationDate:  " + df.format(new Date()));
    out.println("%%EndComments");

    // initialize clip to normal clip
    clip = new Rectangle(w, h);
    // applied clip is same.
    appliedClip = (Rectangle) clip.clone();

    // We need to create a delegate for font metrics, etc.
    JPanel p = new JPanel();
    JFrame f = new JFrame();
    f.getContentPane().add(p);
    f.setSize(0, 0);

    // getGraphics returns null for a panel that is not displayable, so the frame is shown just
    // long enough to get a Graphics for font metrics; this needs a display, and JFrame throws
    // HeadlessException without one.
    f.setVisible(true);
    delegate = p.getGraphics();
    f.setVisible(false);
  }

	/**
	 * Written for create()
	*/
  protected EpsGraphics2D(File file, PrintStream out, double width,
                          double height, int originX, int originY,
                          Rectangle clip, Rectangle appliedClip,Graphics fontDelegate){
    this.outputFile = file;
    this.out = out;
    this.width = width;
    this.height = height;
    this.originX = originX;
    this.originY = originY;
    // The clip is cloned so that clipRect or setClip on a copy leaves the parent's clip alone.
    this.clip = (Rectangle)clip.clone();
    // appliedClip is shared, not cloned: it mirrors the clip of the one PostScript stream that all
    // contexts write to, so every copy must see the same object.
    this.appliedClip = appliedClip;
    this.delegate = fontDelegate;
  }

/*----------------------------------------------------------------
	Now the required Public Methods to conform to the Graphics spec.
----------------------------------------------------------------*/

  public void close() {
    // Need a PostScript Footer:
    out.println("%%EOF");
    // The stream is shared with every copy from create(), so nothing drawn after this reaches the
    // file; PrintStream reports write failures only through checkError.
    out.close();
  }

  /**
   * Writes an EPS file with a TIFF bitmap preview image that includes the
   * current graphic image. The image can be seen (but not printed out) when
   * viewing in a non-PostScript viewer.
   *
   * @param image The image for the preview, usually from the calling applications
   * off-screen graphic.
   */
  public void writeWithTiffPreview(RenderedImage image) throws IOException {

    // request the bytes for a TIFF image
    File tempFile = new File(outputFile.getAbsolutePath()+".tmp.eps");
    FileOutputStream fos = new FileOutputStream(tempFile);

    ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
    ImageIO.write( image, "tiff", imageBytes );

    // A TIFF-enhanced EPS header format looks like this...
    //	  offset  value (bytes in decimal, not hex)
    //		 0: 0xC5
    //     1: 0xD0
    //     2: 0xD3
    //     3: 0xC6
    //     4: (32-bit little-endian int) offset to PostScript section (4 bytes)
    //     8: (32-bit little-endian int) length	of PostScript section (4 bytes)
    //    12: (32-bit little-endian int) offset to Windows Metafile section (4 bytes), or 0
    //    16: (32-bit little-endian int) length of Windows Metafile section.(4 bytes), or 0
    //    20: (32-bit little-endian int) offset to TIFF section, or 0 (4 bytes)
    //    24: (32-bit little-endian int) length of TIFF section, or 0 (4 bytes)
    //    28: (16-bit little-endian int) Checksum or 0xFFFF (2 bytes)
    ByteArrayOutputStream preEpsBytes = new ByteArrayOutputStream(30);

    //The TIFF bytes follow the 30-byte header and the PostScript section
    preEpsBytes.write( new byte[]{(byte)0xC5, (byte)0xD0,(byte)0xD3,(byte)0xC6} );
    // The PostScript section starts immediately after the 30-byte binary header.
    preEpsBytes.write( toLittleEndianBytes(30) );
    // The PostScript section is the file as it now stands on disk, so close() must run first;
    // until then bytes still held in the buffered stream are not counted in this length.
    int psLen = (int)outputFile.length();
    preEpsBytes.write( toLittleEndianBytes(psLen) );
    preEpsBytes.write( toLittleEndianBytes(0) );
    preEpsBytes.write( toLittleEndianBytes(0) );
    // The TIFF section starts right after the 30-byte header and the copied PostScript, so a
    // 1000-byte EPS file gives a TIFF offset of 1030.
    preEpsBytes.write( toLittleEndianBytes(psLen+30) );
    preEpsBytes.write( toLittleEndianBytes(imageBytes.size()) );
    preEpsBytes.write( 0xFFFF ); 	//one 0xFF byte of the checksum
    preEpsBytes.write( 0xFFFF ); 	//one 0xFF byte of the checksum

    //This section writes out all the above-binary-encoded bytes to
    //the top of the document.
    fos.write(preEpsBytes.toByteArray());

    // read in output file
    // write out output file
    // write out TIFF
    FileInputStream psReader = new FileInputStream(outputFile);
    byte readbuf[] = new byte[4096];
    int nBytesRead;
    while ((nBytesRead = psReader.read(readbuf)) > 0) {
      fos.write(readbuf, 0, nBytesRead);
    }//end while
    psReader.close();
    fos.write(imageBytes.toByteArray());
    fos.flush();
    fos.close();
    //
    //At this point we've written out all of fos, so we delete the original
    //EPS and use its name for the TIFF enhanced EPS.
    //
    outputFile.delete();
    // After the rename the file begins with the binary header rather than %!PS, so readers must
    // use the offsets in that header to find the PostScript.
    tempFile.renameTo(outputFile);
  }//end writeWithTiffPreview

	/**
	 * TIFF uses little-endian format to store binary int data
	 * @param val  integer to convert to byte[4]
	 * @return byte[4] in little-endian order
	*/
  private byte[] toLittleEndianBytes(int val){
  	// Lowest byte first, so 30 becomes {0x1E, 0, 0, 0} and 1030 becomes {0x06, 0x04, 0, 0}.
  	byte ea[] = new byte[4];
    ea[3] = (byte) ( 0xFF & (val >> 24));	//High byte
    ea[2] = (byte) ( 0xFF & (val >> 16));
    ea[1] = (byte) ( 0xFF & (val >> 8));
    ea[0] = (byte) ( 0xFF & val );				//Low byte
		return ea;
  }//end toLittleEndian

  public Graphics create() {
    // The copy writes to the same stream and uses the same font delegate; later translate and clip
    // calls on it do not affect this context.
    EpsGraphics2D eg = new EpsGraphics2D(outputFile, out,
                                         width, height, originX, originY,
                                         clip, appliedClip,delegate);
    return (Graphics)eg;
  }

  /**
   * Translate the custom origin for drawing.
   */
  public void translate(int x, int y) {
    // Offsets accumulate and are added to every coordinate before the y flip.
    originX += x;
    originY += y;
  }

	Color color = Color.black;
	public Color getColor() {
		return color;
	}
  public void setColor(Color c) {
    color = c;
    // PostScript takes components from 0 to 1: 255 gives 1.0 and 128 gives about 0.502. Alpha is
    // not written, and a null colour throws NullPointerException.
    out.println("" + (((double) c.getRed()) / 255) + " "
                + (((double) c.getGreen()) / 255) + " "
                + (((double) c.getBlue()) / 255) + " setrgbcolor");
  }

  public void setPaintMode() {
    throw new UnsupportedOperationException(
        "EPSGraphics2D does not support setPaintMode");
  }

  public void setXORMode(Color color) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setXORMode");
  }

  public Font getFont() {
    return delegate.getFont();
  }

  public void setFont(Font font) {
    delegate.setFont(font);
  }

  public FontMetrics getFontMetrics(Font font) {
    return ((Graphics2D) delegate).getFontMetrics(font);
  }

  public Rectangle getClipBounds() {
    // This returns the live clip field, not a copy, so a caller that changes the result changes
    // this context's clip.
    return clip;
  }

  /**
   * Clip to a rectangle. Shape clipping is not supported, so this code
   * just changes the values of clip.
   */
  public void clipRect(int x, int y, int w, int h) {
    // Intersection can only narrow the clip; it is written to PostScript at the next draw, through
    // applyClip.
    clip = clip.intersection(new Rectangle(x, y, w, h));
  }

  public void setClip(int x, int y, int w, int h) {
    // Unlike clipRect, this replaces the clip outright, which can also widen it.
    clip = new Rectangle(x, y, w, h);
  }

  public Shape getClip() {
    return getClipBounds();
  }

  public void setClip(Shape clip){
  	throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setClip");
  }

  /**
   * Apply a clip to the PostScript if it is different from the current
   * PostScript clip.
   */
  protected void applyClip() {
    if (!appliedClip.equals(clip)) {
      appliedClip.x = clip.x;
      appliedClip.y = clip.y;
      appliedClip.width = clip.width;
      appliedClip.height = clip.height;
      int x = originX + clip.x;
			int y = originY + clip.y;
 			// Java y grows downward and PostScript y grows upward: with height 100 and y 10, the
 			// top edge lands at 89, and the path then runs right, down and left from there.
 			y = (int) height - y - 1;
			out.println(""+x+" "+y+" moveto");
			out.println(""+clip.width+" 0 rlineto");
			out.println("0 "+ -clip.height+" rlineto");
 	  	out.println(""+ -clip.width+" 0 rlineto");
  		out.println("closepath");

			// initclip resets to the full page before clip, so the new rectangle replaces the old
			// PostScript clip instead of intersecting with it.
			out.println("initclip");
			out.println("clip");
			// clip does not consume the path, so it is cleared here to keep the rectangle out of
			// the next stroke or fill.
			out.println("newpath");
    }
  }

  public void copyArea(int x, int y, int w, int h, int dx, int dy) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support copyArea");
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    applyClip();
    x1 = x1 + originX;
    y1 = y1 + originY;
    x2 = x2 + originX;
    y2 = y2 + originY;

    // Flip to PostScript's bottom-up y axis
    y1 = (int) height - y1 - 1;
    y2 = (int) height - y2 - 1;
    out.println("" + x1 + " " + y1 + " moveto");
    out.println("" + x2 + " " + y2 + " lineto");
    out.println("stroke");
  }

  public void fillRect(int x, int y, int w, int h) {
    // Any colour that is not fully opaque produces no output at all, since PostScript here has no
    // transparency.
    if (this.getColor().getAlpha() != 255){
      return;
    }//end if
    applyClip();
    x = x + originX;
    y = y + originY;
    // rectfill with a negative height extends downward from the flipped top edge: height 100, y 10
    // and h 20 cover PostScript y 69 to 89.
    y = (int) height - y - 1;
    // rectfill = x y w h rectfill ->
    out.println("" + x + " " + y + " " + w + " " + (-h) + " rectfill");
  }

  public void clearRect(int x, int y, int w, int h) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support clearRect");
  }

  public void drawRoundRect(int x, int y, int w, int h,
      int arcW, int arcH) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawRoundRect");
  }

  public void fillRoundRect(int x, int y, int w, int h,
          int arcW, int arcH) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support fillRoundRect");
  }

  public void drawOval(int x, int y, int w, int h) {
    applyClip();
    appendCircle(x, y, w, h);
    out.println("stroke");
  }

  public void fillOval(int x, int y, int w, int h) {
    if (this.getColor().getAlpha() != 255){
      return;
    }//end if
    applyClip();
    appendCircle(x, y, w, h);
    out.println("fill");
  }

  protected void appendCircle(int x, int y, int w, int h) {
    // When called from drawOval or fillOval, the clip is already applied, so this call writes
    // nothing.
    applyClip();
    x = x + originX;
    y = y + originY;
    // Radius is half of the larger of width and height
    int radius = Math.abs(w) / 2;
    if (Math.abs(h) / 2 > radius){
      radius = Math.abs(h) / 2;
    }
    // The centre sits one radius from the corner, toward the side that w and h extend; w 40 and h
    // 20 at 0,0 give radius 20 and centre (20, 20), so ellipses come out as circles.
    if (w >= 0) {
      x = x + radius;
    } else {
      x = x - radius;
    }
    if (h >= 0) {
      y = y + radius;
    } else {
      y = y - radius;
    }
    y = (int) height - y - 1;
    out.println("" + x + " " + y + " " + radius + " 0 360 arc");
  }

  public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawArc");
  }

  public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support fillArc");
  }

  public void drawPolyline(int[] xPoints, int[] yPoints,
      int nPoints) {
    // Just like drawLine
    for (int i = 0; i < nPoints - 1; i++) {
      drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
    }
  }//end drawPolyline

  public void drawPolygon(int[] xPoints, int[] yPoints,
          int nPoints) {
    // Place in a polyline and close the shape using drawLine
    drawPolyline(xPoints, yPoints, nPoints);
    // nPoints must be at least 1, or the index here is -1.
    drawLine(xPoints[nPoints - 1], yPoints[nPoints - 1],
            xPoints[0], yPoints[0]);
  }//end drawPolygon

  public void fillPolygon(int[] xPoints, int[] yPoints,
          int nPoints) {
    if (this.getColor().getAlpha() != 255){
      return;
    }//end if
    applyClip();
    // Plot points to a general path, and then use the fill function
    int x = originX + xPoints[0];
    int y = originY + yPoints[0];
    y = (int) height - y - 1;
    out.println("" + x + " " + y + " moveto");
    // The loop starts at 0, so the first lineto repeats the moveto point; it is a zero-length
    // segment.
    for (int i = 0; i < nPoints; i++) {
      x = originX + xPoints[i];
      y = originY + yPoints[i];

      // Deal with upside down coordinates
      y = (int) height - y - 1;
      out.println("" + x + " " + y + " lineto");
    }
    // A final lineto back to the first point closes the outline before the fill.
    x = originX + xPoints[0];
    y = originY + yPoints[0];
    y = (int) height - y - 1;

    out.println("" + x + " " + y + " lineto");
    out.println("fill");

  }//end fillPolygon

  public void drawString(String str, int x, int y) {
    drawString(str, (float) x, (float) y);
  }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    // Image returns -1 for a size that is not yet known, so the image must be fully loaded before
    // this call.
    int w = img.getWidth(observer);
    int h = img.getHeight(observer);
    return drawImage(img, x, y, x+w, y+h,0, 0, w, h, observer);
  }

  public boolean drawImage(Image img, int x, int y,
          int width, int height, ImageObserver observer) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)");
  }

  public boolean drawImage(Image img, int x, int y,
          Color bgcolor, ImageObserver observer) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)");
  }

  public boolean drawImage(Image img, int x, int y, int width, int height,
          Color bgcolor, ImageObserver observer) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)");
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
          int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
    applyClip();
    // Only BufferedImage is supported, so cast it and error if we can't
    if (img instanceof BufferedImage) {

      BufferedImage bImg = (BufferedImage) img;

      // only RGB and ARGB int images; alpha samples are dropped
      if (bImg.getType() != BufferedImage.TYPE_INT_RGB
        && bImg.getType() != BufferedImage.TYPE_INT_ARGB) {
        throw new UnsupportedOperationException(
          "EPSGraphics2D does not support drawImage called on"
          + " BufferedImages with types other than TYPE_INT_RGB");
      }

      // Source Image Size
      int w = sx2 - sx1;
      int h = sy2 - sy1;

      // Screen size
      int sw = dx2 - dx1;
      int sh = dy2 - dy1;

      // Careful to place image down to the left by height, since positive
      // height grows DOWN.
      dx1 = originX + dx1;
      dx2 = originX + dx2;
      dy1 = originY + dy1;
      dy2 = originY + dy2;

      // Mirror vertically.
						dy1 = (int) (height - dy1 - 1);
      dy2 = (int) (height - dy2 - 1);
      out.println("gsave");
      // dy1 is now the PostScript y of the image's top edge, and subtracting sh moves the origin
      // to its bottom edge: height 100, dy1 10 and sh 20 give 69.
      out.println("" + dx1 + " " + (dy1-sh) + " translate");
      // This stretches the unit square to sw by sh points; the image matrix below maps the w by h
      // samples onto that square with row 0 at the top.
      out.println("" + sw + " " + sh + " scale");

      // 8 bits per sample, so that is 24 bits per pixel.
      out.println("" + w + " " + h + " 8 [" + w + " 0 0 " + (-h) + " 0 " + h
        + "]");

      // This represents the function that feeds in the following hex data...
      out.println(
        "{currentfile 3 " + w + " mul string readhexstring pop} bind");

      // Hard-coded to 24-bit RGB right now...
      // This is the Colorimage command
      out.println("false 3 colorimage");

      // Get the hex data for the image.
      int[] pixels = bImg.getData(
        new Rectangle(sx1, sy1, w, h)).getPixels(0, 0, w, h, (int[]) null);
      String hex = "";
      int j = 0;
      for (int i = 0; i <pixels.length; i++) {
        // skip the alpha sample of ARGB pixels
        if (bImg.getType() == BufferedImage.TYPE_INT_ARGB && i % 4 == 3) {
          continue;
        }
        int pv = pixels[i];
        String pvh = Integer.toHexString(pixels[i]);
        // Each sample is 0 to 255, so its hex form has one or two digits; 10 becomes "0a", keeping
        // exactly two characters per sample.
        if (pvh.length() == 1) {
          pvh = "0" + pvh;
        }//end if
        hex += pvh ;
        j+=2;
        // j counts hex characters, so each 60-character line holds 30 samples, which is 10 RGB
        // pixels.
        if (j == 60) {
          // Use 60 chars per line.
          out.println(hex);
          hex = "";
          j = 0;
        }//end if
      }//end for
      // Writes the final partial line when the sample count is not a multiple of 30.
      if (j != 0) {
        out.println(hex);
      }
      out.println("grestore");
    }else{
      throw new UnsupportedOperationException(
        "EPSGraphics2D does not support drawImage called on a non-BufferedImage");
    }
    return true;

  }//end drawImage

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
          int sx1, int sy1, int sx2, int sy2, Color bgcolor,
          ImageObserver observer) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)");
    }

  public void dispose() {
    delegate.dispose();
  }

  public void draw(Shape s) {
    if (s instanceof Line2D) {
      Line2D l = (Line2D) s;
      // The casts truncate toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
      drawLine((int) l.getX1(), (int) l.getY1(), (int) l.getX2(), (int) l.getY2());
    } else {
      throw new UnsupportedOperationException("EPSGraphics2D does not support draw( " + s + " )");
    }
  }

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(Image img, AffineTransform xform, ImageObserver observer)");
  }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawImage(BufferedImage img, BufferedImageOp op, int x, int y)");
  }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawRenderedImage(RenderedImage img, AffineTransform xform )");
  }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawRenderableImage(RenderedImage img, AffineTransform xform )");
  }

  public void drawString(String str, float x, float y) {
		applyClip();
    Font font = getFont();
    String fontName = font.getName();
    int fontSize = font.getSize();

    x = x + originX;
    y = y + originY;
    float flipY = (float) height - y - 1.0F;

    // Only the size of the current font is used; text is always set in Helvetica, whatever the
    // font's name.
    out.println("/Helvetica findfont");
    out.println("" + fontSize + " scalefont setfont ");

    out.println("" + x + " " + flipY + " moveto");
    // escape the characters that are special inside a PostScript string
    String text = str == null ? null
        : str.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    // Backslashes are escaped before the parentheses so the backslashes added for ( and ) are not
    // doubled; a null str is written as (null).
    out.println("(" +text + ")" + " show");
    // show leaves a current point behind, and this clears it before the next path.
    out.println("newpath");
  }

  /**
   *  Draws the text given by the specified iterator, using this graphics context's current color. The iterator has to specify a font for each character. The baseline of the first character is at position (x, y) in this graphics context's coordinate system.
   */
  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawString( AttributedCharacterIterator iterator, int x, int y )");
  }

  /**
   * Renders the text of the specified AttributedCharacterIterator, using this Graphics2D's Paint attribute.
   */
  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawString( AttributedCharacterIterator, float, float)");
  }

  public void drawGlyphVector(GlyphVector g, float x, float y) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support drawGlyphVector");
  }

  public void fill(Shape s) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support fill");
  }

  public boolean hit(Rectangle r, Shape s, boolean onStroke) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support hit");
  }

  public GraphicsConfiguration getDeviceConfiguration() {
    throw new UnsupportedOperationException(DELEGATE);
  }

  public void setComposite(Composite comp) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setComposite");
  }

  public void setPaint(Paint paint) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setPaint");
  }

  public void setStroke(Stroke s) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setStroke");
  }

  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
    // Ignore hints
  }

  public Object getRenderingHint(RenderingHints.Key hintKey) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getRenderingHint");
  }

  public void setRenderingHints(Map hints) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setRenderingHints");
  }

  public void addRenderingHints(Map hints) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setRenderingHints");
  }

  public RenderingHints getRenderingHints() {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getRenderingHint");
  }

  public void translate(double tx, double ty) {
    // Truncated like the other casts: 1.7 becomes 1.
    translate((int)tx,(int)ty);
  }

  public void rotate(double theta) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support rotate");
  }

  public void rotate(double theta, double x, double y) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support rotate");
  }

  public void scale(double sx, double sy) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support scale");
  }

  public void shear(double shx, double shy) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support shear");
  }

  public void transform(AffineTransform Tx) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support transform");
  }

  public void setTransform(AffineTransform Tx) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setTransform");
  }

  public AffineTransform getTransform() {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getTransform");
  }

  public Paint getPaint() {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getPaint");
  }

  public Composite getComposite() {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getComposite");
  }

  public void setBackground(Color color) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support setBackground");
  }

  public Color getBackground() {
    return Color.white;
  }

  public Stroke getStroke() {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support getStroke");
  }

  public void clip(Shape s) {
    throw new UnsupportedOperationException(
            "EPSGraphics2D does not support clip");
  }
  /**
   * Return a new Rendering context.
   */
  public FontRenderContext getFontRenderContext() {
    return ((Graphics2D)delegate).getFontRenderContext();
  }
}
