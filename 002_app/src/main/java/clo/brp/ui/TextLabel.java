package clo.brp.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
Text line for offset ticks
*/
public class TextLabel {
  /**
   * Shared by every label. The first Graphics measured fixes the height for all later draws, even
   * if the font changes.
   */
  protected static int cachedLineHeight;
  protected static boolean lineHeightCached=false;

  int position = 0;                 //orientation of label position
  String text = "";          //text for label
  Color color = Color.black;        //solid color of text to draw
  double offset = 4.0;            //distance to draw label, in pixels, from point.
  boolean visible = true;           //true if this label is visible
  boolean allowOverflow=false;              //true to allow text to overrun region

  /**
  Create and initialize the label to null defaults
  */
  public TextLabel() { }
  public TextLabel(int position, String line, Color color, double offset) {
    setText(line);
    setPosition(position);
    this.color = color;
    this.offset = offset;
  }
  
  /**
  Set to true to allow text to overrun region.  Default is false.
  @see #draw(Graphics,double,double,Extent)
  */
  public void setAllowOverflow(boolean state) { this.allowOverflow = state; }

  /** @param color the color to make the text line */
  public void setColor(Color color) { this.color = color; }
  /** @param offset the text point offset in pixel units */
  public void setOffset(double offset) { this.offset = offset; }
  /** @param line the text to use for the line */
  public void setText(String line) { text = line; }
  /** @param position location for the line, orienting where the text lies relative
  to the offset position.
  */
  public void setPosition(int position) { this.position = position; }
  /** @param visible set to false to eliminate this label from the output*/
  public void setVisible(boolean visible) { this.visible = visible; }
  /** @return true if visible*/
  public boolean isVisible() { return visible; }
  /** Calculate drawing extent for caller */
  public Extent measure(Graphics g) {
    // An invisible label still reserves its offset along the leader direction and 1 px across it.
    if(!visible) {
      switch(position) {
        case 0:
        case 1:
          return new Extent(1., offset);
        default: return new Extent(offset, 1.);
      }
    }
    Font f = g.getFont();
    Graphics2D g2 = (Graphics2D)g;
    FontRenderContext context = g2.getFontRenderContext();
    Rectangle2D bounds = f.getStringBounds(text, context);
    double tex = bounds.getWidth(), tey = bounds.getHeight();
    switch(position) {
      // Positions 0 and 1 stack vertically. The extra 2 px and 3 px match the text gaps used in
      // draw.
      case 0: case 1:
        return new Extent(tex, tey+offset+2.);
      default: return new Extent(tex+offset+3., tey);
    }
  }
  /**
  Paint this tick's text label describing its value. The location point of the
  text is relative to the point, (x,y).  Draw the line in the given graphics
  drawing context.  The effective drawing Extent is given by the extent
  parameter.
  @param g the graphics drawing context to use.
  @param x the location along the horizontal screen coordinate axis
  @param y the location along the vertical screen coordinate axis
  @param extent the available extent to use for drawing
  @return true if successfully drawn
  */
  public boolean draw(Graphics g, double x, double y, Extent extent) {
    // A point outside the extent draws nothing, not even the leader line.
    if(x<0 || y<0 || x>extent.getWidth() || y>extent.getHeight()) return false;
    //Round the drawing coordinates to align on whole pixel
    x=Math.floor(x); y=Math.floor(y);
    Graphics2D g2 = (Graphics2D)g;
    g2.setColor(color);
    int lineHeight = measureLineHeight(g2);
    double halfLineHeight = lineHeight*0.5;
    Extent metrics = TextMetrics.measure(text, g2);
    double tex = metrics.getWidth()*0.5;
    double tey = metrics.getHeight()*0.5;
    TextMetrics.getBaselineOffset(text, g2);
    //Compute the line endpoints
    double line_x0 = x, line_y0 = y;
    double line_x1 = x, line_y1 = y;
    boolean drawn = true;
    // 0 is down, 2 left, 3 right; any other value, including 1, draws upward.
    if(position==0) {
      line_x1=x; line_y1=y+offset; //line goes down, text below it
      if(visible) {
        double fontD2 = TextMetrics.getDescent2(text, g2);
        // Placing the baseline one line height plus 2 px below the leader end keeps the top of the
        // text clear of the line.
        drawn = drawTextClamped(g2, text, x-tex, (line_y1+lineHeight+2), extent, tex*2, tey, lineHeight, fontD2);
      }
    }
    else if(position==2) {
      line_x1=x-offset; line_y1=y; //line goes left, text on its left
      if(visible) {
         double fontD2 = TextMetrics.getDescent2(text, g2);
         drawn = drawTextClamped(g2, text, line_x1-tex*2-3, (y+halfLineHeight), extent, tex*2, tey, lineHeight, fontD2);
      }
    }
    else if(position==3) {
      line_x1=x+offset; line_y1=y; //line goes right, text on its right
      if(visible) {
        double fontD2 = TextMetrics.getDescent2(text, g2);
        drawn = drawTextClamped(g2, text, line_x1+3, (y+halfLineHeight), extent, tex*2, tey, lineHeight, fontD2);
      }
    }
    else {
      line_x1=x; line_y1=y-offset; //line goes up, text above it
      if(visible) {
        double fontD2 = TextMetrics.getDescent2(text, g2);
        // The baseline is raised by the descent so that descenders stay above the leader end.
        drawn = drawTextClamped(g2, text, x-tex, line_y1-fontD2-2.0, extent, tex*2, tey, lineHeight, fontD2);
      }
    }
    // The leader is drawn even when the text was skipped or the label is invisible. A zero offset
    // draws no leader.
    if(offset!=0.0) {
      Line2D line = new Line2D.Double(line_x1,line_y1,line_x0,line_y0);
      g2.draw(line);
    }
    return drawn;
  }//end draw
  /**
  @return false if the text was too large to fit into the given Extent. */
  private boolean drawTextClamped(Graphics2D g, String text, double px, double py, Extent graphExtent, double textWidth, double textHeight, double lineHeight, double baseDescent2) {
    //Don't draw the line if texts overruns the bounds
    if(!allowOverflow) {
      // Without overflow, text that does not fully fit is not drawn and false is returned.
      if(px<0 || py-lineHeight<0
         || px+textWidth>=graphExtent.getWidth()
         || py+baseDescent2>=graphExtent.getHeight() )
        return false;
    }
    // Reached with out-of-range values only when overflow is allowed. The text is pushed back
    // inside, with a 1 px margin on the right and bottom.
    if(px<0) px=0;
    if(py-lineHeight<0) py=lineHeight;
    if(px+textWidth>=graphExtent.getWidth()) px=graphExtent.getWidth()-1-textWidth;
    if(py+baseDescent2>=graphExtent.getHeight()) py=graphExtent.getHeight()-1-baseDescent2;
    g.drawString(text, (float)px, (float)py);
    return true;
  }
  protected static int measureLineHeight(Graphics2D g2) {
    if(lineHeightCached) return cachedLineHeight;
    // Ink height of capitals and digits, so descenders are not counted.
    cachedLineHeight = TextMetrics.getInkHeight("ABCD0123456789", g2);
    lineHeightCached = true;
    return cachedLineHeight;
  }
}//end class
