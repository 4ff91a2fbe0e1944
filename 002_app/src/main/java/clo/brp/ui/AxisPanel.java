package clo.brp.ui;

import app.util.DemoRestrictions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Draws the tick labels and the optional title of one plot axis for orientations 0, 1, 2 and 4.
 */
public class AxisPanel extends JPanel {
	static {
		// Runs once when the class is initialised, before any instance exists.
		DemoRestrictions.ensureClassesLoaded();
	}

	/***********************
	 * Data members        *
	 ***********************/

	boolean logarithmic = false;

	/**
	 * Source of the ticks and value range of this axis.
	 */
	ValueRange model;

	/**
	 * Number of tick marks to display.
	 */
	int tickCount = 0;

	/**
	 * Orientation of the axis: 0 and 1 are vertical axes, 2 and 4 
	 * horizontal ones.
	 */
	int orientation = 0;

	/**
	 * Units of axis.
	 */
	String units = "";

	/**
	 * Axis label.
	 */
	String title = "";

	/**
	 * Determines whether axis title is displayed; default is false.
	 */
	boolean showTitle = false;

	/**
	 * Determines whether tick labels are drawn; default is true.
	 */
	boolean showLabels = true;

	/**
	 * Interface to use when rescaling this axis.
	 */
	Scale scaler;

	/**
	 * Exponent by which tick values are scaled.
	 */
	int exponent = 0;

	/**
	 * Color of the axes.
	 */
	Color color = Color.black;

	/**
	 * Highlight color of the axes.
	 */
	Color highlightColor = new Color(0f, 0f, 1f, 1f);

	/**
	 * Number-to-text formatter to use.
	 */
	NumberFormat numberFormat = NumberFormat.getNumberInstance();

	/**
	 * Number-to-text formatter to use for scientific notation.
	 */
	TimeFormatter scientificFormatter = new TimeFormatter();


	/**
	 * Flag indicating whether to use scientific notation; default is 
	 * false.
	 */
	boolean scientific = false;

	/**
	 * Flag indicating whether to antialias.
	 */
	boolean antialias = true;

	/**
	 * Number of fraction digits of the sample label used to measure the
	 * tick label width.
	 */
	final int padding = 2;

	/**
	 * Number of significant decimals displayed at the most recent redraw.
	 */
	int decimals = 2;

	/**
	 * Number of significant decimals returned by scaler.
	 */
	int precision = 2;

	/**
	 * Ticks of the most recent update.
	 */
	ArrayList ticks = new ArrayList();

	/****************************
	 *						  	*
	 *		Methods				*
	 *	 							*
	 ****************************/

	/**
	 * See the orientation field for accepted values for orientation.
	 */
	public AxisPanel(int orientation, String units, String title,
			ValueRange model, Scale scale) {
		super();
		this.orientation = orientation;
		this.scaler = scale;
		this.units = units;
		this.title = title;
		this.model = model;
		// Only this constructor reads the logarithmic flag; the no-argument one leaves it false.
		this.logarithmic = this.model.isEnabled();
		initFormat();		
	}

	public AxisPanel()
	{
   		super();
   		scaler = new UnitPrefixes();
   		model = new TickGenerator();
   		initFormat();		
	}
   	

