/*
 * Draws unit texts at two corners of a small panel beside an AxisPanel, in that axis's colour. The
 * origin text is anchored at the top-left and the end text at the bottom-right. Each is drawn only
 * when its show flag is set. The text setters repaint only when the text changes.
 */
package clo.brp.ui;

import java.awt.Graphics;

import javax.swing.JPanel;

public class AxisOriginUnitsPanel
    extends JPanel
{
private final AxisPanel axisPanel;
private boolean showOrigin;
private boolean showEnd;

private String originText;
private String endText;


public AxisOriginUnitsPanel(AxisPanel p) {
    super();
    axisPanel = p;
    
    showOrigin = false;
    showEnd = false;
    
    originText = "";
    endText = "";
}

public void
setShowOrigin(boolean flag) {
    showOrigin = flag;
    repaint();
}

public void
setShowEnd(boolean flag) {
    showEnd = flag;
    repaint();
}

public void
setOriginText(String str) {
    // Skips the repaint when the text is unchanged; AxisPanel calls this on every paint.
    if(originText.equals(str) == false) {
        originText = str;
        repaint();
    }
}

public void
setEndText(String str) {
    if(endText.equals(str) == false) {
        endText = str;
        repaint();
    }
}

/**
 * The units of the vertical axis are shown at the origin corner, those of the horizontal axis at
 * the end corner.
 */
public void
setVerticalUnits(String units) {
    setOriginText(units);
    if (!showOrigin)
        setShowOrigin(true);
}

public void
setHorizontalUnits(String units) {
    setEndText(units);
    if (!showEnd)
        setShowEnd(true);
}

public void
paintComponent(Graphics g) {
    super.paintComponent(g);

    g.setColor(axisPanel.getColor());

    // Draws a one-pixel mark at the top-right corner, even when both texts are hidden.
    g.drawLine(getWidth()-1, 0, getWidth(), 0);
    g.drawLine(getWidth()-1, -1, getWidth()-1, 0);
    
    if(showOrigin != true && showEnd != true) {
        return;
    }


    if(showOrigin) {
        TextLabel origin = new TextLabel(2, originText, axisPanel.color, 0.0);
        origin.setAllowOverflow(true);
        Extent da = new Extent(getWidth(), getHeight());
        origin.setVisible(true);
        origin.draw(g, 0.0, 0.0, da);
    }
        
    if(showEnd) {
        TextLabel end = new TextLabel(0, endText, axisPanel.color, 0.0);
        end.setAllowOverflow(true);
        Extent da = new Extent(getWidth(), getHeight());
        end.setVisible(true);
        end.draw(g, getWidth()-1, getHeight()-1, da);
    }
    
}
}
