/*
 * Collects AWT components and, on print(), shows the system print dialog and stacks them top to
 * bottom on one page, each centered horizontally in the imageable area with the spacing added
 * below it. The page format starts as the job default and can be replaced through showPageDialog
 * before printing; the component list is emptied after every print call, whether or not the user
 * confirmed.
 */
package app.raven.printing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JComponent;

/** ComponentPrinter implementation which prints through a printer job chosen in the print dialog.
 */
public class JobPrinter implements ComponentPrinter {

  final ArrayList components = new ArrayList();
  double spacing = 0.0;

  private PageFormat pageFormat;

  public JobPrinter() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    pageFormat = pj.defaultPage();
  }

  public PageFormat getPageFormat() {
    return pageFormat;
  }

  public void showPageDialog() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    pageFormat = pj.pageDialog(pageFormat);
  }

  public void addComponent(Component c) {
    components.add(c);
  }

  public void setSpacing(double p) {
    spacing = p;
  }

  public void print() {

    // create printable object
    Printable toPrint = new Printable() {
      public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Only page 0 is rendered; returning 1 (Printable.NO_SUCH_PAGE) ends the job, so
        // components past the page height are not continued onto another page.
        if (pageIndex != 0) return(1);

        // determine size
        double w, h;
        double imageableWidth =pageFormat.getImageableWidth();
        double imageableHeight =pageFormat.getImageableHeight();
        double y = pageFormat.getImageableY();

        // loop through each component, creating a new graphics object as a subset of the main graphics
        for (int idx = 0; idx < components.size(); idx++) {
          Component c = (Component)components.get(idx);
          Dimension s = c.getSize();
          w = s.width;
          h = s.height;

          // center component
          double xPos = (imageableWidth-w)/2.0;
          // A component wider than the imageable area is left-aligned instead of shifted left,
          // e.g. width 500 on 468 gives -16, clamped to 0.
          if (xPos < 0.0) xPos = 0.0;

          // get graphics subset
          Graphics s1 = g.create((int)(xPos+pageFormat.getImageableX()),(int)y,(int)imageableWidth,(int)imageableHeight);
          y += (h + spacing);

          // paint to graphics
          if (c instanceof JComponent) {
            JComponent j = (JComponent)c;
            boolean b = j.isDoubleBuffered();
            // Double buffering is switched off while painting so the component draws straight onto
            // the printer graphics, then the old setting is restored.
            j.setDoubleBuffered(false);
            j.paint(s1);
            j.setDoubleBuffered(b);
          } else {
            c.paint(s1);
          }
          s1.dispose();
        }
        return(0);
      }
    };

    // begin print job
    PrinterJob pj = PrinterJob.getPrinterJob();
    // A cancelled dialog prints nothing, yet the components are still cleared below.
    if (pj.printDialog()) {
      try{
        pj.setPrintable(toPrint,pageFormat);
        pj.print();
      } catch (PrinterException pe) {
        System.out.println("Printing failed:  "+pe);
      }
    }

    // clear components
    components.clear();

  }
}
