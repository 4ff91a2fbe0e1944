/*
 * Axis panel that draws ticks and labels for one view axis. Setting an axis moves the panel's
 * listener onto it. Attach, detach, range, scale, label and layout events, plus any size change
 * seen at paint time, recompute the tick model from the axis: pixel span, value per pixel,
 * position and scrollable range. Painting then adds an edge line on a side chosen by orientation.
 */
package app.raven.ui;

import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;
import clo.brp.ui.AxisPanel;
import clo.brp.ui.TickGenerator;
import clo.brp.ui.UnitPrefixes;

import java.awt.Graphics;

public class ViewAxisPanel extends AxisPanel {

    protected AxisView viewAxis;
    
    protected int axisSide;
    
    /**
     * Size at the last paint; a change triggers updateAxis before drawing.
     */
    protected int         lastWidth = 0;
    protected int         lastHeight = 0;
    
    protected ViewAxisAdapter viewAxisListener;
	
	public ViewAxisPanel(int orientation) {
        super(orientation, "", "", new TickGenerator(), new UnitPrefixes());
        viewAxisListener = new ViewAxisAdapter() {
			private final ViewAxisPanel panel = ViewAxisPanel.this;
		
            public void onAxisAttached(ViewAxisEvent event) {
                panel.updateAxis();
            }

            public void onAxisDetached(ViewAxisEvent event) {
                panel.updateAxis();
            }

            public void onAxisRangeChanged(ViewAxisEvent evt) {
            	panel.updateAxis();
            }

            public void onAxisScaleChanged(ViewAxisEvent evt) {
            	panel.updateAxis();
            }

            public void onAxisLabelChanged(ViewAxisEvent evt) {
            	panel.updateAxis();
            }

            public void onAxisLayoutChanged(ViewAxisEvent evt) {
            	panel.updateAxis();
            }
        };
        boolean vertical;
        // Orientations 0 and 1 count as vertical, and any other as horizontal.
        switch (getOrientation()) {
        case 0:
        case 1:
            vertical = true;
            break;
        default:
            vertical = false;
            break;
        }
        if (vertical) {
            getModel().setMaximum(0.6);
        }
	}
	
	/**
	 * The listener is removed from the previous axis first, so the old axis stops updating this
	 * panel; a null axis throws at the add call.
	 */
	public void setViewAxis(AxisView axis) {
        if (viewAxis != null) {
            viewAxis.removeViewAxisListener(viewAxisListener);
        }
		viewAxis = axis;
        viewAxis.addViewAxisListener(viewAxisListener);
		setTitle(viewAxis.getTitle());
		// Only a title exactly equal to "Time" turns scientific formatting on.
		if (viewAxis.getTitle().equals("Time"))
			setScientific(true);
		else
			setScientific(false);
		updateAxis();
	}
    
    public void setAxisSide(int side) {
        this.axisSide = side;
    }
    
    protected void updateAxis() {
        int orientation =getOrientation();
        boolean vertical;
        switch (orientation) {
        case 0:
        case 1:
            vertical = true;
            break;
        default:
            vertical = false;
            break;
        }
        // Orientations 2 and 4 measure along the width and others along the height; a zero size is
        // raised to 1 so the division below stays finite.
        int axisLineWidth = orientation == 2 || orientation == 4 ? getWidth() : getHeight();
        axisLineWidth = axisLineWidth == 0 ? 1 : axisLineWidth;
        
        double min = viewAxis.positionToValue(0, axisSide, axisLineWidth);
        double max = viewAxis.positionToValue(axisLineWidth, axisSide, axisLineWidth);
        
        // Value per pixel, e.g. values 0.0 to 5.0 across 500 pixels give 0.01.
        double fraction = (max-min) / axisLineWidth;
        
        double scrollAmount = viewAxis.getPosition();
        
        // Axis length times scale, less the axis side, e.g. 10 times 2 less 4 gives 16.
        double range = viewAxis.getLength() * viewAxis.getScale() - axisSide;
        
        getModel().setLooping(vertical);
        getModel().setCount(vertical ? 1 : 0);
        getModel().setBounds(axisLineWidth, scrollAmount, range, fraction);
        getModel().setCount(viewAxis.getTickCount());
    }

    public void paintComponent(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        if (w != lastWidth || h != lastHeight) {
            updateAxis();
        }
        lastWidth = w;
        lastHeight = h;

        super.paintComponent(g);
        
        int orientation =getOrientation();
        
        g.setColor(getColor());
        // Orientation 2 draws along the top edge, 4 along the bottom, 0 along the right, and any
        // other along the left.
        if ((orientation == 2)) {
            g.drawLine(0, 0, w-1, 0);
        }
        else if((orientation == 4)) {
            g.drawLine(0, h-1, w-1, h-1);
        } 
        else if((orientation == 0)) { 
            g.drawLine(w-1,0, w-1, h-1);      
        }
        else { 
            g.drawLine(0,0, 0, h-1);
        }
    }
}
