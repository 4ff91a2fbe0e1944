package clo.brp.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class TextMetrics {
  public static Extent measure(String str, Graphics2D g2) {
    Font font = g2.getFont();
    FontRenderContext frc = g2.getFontRenderContext();

    Rectangle2D bounds = font.getStringBounds(str, frc);
    double width = bounds.getWidth();
    double height = bounds.getHeight();

    return new Extent(width, height);
  }

  public static double getAscent2(String str, Graphics2D g2) {
    Font font = g2.getFont();
    FontRenderContext frc = g2.getFontRenderContext();
    LineMetrics metrics = font.getLineMetrics(str, frc);

    return metrics.getAscent();
  }

  public static double getDescent2(String str, Graphics2D g2) {
    Font font = g2.getFont();
    FontRenderContext frc = g2.getFontRenderContext();
    LineMetrics metrics = font.getLineMetrics(str, frc);

    return metrics.getDescent();
  }

  public static double getBaselineOffset(String str, Graphics2D g2) {
    Font font = g2.getFont();
    FontRenderContext frc = g2.getFontRenderContext();
    LineMetrics metrics = font.getLineMetrics(str, frc);

    // Offset of the center baseline, relative to the roman baseline.
    return metrics.getBaselineOffsets()[Font.CENTER_BASELINE];
  }

  /**
   * Measures actual ink height from the top inked row down to the baseline by rendering the string
   * offscreen. The string needs a nonzero width, because BufferedImage rejects a width of 0.
   */
  public static int getInkHeight(String str, Graphics2D g2) {
    Font font = g2.getFont();

    AffineTransform deviceTransform = g2.getTransform();
    double scaleX = Math.hypot(deviceTransform.getScaleX(), deviceTransform.getShearY());
    double scaleY = Math.hypot(deviceTransform.getShearX(), deviceTransform.getScaleY());
    int exactWidth =
        (int) Math.ceil(font.getStringBounds(str, g2.getFontRenderContext()).getWidth() * scaleX);

    FontMetrics metrics = g2.getFontMetrics();
    LineMetrics lineMetrics = metrics.getLineMetrics(str, g2);
    int baseline = (int) Math.ceil(lineMetrics.getAscent());
    // The image is tall enough for ascent, descent and leading at the device scale, with the
    // baseline at ceil(ascent) in user space.
    int exactHeight =
        (int) Math.ceil((baseline + lineMetrics.getDescent() + lineMetrics.getLeading()) * scaleY);

    int[] pixels = new int[exactWidth * exactHeight];
    BufferedImage bi = new BufferedImage(exactWidth, exactHeight, BufferedImage.TYPE_INT_ARGB);

    bi.setRGB(0, 0, exactWidth, exactHeight, pixels, 0, exactWidth);

    Graphics2D big = bi.createGraphics();

    // It is important to preserve the scaling of the original graphics.
    double[] glyphAffine = new double[6];
    g2.getTransform().getMatrix(glyphAffine);
    // Entries 4 and 5 are the translation. Clearing them keeps scale and shear but draws at the
    // image origin.
    glyphAffine[4] = 0;
    glyphAffine[5] = 0;
    big.setTransform(new AffineTransform(glyphAffine));

    // It is important that the new graphics uses the same font.
    big.setFont(font);

    // We have to set all these rendering hints to match the original graphics
    // otherwise our image won't be a true representation of the source.
    big.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    big.setRenderingHint(
        RenderingHints.KEY_FRACTIONALMETRICS,
        g2.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS));
    big.setComposite(g2.getComposite());

    // It could be any color because opaqueness values for the pixels against
    // transparent black will yield the same results.
    big.setColor(Color.white);
    big.drawString(str, 0, baseline);

    bi.getRGB(0, 0, exactWidth, exactHeight, pixels, 0, exactWidth);

    big.dispose();

    // find the first row that contains an inked pixel
    int top = 0;
    int i = 0;
    // Scans rows from the top. If nothing is inked, top reaches exactHeight.
    rows: while (top != exactHeight) {
      for (int x = 0; x != exactWidth; x++) {
        if (pixels[i++] != 0) break rows;
      }
      top++;
    }

    // Example: baseline 12 and first inked row 3 give 10 rows of ink.
    return baseline - (int) Math.floor(top / scaleY) + 1;
  }
}
