package clo.brp.ui;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Corner panel showing the axis units at the origin and/or end, in the owning axis panel's colour.
 */
public class AxisPanel$AxisOriginUnitsPanel
    extends JPanel
{
private final AxisPanel axisPanel;
private boolean showOrigin;
private boolean showEnd;

private String originText;
private String endText;


public AxisPanel$AxisOriginUnitsPanel(AxisPanel p) {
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
    // AxisPanel calls this on every paint, so repainting only on change keeps the two panels from
    // repainting each other endlessly.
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

public void
paintComponent(Graphics g) {
    super.paintComponent(g);

    g.setColor(axisPanel.getColor());

    // These corner marks are drawn even when no text is shown.
    g.drawLine(getWidth()-1, 0, getWidth(), 0);
    g.drawLine(getWidth()-1, -1, getWidth()-1, 0);
    
    if(showOrigin != true && showEnd != true) {
        return;
    }


    if(showOrigin) {
        // Origin text is anchored at the top-left with justification 2. End text is anchored at
        // the bottom-right with justification 0.
        TickLabel origin = new TickLabel(2, originText, axisPanel.color, 0.0);
        origin.setBounded(true);
        DrawArea da = new DrawArea(getWidth(), getHeight());
        origin.setVisible(true);
        origin.draw(g, 0.0, 0.0, da);
    }
        
    if(showEnd) {
        TickLabel end = new TickLabel(0, endText, axisPanel.color, 0.0);
        end.setBounded(true);
        DrawArea da = new DrawArea(getWidth(), getHeight());
        end.setVisible(true);
        end.draw(g, getWidth()-1, getHeight()-1, da);
    }
    
}
}
