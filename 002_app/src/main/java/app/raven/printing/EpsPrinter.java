package app.raven.printing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

/** ComponentPrinter implementation which prints to an EPS file */
public class EpsPrinter implements ComponentPrinter {

  final ArrayList components = new ArrayList();
  double spacing = 0.0;
  File outputFile;
  private boolean bitmapEnabled = false;

  public EpsPrinter() {
    outputFile = new File("testOut.eps");
  }

  public EpsPrinter(File outputFile, boolean enabled) {
    this.outputFile = outputFile;
    this.bitmapEnabled = enabled;
  }

  public void addComponent(Component c) {
    components.add(c);
  }

  public void setSpacing(double p) {
    spacing = p;
  }

  public void print() {
    // determine size
    double w, h;
    double heightSum = 0.0;
    double maxWidth = 0.0;
    for (int idx = 0; idx < components.size(); idx++) {
      Component c = (Component)components.get(idx);
      Dimension s = c.getSize();
      w = s.width;
      // Spacing follows every component, the last one included. Two components 100 high with
      // spacing 10 give a page height of 220.
      heightSum += (s.height + spacing);
      if (w > maxWidth) maxWidth = w;
    }

    // we create a bitmap of the component (used for the tiffPreview)
    BufferedImage img = null;
    Graphics2D bitmapGraphics = null;
    if (bitmapEnabled) {
      // The preview bitmap matches the EPS page size, with fractions cut off to whole pixels.
      img = new BufferedImage((int)maxWidth,(int)heightSum,BufferedImage.TYPE_INT_RGB);
      bitmapGraphics = img.createGraphics();
      bitmapGraphics.setBackground(Color.white);
      bitmapGraphics.clearRect(0,0,(int)maxWidth,(int)heightSum);
    }

    // use the EPS graphics class to generate the EPS file from the graphics content
    EpsGraphics2D g = null;
    try {
      g = new EpsGraphics2D(outputFile,maxWidth,heightSum);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Could not create EPS file " + outputFile, e);
    }

    // loop through each component, creating a new graphics object as a subset of the main graphics
    double height = 0.0;
    for (int idx = 0; idx < components.size(); idx++) {
      Component c = (Component)components.get(idx);
      Dimension s = c.getSize();
      w = s.width;
      h = s.height;

      // center the component
      double xPos = (maxWidth - w)/2.0;
      // A component as wide as the widest one starts at x 0. One 60 wide on a 100-wide page starts
      // at x 20.
      if (xPos < 0.0) xPos = 0.0;

      // get the subset graphics
      Graphics s1 = g.create((int)xPos,(int)height,(int)maxWidth,(int)heightSum);
      Graphics s2 = null;
      if (bitmapEnabled) s2 = bitmapGraphics.create((int)xPos,(int)height,(int)maxWidth,(int)heightSum);
      // The offset moves down before painting, so the next component starts below this one plus
      // the spacing.
      height += (h + spacing);

      // paint to graphics
      if (c instanceof JComponent) {
        JComponent j = (JComponent)c;
        boolean b = j.isDoubleBuffered();
        // Double buffering is turned off so the component paints straight into the given graphics.
        // Its earlier setting is put back afterwards.
        j.setDoubleBuffered(false);
        j.paint(s1);
        if (bitmapEnabled) j.paint(s2);
        j.setDoubleBuffered(b);
      } else {
        c.paint(s1);
        if (bitmapEnabled) c.paint(s2);
      }
    }
    // close eps file
    g.close();

    // clear components
    components.clear();

    // write tiff preview
    if (bitmapEnabled) {
      try {
        g.writeWithTiffPreview(img);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

}