	private void initFormat() {
		// Minimum and maximum are both 2, so 3 formats as "3.00" until paintComponent lowers the
		// minimum.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		
	}
	/*
	 * Override JPanel methods for layout.
	 */
	public Dimension getPreferredSize() {
		// Horizontal axes ask only for a height, vertical ones only for a width. The other
		// dimension is left to the layout.
		if (orientation == 2 || orientation == 4) {
			return new Dimension(0, computePreferredExtent());
		}
		return new Dimension(computePreferredExtent(), 0);
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Access the model for this axis.  This can be used to change the 
	 * number and coordinates of axis ticks.
	 * 
	 * @return  the model for this axis.
	 */
	public ValueRange getModel() {
		return model;
	}

	public void setUnits(String units) {
		this.units = units;
		ticks = model.getHistory();
		 double min = model.getMinimum();
        double max = min + model.getStep() * model.getValue();
        exponent = scaler.mapPosition(min, max);
        
        // The units label is pushed to the origin panel only after setOriginPanel has supplied
        // one.
        if (originPanel != null) {
        if(orientation != 0 && orientation != 1)
			originPanel.setHorizontalUnits(this.getLabelText());
        else
            originPanel.setVerticalUnits(this.getLabelText());
		}
		invalidate();
	}
	public String getUnits() {
		return units;
	}
	
	/**
	 * In scientific mode the units come without a prefix; otherwise scaler.formatLabel(exponent)
	 * is put in front of them.
	 */
	public String getLabelText() {
		String text = "";
		String suffix = units;
		if (scientific) {
			return suffix;
		} else {
			suffix = scaler.formatLabel(exponent) + suffix;
			return suffix;
		}
	}


	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	/*
	 * Accessors for tick labels.
	 */
	public void setScientific(boolean scientific) {
		// Takes effect at the next paint; no new layout is requested.
		this.scientific = scientific;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
		invalidate();
	}
	/*
	 * Other accessors.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	public Color getColor() {
		return color;
	}
 
     private AxisOriginUnitsPanel originPanel = null;
    /**
     * Set the panel that shows the units label of this axis.
     */
    public void setOriginPanel( AxisOriginUnitsPanel originUnitsPanel  )
    {
        originPanel = originUnitsPanel ;
        
        ticks = model.getHistory();
        double min = model.getMinimum();
        double max = min + model.getStep() * model.getValue();
        exponent = scaler.mapPosition(min, max);
        if (originPanel != null) {
			if (orientation != 0 && orientation != 1)
				originPanel.setHorizontalUnits(this.getLabelText());
			else
				originPanel.setVerticalUnits(this.getLabelText());
		}        
    }

	/**
	 * The plain path formats the value as given, so callers pass it already multiplied by factor.
	 */
	protected String formatValue(double value) {
		if(scientific)
			return scientificFormatter.format(value*Math.pow(model.getCount(), exponent));
		else
			return numberFormat.format(value);
	}

	/****************************
	 *						  	*
	 *	Paint functions        *
	 *	 							*
	 ****************************/

	public void paintComponent(Graphics g) {
		/**
		 * Clear the canvas.
		 */
		super.paintComponent(g);
		/**
		 * Cache settings to restore after painting.
		 */
		boolean showLabels = this.showLabels;
		// Hidden labels are laid out and drawn in the background colour so the spacing stays the
		// same. Both fields are restored at the end.
		Color color = this.color;
		/**
		 * Hidden labels are still laid out, drawn in the background color.
		 */
		if (!this.showLabels) {
			this.showLabels = true;
			this.color = this.getBackground();
		}
		if (orientation == 2 || orientation == 4) {
			// min below reads the value written here.
			model.setMinimum(measureTickWidth(g));
		}
		else {
			model.setMinimum(measureTickHeight(g));
		}
					
		/*
		 * Logarithmic labels take the form base^n.
		 */
		int base = model.getCount();
		// ln(v) * logBase is the logarithm to base; for base 10 and v = 1000 this gives 3.
		double logBase = 1 / Math.log(base);
		int width = super.getWidth();
		int height = super.getHeight();
		/*
		 * Preliminary sizing and layout calculations.
		 */
		/*
		 * Compute the dimension along the axis (width for horizontal axes,
		 * height for vertical ones).
		 */
		int extent = 0;
		if (orientation == 2 || orientation == 4) {
			extent = width;
		} else {
			extent = height;
		}
		/*
		 * Update ticks.
		 */
		ticks = model.getHistory();
		/*
		 * Calculate the degree of scale.
		 */
		double min = model.getMinimum();
		double max = min + model.getStep() * model.getValue();
		exponent = scaler.mapPosition(min, max);
		// With count 10 and exponent 3, factor is 0.001, so a tick of 2500 reads 2.5.
		double factor = 1 / Math.pow(model.getCount(), exponent);
		/*
		 * If the number of decimals of the scaler has changed, adjust.
		 */
		int precision = scaler.valueAt(exponent);
		// A change in decimals requests a new layout pass.
		if (decimals != precision) {
			decimals = precision;
			invalidate();
		}
		/*
		 * Determine whether fractions are needed by scanning ticks.
		 */
		boolean fractions = false;
		Iterator iterator = ticks.iterator();
		while (iterator.hasNext()) {
			Tick tick = (Tick)iterator.next();
			if (tick.isMajor() || tick.isLabeled()) {
				continue;
			}
			double value = tick.getValue() * factor;
			// Values within 0.001 of a whole number count as whole: 2.0004 does, 2.5 does not.
			if (0.001 < Math.abs(Math.round(value) - value)) {
				fractions = true;
			}
		}
		// With no fractions the minimum is 0, so 3 prints as "3" while 2.5 still prints as "2.5".
		precision = 0;
		if (fractions) {
			precision = decimals;
		}

		Graphics2D g2 = (Graphics2D)g;
		if (antialias) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					            RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		String titleString = buildTitle();
		Extent titleExtent = TextMetrics.measure(titleString, g2);
		titleExtent.getHeight();
        // titleHeight holds the measured text width, its length along the axis, and titleWidth the
        // ascent. The offsets below use them in that sense.
        double titleHeight = titleExtent.getWidth();
		double titleWidth = TextMetrics.getAscent2(titleString,g2); 
		double titleDescent =  TextMetrics.getDescent2(titleString,g2);
		/*
		 * Offset title according to space needed by labels.
		 */
		switch (orientation) {
		case 0:
		{
			double labelWidth = measureTickWidth(g2);
			if (showTitle) {
				double tx = 0;
				if (this.showLabels) {
					tx = width - labelWidth - titleDescent - 3;
				} else {
					tx = width - titleDescent - 3;
				}
                // Rotated by -90 degrees the text runs upward from ty, so adding half its length
                // centres it vertically.
                double ty = height * 0.5d + titleHeight * 0.5;
				AffineTransform aft = g2.getTransform();
				g2.transform(AffineTransform.getTranslateInstance(tx, ty));
				g2.transform(AffineTransform.getRotateInstance(-Math.PI * 0.5));
                System.out.println("Printing title " + titleString + " with rotation");
                g2.drawString(titleString, 0, 0);
				// Restored so the tick labels below are drawn unrotated.
				g2.setTransform(aft);
			}
			break;
		}
		case 1:
		{
			double labelWidth = measureTickWidth(g2);
			if (showTitle) {
                double tx = 0;
                if (this.showLabels) {
                    tx = labelWidth + titleDescent + 3;
                } else {
                    tx = width + titleDescent + 3;
                }
                // Rotated by +90 degrees the text runs downward, so ty starts half its length
                // above the centre.
                double ty = height * 0.5 - titleHeight * 0.5d;
                
				AffineTransform aft = g2.getTransform();
				g2.transform(AffineTransform.getTranslateInstance(tx, ty));
				g2.transform(AffineTransform.getRotateInstance(Math.PI * 0.5));
				g2.drawString(titleString, 0, 0);
                System.out.println("Printing title " + titleString + " with rotation");
				g2.setTransform(aft);
			}
			break;
		}
		case 2:
		{
			double labelHeight = measureTickHeight(g2);
			if (showTitle) {
				if (this.showLabels) {
					g2.drawString(titleString, 
							      (float)(width * 0.5d - titleHeight * 0.5d), 
							      (float)(labelHeight + titleWidth + 3));
				} else {
					g2.drawString(titleString, 
							      (float)(width * 0.5d - titleHeight * 0.5d), 
							      (float)( titleWidth + 3 ));
				}
			}
			break;
		}
		case 4:
		{
			double labelHeight = measureTickHeight(g2);
			if (showTitle) {
					if (this.showLabels) {
						g2.drawString(titleString, 
							(float)(width * 0.5d - titleHeight * 0.5d), 
							(float)(height - labelHeight - titleDescent - 3));
					} else {
					    g2.drawString(titleString, 
						(float)(width * 0.5d - titleHeight * 0.5d), 
						(float)(height - titleDescent - 3));
					}
				}
			break;
		}
		}
		if (this.showLabels) {

			TextLabel label = createTickLabel();
			TextLabel className = createAxisLabel();
			TextLabel valueLabel = createValueLabel();

			/*
			 * Labeled ticks are drawn last.
			 */
			ArrayList labeledTicks = new ArrayList();
			// Labeled ticks are taken out of ticks so that the loop below handles only the others.
			// They are drawn afterwards with the highlight label.
			iterator = ticks.iterator();
			while (iterator.hasNext()) {
				Tick tick = (Tick)iterator.next();
				if (tick.isLabeled()) {
					labeledTicks.add(tick);
					iterator.remove();
				}
			}
			/*
			 * Allow overflowing tick labels if there are only a few.
			 */
			int count = 0;
			Iterator iter = ticks.iterator(); 
			while (iter.hasNext()) {
				Tick tick = (Tick)iter.next();
				if (tick.isMajor()) {
					continue;
				}
				count++;
			}
			boolean suppress = false;
			// With three or fewer non-major ticks, every label may overflow.
			if (count <= 3) {
				suppress = true;
			}
			/*
			 * Track the maximum width of the drawn tick labels.
			 */
			double maxtickdim=0;
			iterator = ticks.iterator();
			
			while (iterator.hasNext()) {
				Tick tick = (Tick)iterator.next();
				/*
				 * Don't allow overflowing labels unless they are labeled or
				 * there are only a few ticks.
				 */
				if (suppress || tick.isLabeled()) {
					label.setAllowOverflow(true);	
				} else {
					label.setAllowOverflow(false);
				}
				TextLabel useLabel = label;
				boolean skip = false;
				// Major ticks get className, which createAxisLabel makes invisible, so only their
				// tick is drawn.
				if (!tick.isMajor()) {
					numberFormat.setMinimumFractionDigits(precision);
					useLabel = label;
					if (logarithmic)
					{
						int exp = (int)Math.round(Math.log(tick.getValue())*logBase);
						label.setText(base+"^"+exp);	
					}else
					{
 
					double value  = tick.getValue()*factor;
					// The comparison is true for +0.0 too; either way the label prints without a
					// minus sign.
					if (value == -0.0)
						value = 0.0;
					
					
					label.setText(formatValue(value));
					}
                    double tickdim= 0;
                    //calc the tick label size along the axis
					if(orientation == 2 || orientation == 4)
						tickdim= label.measure(g2).getWidth();
					else
						tickdim= label.measure(g2).getHeight();
					
					Iterator comptick= labeledTicks.iterator();
					/*
					 * Keep the tick label inside the panel.
					 */						 
					double tickPosn	= tick.getPosition() *	extent;
				    if(tickPosn+(0.5*tickdim) >= extent)
				    {
						 tickPosn= extent-(0.5*tickdim)-1;
				    } else if(tickPosn-(0.5*tickdim) < 0 ) 
				    { 
					    tickPosn= 0+(0.5*tickdim);
				    }
					
						
					while (!skip && comptick.hasNext()) {
								
								Tick comptick2 = (Tick)comptick.next();
								//Create this label to get the size	
								String txt="";
								if (logarithmic)
								{
									txt=formatValue(comptick2.getValue());
								}else
								{
									txt=formatValue(comptick2.getValue()*factor);
								}
								
								valueLabel.setText(txt);										
								valueLabel.measure(g2);
								
								double ctickdim= 0;
								//calc the size
								if(orientation == 2 || orientation == 4)
									ctickdim= valueLabel.measure(g2).getWidth();
								else
									ctickdim= valueLabel.measure(g2).getHeight();
							  
								/*
								 * Keep the label inside the panel.
								 */
								double ctickPosn= comptick2.getPosition()*extent;
							    if(ctickPosn+(0.5*ctickdim) >= extent)
							    { 	
									 ctickPosn=extent-(0.5*ctickdim)-1; 
							    } else if(ctickPosn-(0.5*ctickdim) < 0 )
							    { 
									    ctickPosn= 0+(0.5*ctickdim);
							    }
										
								//skip labels overlapping a labeled tick,
							    //3 is the extra gap we want                       
								if(Math.abs(ctickPosn-tickPosn) < (ctickdim+tickdim)*0.5+3)
								{	 										
									skip = true;
								}
				    }
				} else {
					useLabel = className;
				}
					
				String txt="";
				if (logarithmic)
				{
					int exp = (int)Math.round(Math.log(tick.getValue())*logBase);
					txt=base+"^"+exp;
				}else
				{
					double v  = tick.getValue()*factor;
					if(v==-0.0)
						v=0.0;

					txt=formatValue(v);
				}
				
				useLabel.setText(txt);
					// A skipped tick is still drawn, with its label hidden. Visibility is restored
					// because the label object is shared by all ticks.
					if (skip) {
						boolean visible = useLabel.isVisible();
						useLabel.setVisible(false);
						drawTick(useLabel, tick, g2);
						useLabel.setVisible(visible);
					} else {
						drawTick(useLabel, tick, g2);
						double tickdim= useLabel.measure(g2).getWidth();
			    	if(tickdim > maxtickdim)
					      	maxtickdim= tickdim;
					}	
			}
			// Labeled ticks always show the full decimals and may overflow.
			numberFormat.setMinimumFractionDigits(decimals);
			iterator = labeledTicks.iterator();
			while (iterator.hasNext()) {
				Tick tick = (Tick)iterator.next();
				String txt="";
				if (logarithmic)
				{
					txt=formatValue(tick.getValue());
				}else
				{
					txt=formatValue(tick.getValue()*factor);
				}
				valueLabel.setText(txt);
				valueLabel.setAllowOverflow(true);
				drawTick(valueLabel, tick, g2);
			}
		} else {
			model.setMinimum(0d);
		}

		if (antialias) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			                    RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
		if (originPanel != null) {
			if(orientation != 0 && orientation != 1)
			  originPanel.setHorizontalUnits(this.getLabelText());
			else
			  originPanel.setVerticalUnits(this.getLabelText());
	    	}	
		// restore the previous values of these variables
		if (!showLabels) {
			this.showLabels = false;
			this.color = color;
		}
	}


	/*
	 *  Width of the widest sample tick label.
	 */
	private double measureTickWidth(Graphics g) {
		String time;
		// With padding 2 the sample is "-999.99". The wider of it and "9999.99" in the value label
		// wins, since the two labels have different offsets.
		time = "-999.";
		for (int i = 0; i < padding; i++) time += "9";
		TextLabel label = createTickLabel();
		label.setText(time);
		double ticklabellength1= label.measure(g).getWidth(); 
		TextLabel valueLabel = createValueLabel();
		time = "9999.99";
		valueLabel.setText(time);
		double ticklabellength2= valueLabel.measure(g).getWidth();
		double maxlength= Math.max(ticklabellength1, ticklabellength2);
		return maxlength;
	}

	/*
	 *  Height of the tallest sample tick label.
	 */
	private double measureTickHeight(Graphics g)
	{
		String time;
		TextLabel label = createTickLabel();
		time = "9.999";
		label.setText(time);
		double ticklabellength1= label.measure(g).getHeight();
		TextLabel valueLabel = createValueLabel();
		time = "9999.99";
		valueLabel.setText(time);
		double ticklabellength2= valueLabel.measure(g).getHeight();
		double maxlength= Math.max(ticklabellength1, ticklabellength2);
		return maxlength;
	}
	/**
	 * With title "Time" and units "s", the logarithmic or hidden-label title is "Time (s)".
	 */
	private String buildTitle() {
		/*
		 *  Set the title.
		 */
		String titleString = null;
		if (showLabels && !logarithmic) {
			/*
			 *  Tick marks will be shown, show scale prefix and units. 
			 */
			titleString = title + " (" + getLabelText() + ")";
		} else if (showLabels && logarithmic) {
			/*
			 *  Tick marks will be shown for logarithmic scaling,
			 *  show units only.
			 */
			titleString = title + " (" + getUnits() + ")";
			
		} else {
			/*
			 *  No tick marks are drawn, so don't show prefix.
			 */
			titleString = title + " (" + getUnits() + ")";
		}
		return titleString;
	}
	/**
	 * A new label is built on each call in the current color, so the background colour swap in
	 * paintComponent reaches labels created after it.
	 */
	private TextLabel createTickLabel() {
		int position = 0;
		if (orientation == 0) {
			position = 2;
		} else if (orientation == 1) {
			position = 3;
		} else if (orientation == 4) {
			position = 1;
		}
		TextLabel label = new TextLabel(position, "", color, 5.0);
		label.setVisible(true);
		return label;
	}
	private TextLabel createAxisLabel() {
		TextLabel label = createTickLabel();
		label.setOffset(2.0);
		label.setVisible(false);
		return label;
	}
	private TextLabel createValueLabel() {
		TextLabel label = createTickLabel();
		label.setColor(highlightColor);
		label.setOffset(5.0);
		label.setVisible(true);
		return label;
	}
	/**
	 *  Draws the label of a tick at the edge of the panel that faces the 
	 *  plot, according to the orientation.
	 */
	private boolean drawTick(TextLabel label, Tick tick, Graphics g) {
		Extent panelExtent = new Extent(this.getWidth(), this.getHeight());
		// Minus 1 keeps coordinates on the last pixel: a width of 100 gives x = 99.
		double extent = panelExtent.getWidth() - 1;
		double height = panelExtent.getHeight() - 1;
		int position = 0;
		if (tick.getPosition() > 1.0){}
		

		boolean skip = false;
		// Orientation 2 draws at the top edge and 4 at the bottom; 0 draws at the right edge and 1
		// at the left.
		if (orientation == 2) {
			skip = label.draw(g, tick.getCoordinate(), 0.0, 
					          panelExtent);
		} else if (orientation == 4) {
			skip = label.draw(g, tick.getCoordinate(), height, 
			                  panelExtent);			
		} else if (orientation == 0) {
			skip = label.draw(g, extent, tick.getCoordinate(), 
                                  panelExtent);
		} else {
			skip=label.draw(g, 0.0, tick.getCoordinate(), panelExtent);
		}
		return skip;
	}

	private int computePreferredExtent() {
		double extent = 0;
		// getGraphics returns null while the component is not displayable. The context it returns
		// is disposed below.
		Graphics g = this.getGraphics();
		if (g == null) {
			g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			g.setFont(getFont());
		}
		if (orientation == 2 || orientation == 4) {
			extent += measureTickHeight(g);
		} else if (orientation == 0 || orientation == 1) { 
			extent += measureTickWidth(g);
		}
		Extent titleExtent = TextMetrics.measure(buildTitle(), (Graphics2D)g);
		double height  = titleExtent.getHeight(); 
	 	double width = titleExtent.getWidth();
	 	if(showTitle){
	 		
	 		// The title adds its height plus a 3 pixel gap only when it is shown.
	 		extent += height + 3;
	 	}
		g.dispose();
		return (int)extent;
	}
}
